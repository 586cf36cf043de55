/*
 * A table cell whose checkbox glyph doubles as its state; pressing the box flips the glyph and
 * reports the language name and new state to the delegate.
 */
package com.belvidex;

import com.obbebex.foundation.NSObject;
import com.obbebex.uikit.UILabel;
import com.obbebex.uikit.UITableViewCell;

public class LanguageCell extends UITableViewCell {
    public UILabel languageText, checkboxLabel;
    public LanguageToggleDelegate delegate;

    void handleCheckboxPressed(NSObject sender) {
        String text = checkboxLabel.text();
        boolean selected = false;
        if (text.equals("\u2610")) {
            selected = true;
            checkboxLabel.text("\u2611");
        }
        else
            checkboxLabel.text("\u2610");

        if (delegate != null)
            delegate.languageToggle(languageText.text(), selected);
    }

    public void setSelected(boolean enabled) {
        if (enabled)
            checkboxLabel.text("\u2611");
        else
            checkboxLabel.text("\u2610");
    }
}
