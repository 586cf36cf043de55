/*
 * Builds a segmented control from a list of titles, giving each title a label with a button over
 * the same area and drawing a thin separator before every segment but the first. Both lists are
 * filled in the same order, so one index names a segment's label and its button. A press stores
 * that index in selectedSegmentIndex and restyles the labels. Labels and separators copy tintColor
 * when initWithItems runs, so only a setTintColor call made before it colors them; a later call
 * only redraws the rounded border.
 */
package com.obbebex.uikit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSTextAlignment;

import java.util.ArrayList;

public class UISegmentedControl extends UIView {

  /**
   * Holds the labels in item order, parallel to buttons, so handleSegmentPressed can turn a
   * button's position into the label to highlight.
   */
  private ArrayList<UILabel> segments = new ArrayList<>();
  /**
   * Holds the buttons in item order; indexOf on this list gives the selected segment.
   */
  private ArrayList<UIButton> buttons = new ArrayList<>();
  /**
   * Starts at 0 and is used directly as an index into buttons and segments, so it must stay
   * between 0 and the item count minus one.
   */
  private int selectedSegmentIndex;
  private UIColor tintColor;


  /**
   * Clips the canvas to a rounded rectangle with radius 15, the same radius setTintColor gives the
   * border. The clip is set after super.drawRect has drawn, so it only shapes what is drawn on
   * this canvas afterwards.
   */
  @Override
  protected void drawRect(CGRect rect) {
    super.drawRect(rect);
    Canvas canvas = UIKitConstants.UIGraphicsGetCurrentContext().originalCanvas;

    Path clipPath = new Path();
    int cornerRadius = 15;
    // The rounded shape follows the canvas's current clip bounds, not a rectangle computed from
    // the view's frame.
    Rect rectangle = canvas.getClipBounds();
    RectF rectf = new RectF(rectangle);
    clipPath.addRoundRect(rectf,
        cornerRadius,
        cornerRadius,
        Path.Direction.CW
    );
    canvas.clipPath(clipPath);
  }

  /**
   * Replaces the background with a rounded shape that keeps the old fill colour and adds a 2-pixel
   * border in the tint. The fill is read only from a ColorDrawable, so a second call finds the
   * GradientDrawable set by the first and falls back to fill 0.
   */
  public void setTintColor(UIColor tintColor) {
    this.tintColor = tintColor;

    GradientDrawable shape = new GradientDrawable();

    int color = 0;
    Drawable existedDrawable = widget.getBackground();
    if (existedDrawable instanceof ColorDrawable) {
      ColorDrawable colorDrawable = (ColorDrawable) existedDrawable;
      color = colorDrawable.getColor();
    }
    shape.setColor(color);
    shape.setCornerRadius(15);
    // tintColor must not be null here, because intValue() is called on it.
    shape.setStroke(2, tintColor.intValue());
    widget.setBackgroundDrawable(shape);
  }

  /**
   * Only stores the index; the highlight changes when sendActionsForControlEvents(ValueChanged)
   * replays a press.
   */
  public void selectedSegmentIndex(int index) {
    this.selectedSegmentIndex = index;
  }

  public int selectedSegmentIndex() {
    return selectedSegmentIndex;
  }

  /**
   * For ValueChanged, acts as if the button at the stored index had been pressed, which applies
   * the highlight. Other events do nothing.
   */
  public void sendActionsForControlEvents(UIControlEvents event) {
    if (event == UIControlEvents.ValueChanged) {
      UIButton currentSelectedButton = buttons.get(selectedSegmentIndex);
      handleSegmentPressed(currentSelectedButton);
    }
  }

