/*
 * A UIView subclass that adds no state or behaviour.
 */
package com.obbebex.uikit;

public class UILayoutGuideView extends UIView {}
