/*
 * Supplies component count, row counts and row titles that UIPickerView reads into its wheel
 * adapters.
 */
package com.obbebex.uikit;

public interface UIPickerViewDataSource {

  public int numberOfComponentsInPickerView(UIPickerView pickerView);

 public int numberOfRowsInComponent(UIPickerView pickerView, int component);
 public String titleForRow(UIPickerView pickerView, int row, int component);
}