  /**
   * Each segment gets the control's full height and a width of width/n + 4, and its left edge
   * equals the control's right times i/n. With 3 items on a 300-wide control, the second segment
   * starts at 100 and is 104 wide.
   */
  public void initWithItems(ArrayList<String> items) {
    for (int i = 0; i < items.size(); i++) {
      String item = items.get(i);
      UILabel segment = new UILabel();
      segment.text(item);
      segment.textColor(this.tintColor);
      segment.textAlignment(NSTextAlignment.center);
      addConstraint(NSLayoutConstraint.constraintWithItem(
              segment,
              NSLayoutAttribute.height,
              NSLayoutRelation.equal,
              this,
              NSLayoutAttribute.height,
              1,
              0
        )
      );
      addConstraint(NSLayoutConstraint.constraintWithItem(
              segment,
              NSLayoutAttribute.width,
              NSLayoutRelation.equal,
              this,
              NSLayoutAttribute.width,
              (double) 1 / items.size(),
              4
        )
      );
      addConstraint(NSLayoutConstraint.constraintWithItem(
              segment,
              NSLayoutAttribute.left,
              NSLayoutRelation.equal,
              this,
              NSLayoutAttribute.right,
              (double) 1 * i / items.size(),
              0
        )
      );
      addSubView(segment);

      segments.add(segment);

      // The button takes the same three constraints as its label, so a touch on a segment reaches
      // handleSegmentPressed through touchUpInside.
      UIButton segmentBtn = new UIButton();
      addConstraint(NSLayoutConstraint.constraintWithItem(
                        segmentBtn,
                          NSLayoutAttribute.height,
                          NSLayoutRelation.equal,
                          this,
                          NSLayoutAttribute.height,
                          1,
                          0
      )
      );
      addConstraint(NSLayoutConstraint.constraintWithItem(
                        segmentBtn,
                          NSLayoutAttribute.width,
                          NSLayoutRelation.equal,
                          this,
                          NSLayoutAttribute.width,
                          (double) 1 / items.size(),
                          4
      )
          );
      addConstraint(NSLayoutConstraint.constraintWithItem(
                        segmentBtn,
                          NSLayoutAttribute.left,
                          NSLayoutRelation.equal,
                          this,
                          NSLayoutAttribute.right,
                          (double) 1 * i / items.size(),
                          0
      )
      );
      addSubView(segmentBtn);

      buttons.add(segmentBtn);
      segmentBtn.addTarget_action_for(
          this,
          selector("handleSegmentPressed(_:)"),
          UIControlEvents.touchUpInside
      );
      // Separators are 1 wide, with a fixed width from a constant and no second item, and sit at
      // the left edge of segment i. n items therefore get n - 1 separators.
      if (i > 0) {
        UIView separator = new UIView();
        separator.backgroundColor(this.tintColor);
        addConstraint(NSLayoutConstraint.constraintWithItem(
                          separator,
                            NSLayoutAttribute.height,
                            NSLayoutRelation.equal,
                            this,
                            NSLayoutAttribute.height,
                            1,
                            0
        )
        );
        addConstraint(NSLayoutConstraint.constraintWithItem(
                          separator,
                            NSLayoutAttribute.width,
                            NSLayoutRelation.equal,
                            null,
                            null,
                            1,
                            1
        )
        );
        addConstraint(NSLayoutConstraint.constraintWithItem(
                          separator,
                            NSLayoutAttribute.left,
                            NSLayoutRelation.equal,
                            this,
                            NSLayoutAttribute.right,
                            (double) 1 * i / items.size(),
                            0
        )
          );
        addSubView(separator);
      }
    }
  }

  /**
   * If sender is not one of the buttons, indexOf gives -1 and segments.get throws. The selected
   * label's text takes the background colour only when that background is a ColorDrawable. After
   * setTintColor it is a GradientDrawable, so the text is black.
   */
  protected void handleSegmentPressed(NSObject sender) {
    this.selectedSegmentIndex = buttons.indexOf(sender);
    int color = Color.BLACK;
    Drawable existedDrawable = widget.getBackground();
    if (existedDrawable instanceof ColorDrawable) {
      ColorDrawable colorDrawable = (ColorDrawable) existedDrawable;
      color = colorDrawable.getColor();
    }
    for (UILabel segment: segments) {
      segment.textColor(this.tintColor);
      segment.backgroundColor(UIColor.clear());
    }
    UILabel currentSelectedSegment = segments.get(this.selectedSegmentIndex);
    currentSelectedSegment.backgroundColor(this.tintColor);
    currentSelectedSegment.textColor(new UIColor(color));
  }
}
