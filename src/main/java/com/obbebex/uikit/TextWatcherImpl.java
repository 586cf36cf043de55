package com.obbebex.uikit;

import android.text.Editable;
import android.text.TextWatcher;

import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSRange;
import com.obbebex.foundation.NSString;
import com.obbebex.foundation.helper.ReflectionHelper;

import java.lang.reflect.Method;

/**
 * Turns Android text-change callbacks into one shouldChangeTextInRange query to the delegate,
 * restoring the old text if it says no. The range is the replaced part of the old text and the
 * string what took its place; the field already holds the new text when the delegate is asked.
 */
public class TextWatcherImpl extends NSObject implements TextWatcher {
  int start, before, count, after;
  CharSequence oldText;
  UIAbstractText sender;
  boolean restoring;

  public TextWatcherImpl(UIAbstractText sender) {
    this.sender = sender;
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    // Saved so the edit can be undone in afterTextChanged; a copy, as the buffer itself changes.
    this.oldText = charSequence.toString();
    this.start = start;
    this.count = count;
    this.after = after;
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    this.before = before;
  }

  @Override
  public void afterTextChanged(Editable editable) {
    if(sender.delegate != null && !restoring) {
      Object delegate;
      boolean onTextView = false;
      if(sender instanceof UITextView && sender.delegate instanceof UITextViewDelegate) {
        delegate = sender.delegate;
        onTextView = true;
      } else if(sender instanceof UITextField && sender.delegate instanceof UITextFieldDelegate) {
        delegate = sender.delegate;
      } else {
        return;
      }

      /*
       * shouldChangeTextInRange
       *
       * Ask the delegate if all characters in range should be replaced by string.
       */

      boolean keep = true;

      int rangeLength;
      String replacementString;
      // count characters at start were replaced by after characters, now in the edited text.
      // Example: "teh" at 0 corrected to "the" gives start 0, count 3, after 3: range (0, 3), "the".
      rangeLength = count;
      replacementString = editable.subSequence(start, start + after).toString();

      if(delegate != null) {
        // Check text view delegate method, if it's available.
        if(onTextView) {
          UITextViewDelegate textViewDelegate = (UITextViewDelegate) delegate;
          // Text view delegates are called by reflection, and only when they declare the selector.
          if(textViewDelegate.respondsToSelector(selector("shouldChangeTextInRange(_:_:)"))) {

            Method method = ReflectionHelper.findMethodRecursively(textViewDelegate, "shouldChangeTextInRange", 3);
            if(method == null) {
              // A declared selector with no matching three-argument method is treated as a fatal
              // error.
              throw new RuntimeException("Method shouldChangeTextInRange in class " + textViewDelegate.getClass().getSimpleName() + " not found");
            }

            try {
              keep = (boolean) method.invoke(textViewDelegate, sender, NSRange.NSMakeRange(start, rangeLength), new NSString(replacementString, null));
            } catch(Exception e) {
              throw new RuntimeException("Could not invoke method shouldChangeTextInRange in class " + textViewDelegate.getClass().getSimpleName());
            }
          }
        } else {
          keep = ((UITextFieldDelegate) delegate).shouldChangeTextInRange((UITextField) sender, NSRange.NSMakeRange(start, rangeLength), new NSString(replacementString, null));
        }
      }
      if(!keep) {
        // A veto replaces the whole content with the text captured before the change; as with text
        // set in code, the delegate is not asked about that.
        restoring = true;
        editable.replace(0, editable.length(), oldText);
        restoring = false;
      }
    }
  }
}
