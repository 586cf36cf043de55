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
 * restoring the old text if it says no.
 */
public class TextWatcherImpl extends NSObject implements TextWatcher {
  int start, before, count, after;
  CharSequence oldText;
  UIAbstractText sender;

  public TextWatcherImpl(UIAbstractText sender) {
    this.sender = sender;
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    // Saved so the edit can be undone in afterTextChanged.
    this.oldText = charSequence;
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
    if(sender.delegate != null) {
      Object delegate;
      boolean onTextView = false;
      if(sender instanceof UITextView && sender.delegate instanceof UITextViewDelegate) {
        delegate = (UITextViewDelegate) sender.delegate;
        onTextView = true;
      } else if(sender instanceof UITextField && sender.delegate instanceof UITextFieldDelegate) {
        delegate = (UITextFieldDelegate) sender.delegate;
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
      // When text grew, the inserted part is taken from the edited text. Example: start 2, count
      // 0, after 3, before 0 gives the characters at 2 to 5 and a range length of 0.
      if(after > before) {
        rangeLength = 0;
        replacementString = editable.subSequence(start + count, start + count + after - before).toString();
      } else {
        rangeLength = before - after;
        replacementString = "";
      }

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
              keep = (boolean) method.invoke(textViewDelegate, sender, NSRange.NSMakeRange(start + count, rangeLength), new NSString(replacementString, null));
            } catch(Exception e) {
              throw new RuntimeException("Could not invoke method shouldChangeTextInRange in class " + textViewDelegate.getClass().getSimpleName());
            }
          }
        } else {
          keep = ((UITextFieldDelegate) delegate).shouldChangeTextInRange((UITextField) sender, NSRange.NSMakeRange(start + count, rangeLength), new NSString(replacementString, null));
        }
      }
      if(!keep) {
        // A veto replaces the whole content with the text captured before the change.
        editable.replace(0, editable.length(), oldText);
      }
    }
  }
}
