/*
 * A view type that adds nothing beyond what UIView provides.
 */
package com.obbebex.uikit;

public class UIToolbar extends UIView {


}
