/*
 * Wraps a curved wheel picker as this view's widget, and each public method casts widget back to
 * WheelCurvedPicker and forwards to it. These methods therefore work only once initAndroidWidget
 * has supplied the widget.
 */
package com.obbebex.uikit;

import android.graphics.Color;
import android.view.View;

import com.obbebex.foundation.AndroidContext;
import com.obbebex.uikit.picker.AbstractWheelPicker;
import com.obbebex.uikit.picker.WheelAdapter;
import com.obbebex.uikit.picker.WheelCurvedPicker;

class UISinglePickerView extends UIView {
  @Override
  protected View initAndroidWidget() {
    WheelCurvedPicker picker = new WheelCurvedPicker(AndroidContext.activity());
    // A transparent background lets the colour behind the picker show through.
    picker.setBackgroundColor(Color.TRANSPARENT);
    return picker;
  }

  public void setAdapter(WheelAdapter adapter) {
    ((WheelCurvedPicker) widget).setAdapter(adapter);
  }

  public void setOnWheelChangeListener(AbstractWheelPicker.OnWheelChangeListener listener) {
    ((WheelCurvedPicker) widget).setOnWheelChangeListener(listener);
  }

  /**
   * A row here is the picker's item index.
   */
  public void selectRow(int rowIndex) {
    ((WheelCurvedPicker) widget).setItemIndex(rowIndex);
  }
}
