/*
 * Callback a LanguageCell uses to report one language's checkbox change.
 */
package com.belvidex;

public interface LanguageToggleDelegate {
    void languageToggle(String title, boolean val);
}
