/*
 * Builds one wheel picker per data source component and lays them side by side with constraints.
 * Row counts and titles are read from the data source on demand. Selections are sent to the
 * delegate through a reflectively found didSelectRow.
 */
package com.obbebex.uikit;

import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;
import com.obbebex.foundation.helper.ReflectionHelper;
import com.obbebex.uikit.picker.AbstractWheelPicker;
import com.obbebex.uikit.picker.WheelAdapter;
import com.obbebex.uikit.picker.WheelCurvedPicker;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class UIPickerView extends UIView {
  protected UIPickerViewDataSource dataSource;
  protected UIPickerViewDelegate delegate;
  private ArrayList<UISinglePickerView> pickers;

  public UIPickerView() {
    super();
    pickers = new ArrayList<UISinglePickerView>();
  }

  /**
   * Does nothing without a data source. Each call creates and appends new pickers, whose list
   * order is the component index used by selectRow_inComponent.
   */
  public void initializeAdapter() {
    if (this.dataSource != null) {
      int numberOfComponents = this.dataSource.numberOfComponentsInPickerView(this);
      for (int i = 0; i < numberOfComponents; i++) {

        final UISinglePickerView picker = new UISinglePickerView();
        picker.addConstraint(NSLayoutConstraint.constraintWithItem(picker, NSLayoutAttribute.height, NSLayoutRelation.equal, this, NSLayoutAttribute.height, 1.0, 0.0));
        // With 3 components, each picker gets one third of this view's width.
        picker.addConstraint(NSLayoutConstraint.constraintWithItem(picker, NSLayoutAttribute.width, NSLayoutRelation.equal, this, NSLayoutAttribute.width, 1.0 / numberOfComponents, 0.0));
        // The multiplier is 2i/n of centerX: with n = 3, component 0 gets 0, component 1 gets 2/3
        // and component 2 gets 4/3.
        picker.addConstraint(NSLayoutConstraint.constraintWithItem(picker, NSLayoutAttribute.leading, NSLayoutRelation.equal, this, NSLayoutAttribute.centerX, 2.0 * i / numberOfComponents, 0.0));

        // A final copy of the loop index lets the adapter and listener report which component they
        // belong to.
        final int pickerIndex = i;
        picker.setAdapter(new WheelAdapter() {
          public int getCount() {
            if (UIPickerView.this.dataSource != null) {
              return UIPickerView.this.dataSource.numberOfRowsInComponent(UIPickerView.this, pickerIndex);
            }
            // Without a data source, the adapter's own default count is used.
            return super.getCount();
          }

          public String getItem(int position) {
            return UIPickerView.this.dataSource.titleForRow(UIPickerView.this, position, pickerIndex);
          }
        });
        picker.setOnWheelChangeListener(new AbstractWheelPicker.OnWheelChangeListener() {
          public void onWheelSelected(int position, String text) {

            if (UIPickerView.this.delegate != null) {
              // the delegate's didSelectRow is resolved by reflection
              Method method = ReflectionHelper.findMethodRecursively(UIPickerView.this.delegate, "didSelectRow",
                  new Class[] {UIPickerView.class, int.class, int.class});
              try {
                method.setAccessible(true);
                // The wheel position is passed as the row and the picker index as the component;
                // any failure is rethrown as a RuntimeException.
                method.invoke(UIPickerView.this.delegate, UIPickerView.this, position, pickerIndex);
              } catch (Exception e) {
                throw new RuntimeException(e);
              }
            }
          }

          public void onWheelScrollStateChanged(int state) {

          }

          public void onWheelScrolling(float deltaX, float deltaY) {

          }
        });
        pickers.add(picker);
        this.addSubView(picker);
      }
    }
  }

  public void reloadAllComponents() {
    for (UISinglePickerView singlePicker : pickers) {
      // Each picker's widget must be a WheelCurvedPicker for this cast to work.
      WheelCurvedPicker wheel = (WheelCurvedPicker) singlePicker.widget;
      wheel.reloadComponent();
    }
  }

  public void selectRow_inComponent(int row, int component) {
    // An out-of-range component throws IndexOutOfBoundsException from the list.
    pickers.get(component).selectRow(row);
  }
}
