package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.widget.EditText;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSRange;
import com.obbebex.foundation.NSString;
import com.obbebex.uikit.UITextField;
import com.obbebex.uikit.UITextFieldDelegate;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /** Notes each question as "location,length replacement field-text" and says no to a 9. */
    static class Asked extends NSObject implements UITextFieldDelegate {
        final List<String> asked = new ArrayList<>();
        public boolean textFieldShouldBeginEditing(UITextField sender) { return true; }
        public boolean textFieldShouldReturn(UITextField sender) { return true; }
        public boolean shouldChangeTextInRange(UITextField sender, NSRange range, NSString replacement) {
            asked.add(range.location + "," + range.length + " " + replacement + " " + sender.text());
            return !replacement.toString().equals("9");
        }
    }

    @Test
    public void signsInWithTypedDriverNumberAndPin() throws Exception {
        AppRunner.start(null);
        AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000);
        assertTrue(AppRunner.signIn("1001", "1234"));
        assertEquals("1001", AppSettings.instance().dc());
        assertEquals("1234", AppSettings.instance().pin());
    }

    @Test
    public void pinFieldAsksItsDelegateAboutEachEditAndShowsDigitsOnceNotSecure() throws Exception {
        AppRunner.start(null);
        AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000);
        UITextField pin = ((SignInViewController) AppRunner.top()).pinNumberText;
        pin.text("");
        Asked delegate = new Asked();
        pin.delegate = delegate;
        EditText field = (EditText) pin.getWidget();
        Editable text = field.getText();
        text.append("12");
        text.replace(0, 2, "45");
        text.delete(1, 2);
        text.append("9");
        // The range is in the old text; the field holds the new text; the refused 9 is taken back.
        assertEquals(List.of("0,0 12 12", "0,2 45 45", "1,1  4", "1,0 9 49"), delegate.asked);
        assertEquals("4", pin.text());

        pin.secureTextEntry(false);
        pin.text("1234");
        assertEquals("1234", field.getTransformationMethod().getTransformation(field.getText(), field).toString());
    }
}
