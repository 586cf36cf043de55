/*
 * Declares one callback that takes the edited languages as a single String.
 */
package com.belvidex;

public interface LanguagesEditDelegate {
    void languageEditDone(String languages);
}
