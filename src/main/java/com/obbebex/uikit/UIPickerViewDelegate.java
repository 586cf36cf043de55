package com.obbebex.uikit;

/**
 * Selection callbacks such as didSelectRow are looked up by reflection in UIPickerView.
 */
public interface UIPickerViewDelegate {}
