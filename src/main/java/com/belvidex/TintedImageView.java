/*
 * Image view subclass that adds no fields or methods of its own.
 */
package com.belvidex;

import com.obbebex.uikit.UIImageView;

public class TintedImageView extends UIImageView {
}
