/*
 * Spinner backed by an ImageView. setStyle tints the image, fixes its size at required strength
 * and loads the spinner drawable. Start and stop show or hide the image and run its drawable as an
 * AnimationDrawable. setStyle must therefore run before startAnimating, since it loads the
 * drawable.
 */
package com.obbebex.uikit;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.obbebex.applekit.R;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.NSLayoutAttribute;

import org.pybee.cassowary.Strength;

public class UIActivityIndicatorView extends UIView {
  private UIActivityIndicatorViewStyle style;

  public UIActivityIndicatorView() {
  }

  /**
   * Factory that applies the style right after construction, so the view has its drawable and
   * size.
   */
  public static UIActivityIndicatorView activityIndicatorStyle(UIActivityIndicatorViewStyle style) {
    UIActivityIndicatorView view = new UIActivityIndicatorView();
    view.setStyle(style);
    return view;
  }

  @Override
  protected View initAndroidWidget() {
    ImageView imageView = new ImageView(AndroidContext.activity());
    imageView.setLayoutParams(getDefaultLayoutParams());
    return imageView;
  }

  public void startAnimating() {
    ImageView imageView = (ImageView) widget;
    imageView.setVisibility(View.VISIBLE);
    // The cast throws ClassCastException unless the loaded drawable is an animation.
    AnimationDrawable d = (AnimationDrawable) imageView.getDrawable();
    d.start();
  }

  public void stopAnimating() {
    ImageView imageView = (ImageView) widget;
    // INVISIBLE keeps the view's layout space, so hiding the spinner does not move its neighbours.
    imageView.setVisibility(View.INVISIBLE);
    AnimationDrawable d = (AnimationDrawable) imageView.getDrawable();
    d.stop();
  }

  /**
   * Sets the style, which determines the color and size of the indicator.
   */
  public void setStyle(UIActivityIndicatorViewStyle style) {
    ImageView imageView = (ImageView) widget;
    switch(style) {
      case whiteLarge:
        // Multiplying by and adding full white saturates every colour channel, so the spinner
        // draws white while its alpha stays.
        imageView.setColorFilter(new LightingColorFilter(0xffffffff, 0xffffffff));
        // The large style is 37 points square and the others 20, all at required strength.
        setVariableToValue(NSLayoutAttribute.width, 37, Strength.REQUIRED);
        setVariableToValue(NSLayoutAttribute.height, 37, Strength.REQUIRED);
        break;

      case white:
        imageView.setColorFilter(new LightingColorFilter(0xffffffff, 0xffffffff));
        setVariableToValue(NSLayoutAttribute.width, 20, Strength.REQUIRED);
        setVariableToValue(NSLayoutAttribute.height, 20, Strength.REQUIRED);
        break;

      case gray:
        // Same 20-point size as white; only the colour filter differs.
        imageView.setColorFilter(new LightingColorFilter(0xff000000, 0xff000000));
        setVariableToValue(NSLayoutAttribute.width, 20, Strength.REQUIRED);
        setVariableToValue(NSLayoutAttribute.height, 20, Strength.REQUIRED);
        break;
    }

    // Set after the switch, so every style loads the same drawable.
    imageView.setImageResource(R.drawable.spinner);

  }
}
