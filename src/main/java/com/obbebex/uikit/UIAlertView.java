/*
 * Builds an alert popup as a constraint-solved view tree shown in a borderless, non-cancelable
 * Android Dialog, backed by a blurred crop of the screen behind it. The public constructor sets
 * the width from the screen, then the init method adds the subviews, chains their vertical
 * constraints, sums a fixed height and builds the dialog on the main thread. show() displays that
 * dialog, and a button press dismisses it and passes the button's index to the delegate. Once the
 * dialog attaches, a background thread blurs the screenshot taken when the dialog was built, crops
 * it to the alert's screen area and hands it to the image view on the main thread.
 */
package com.obbebex.uikit;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.obbebex.applekit.R;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSTextAlignment;
import com.obbebex.uikit.utils.BitmapUtils;

import java.util.ArrayList;

import org.pybee.cassowary.Strength;

public class UIAlertView extends UIView {
    /**
     * Empty marker types, used only to tell the constructor overloads apart; callers pass null and
     * the value is never read.
     */
    public static class UIAlertView_title_message_delegate_cancelButtonTitle {
    }
    public static class UIAlertView_title_message_delegate_cancelButtonTitle_otherButtonTitles {
    }

    /** The receiver’s delegate, notified when a button is pressed. */
    public UIAlertViewDelegate delegate;

    /**
     * White with 0.9 as its fourth component; the title, message, separator and buttons all use it
     * as their fill over the blurred image.
     */
    public static final UIColor TRANSPARENT_WHITE = new UIColor(1.0,1.0,1.0,0.9);
    UIImageView imageView;
    /**
     * Holds the full screenshot from initOnMainThread until prepareBackgroundImage has cropped it,
     * then is cleared.
     */
    Bitmap backgroundBitmap;
    /**
     * Stays null until initOnMainThread runs, so show() and dismissal need the init method to have
     * run first.
     */
    Dialog alertDialog;

    /**
     * Sets only the width and the button list; the subviews, the height and the dialog come from
     * the init method.
     */
    protected UIAlertView()
    {
        super();
        // the alert takes 75% of the screen width
        width = UIScreen.mainScreen().getBounds().width() * 75.0 / 100.0;
        buttons = new ArrayList<UIButton>();
    }

    public UIAlertView(String title, String message, UIAlertViewDelegate delegate,String cancelButtonTitle, String otherButtonTitles, UIAlertView_title_message_delegate_cancelButtonTitle_otherButtonTitles disambiguator)
    {
        super();
        // the alert takes 75% of the screen width
        width = UIScreen.mainScreen().getBounds().width() * 75.0 / 100.0;
        // Created before init because addButton appends to it while the buttons are built.
        buttons = new ArrayList<UIButton>();
        initWidth_title_message_delegate_cancelButtonTitle_otherButtonTitles(
                title,
                message,
                delegate,
                cancelButtonTitle,
                otherButtonTitles
        );
    }

    public UIAlertView(String title, String message, UIAlertViewDelegate delegate, String cancelButtonTitle, UIAlertView_title_message_delegate_cancelButtonTitle disambiguator)
    {
        // Passes no other title, so at most the cancel button is created.
        this(title, message, delegate, cancelButtonTitle, (String) null, (UIAlertView_title_message_delegate_cancelButtonTitle_otherButtonTitles) null);
    }

    /**
     * Dismisses the dialog first, then reports the index; the animated flag is not read here.
     */
    public void dismissWithClickedButtonIndex_animated(int buttonIndex, boolean animated) {
        alertDialog.dismiss();
        if (delegate != null)
        {
            delegate.alertView_clickedButtonAt(this, buttonIndex);
        }
    }

    //MARK: - Handle Button Pressed
    protected void handleButtonPressed(NSObject sender)
    {
        // Sender is the pressed button; its position in buttons is the index, so with cancel and
        // other titles cancel is 0 and the other is 1, while an other title alone is 0.
        dismissWithClickedButtonIndex_animated(buttons.indexOf(sender), true);
    }

    @Override
    protected View initAndroidWidget() {
        // LinearLayout subclass whose measuring and layout come from the constraint solver rather
        // than from linear stacking.
        View widget = new LinearLayout(AndroidContext.activity()){
            /*! Layouting procedure
                NOTE:重写onMeasure和onLayout, 使用 Strength.REQUIRED
            */
            protected void onMeasure(int w, int h) {
                super.onMeasure(w, h);
                UIScreen screen = UIScreen.mainScreen();
                // Forces an exact size of points times scale, whatever the parent offers; width
                // 300 at scale 3 gives 900 px.
                setMeasuredDimension(
                        MeasureSpec.makeMeasureSpec((int)(UIAlertView.this.width * screen.scale), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((int)(UIAlertView.this.height * screen.scale), MeasureSpec.EXACTLY));
                // Pins the root to the origin at its own width and height as required constraints,
                // so children are solved inside a fixed box.
                UIAlertView.this.setVariableToValue(NSLayoutAttribute.left, 0D, Strength.REQUIRED);
                UIAlertView.this.setVariableToValue(NSLayoutAttribute.top, 0D, Strength.REQUIRED);
                UIAlertView.this.setVariableToValue(NSLayoutAttribute.width, UIAlertView.this.width, Strength.REQUIRED);
                UIAlertView.this.setVariableToValue(NSLayoutAttribute.height, UIAlertView.this.height, Strength.REQUIRED);
                // Must run before cassowaryMeasure, which reads each child's solved frame.
                UIAlertView.this.resolveConstraints();
                cassowaryMeasure(w, h);
            }
            // Measures each child's widget exactly at its solved frame size converted to pixels.
            private void cassowaryMeasure(int w, int h) {
                UIScreen screen = UIScreen.mainScreen();
                for (UIView v : UIAlertView.this.subViews) {
                    CGRect frame = v.frame();

                    int hSpec = MeasureSpec.makeMeasureSpec((int)(frame.height() * screen.scale),MeasureSpec.EXACTLY);
                    int wSpec = MeasureSpec.makeMeasureSpec((int)(frame.width()  * screen.scale),MeasureSpec.EXACTLY);

                    measureChild(v.widget, wSpec, hSpec);
                }
            }
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                // Positions come from the solved frames via layoutChildren, not from
                // LinearLayout's own layout.
                UIAlertView.this.layoutChildren(changed, left, top, right, bottom);
            }
            protected void onDraw(Canvas canvas) {
                Path path = new Path();
                // The cast applies to the scale before multiplying, so scale 2.75 gives 2 * 10 =
                // 20 px.
                int radius = (int) UIScreen.mainScreen().scale * 10;
                RectF rect = new RectF(canvas.getClipBounds());
                path.addRoundRect(rect, radius, radius, Path.Direction.CW);
                // The rounded clip is set before super.onDraw so what it draws gets rounded
                // corners.
                canvas.clipPath(path);
                super.onDraw(canvas);
            }
        };
        // A transparent background leaves only the clipped content and the blurred image visible.
        widget.setBackgroundColor(Color.TRANSPARENT);
        return widget;
    }

    double width;
    double height;
    ArrayList<UIButton> buttons;

    /*! Builds the subviews and layout constraints of the alert and computes its height.
     */
    protected void initWidth_title_message_delegate_cancelButtonTitle_otherButtonTitles(String title, String message, UIAlertViewDelegate delegate, String cancelButtonTitle, String otherButtonTitle) {
        this.delegate = delegate;
        // The alert is the root of its own constraint tree with its own solver, not part of a host
        // view's tree.
        rootView = true;
        solver = new NSLayoutSolver();

        // add blur background
        imageView = new UIImageView();
        // The image view fills the alert on all four edges and is added before every other
        // subview.
        _bindToLeft(imageView, 0D);
        _bindToRight(imageView, 0D);
        _bindToTop(imageView, 0D);
        _bindToBottom(imageView, 0D);
        addSubView(imageView);

        // add title for alert
        UIView titleViewBackground = new UIView();
        titleViewBackground.backgroundColor(TRANSPARENT_WHITE);
        _bindToRight(titleViewBackground, 0D); // bind titleView to right
        _bindToLeft(titleViewBackground, 0D); // bind titleView to left
        _bindToTop(titleViewBackground, 0D); // bind titleView to top
        // A 12-point strip above the title serves as top padding.
        titleViewBackground._heightConstraint(titleViewBackground, 12D); // height Constraint
        addSubView(titleViewBackground);

        UILabel titleView = new UILabel();
        titleView.backgroundColor(TRANSPARENT_WHITE);
        titleView.frame(UIKitConstants.CGRectMake(0D, 0D, 200D, 28D));
        titleView.text(title);
        titleView.font(UIFont.boldSystemFontOfSize(16));
        titleView.textAlignment(NSTextAlignment.center);
        addSubView(titleView);
        // The title's top meets the strip's bottom, so the title spans points 12 to 40.
        addConstraint(NSLayoutConstraint.constraintWithItem(titleView, NSLayoutAttribute.top, NSLayoutRelation.equal, titleViewBackground, NSLayoutAttribute.bottom, 1D, 0D));
        titleView._heightConstraint(titleView, 28D);
        _sameWidth(titleView);

        // The parameter is a single string, so this array holds zero or one title and the loop
        // below runs at most once.
        String[] otherButtonTitles = new String[0];
        if (otherButtonTitle != null) otherButtonTitles = new String[] { otherButtonTitle };
        //NumbersOfButtons
        int numbersOfButtons = 0;
        // A flag, not a count: 1 means a 40-point button row exists, and it feeds both the height
        // and separator2's offset.
        if (cancelButtonTitle != null || otherButtonTitles.length > 0) numbersOfButtons = 1;
        if (cancelButtonTitle != null) {

            UIButton buttonAlert = new UIButton();
            buttonAlert.backgroundColor(TRANSPARENT_WHITE);
            buttonAlert.frame(UIKitConstants.CGRectMake(0D, 0D, 200D, 40D));
            buttonAlert.customizeButton(NSDictionary.dictionaryWithObjectsAndKeys(cancelButtonTitle, "title"));
            buttonAlert.font(UIFont.boldSystemFontOfSize(16));
            addButton(buttonAlert);
            // The action is found by its name, so renaming handleButtonPressed would break button
            // presses.
            buttonAlert.addTarget_action_for(this, selector("handleButtonPressed(_:)"),UIControlEvents.touchUpInside);
            // Every button is pinned to the bottom with height 40, so all share one bottom row.
            _bindToBottom(buttonAlert,0D);
            buttonAlert._heightConstraint(buttonAlert,40D);
        }

        for (String otherTitle: otherButtonTitles)
        {
            UIButton buttonAlert = new UIButton();
            buttonAlert.backgroundColor(TRANSPARENT_WHITE);
            buttonAlert.frame(UIKitConstants.CGRectMake(0D, 0D, 200D, 40D));
            buttonAlert.customizeButton(NSDictionary.dictionaryWithObjectsAndKeys(otherTitle, "title"));
            buttonAlert.font(UIFont.boldSystemFontOfSize(16));
            addButton(buttonAlert);

            _bindToBottom(buttonAlert,0D);
            buttonAlert._heightConstraint(buttonAlert,40D);
            buttonAlert.addTarget_action_for(this, selector("handleButtonPressed(_:)"),UIControlEvents.touchUpInside);
        }

        // lay the buttons out side by side with equal widths, divided by thin gray lines
        for (int i = 0; i < buttons.size(); i++)
        {
            UIButton button = buttons.get(i);

            button.backgroundColor(TRANSPARENT_WHITE);
            // Button i's left edge is at i/n of the alert width and its width is 1/n; with n = 2
            // and width 300 the buttons start at 0 and 150, each 150 wide.
            addConstraint(NSLayoutConstraint.constraintWithItem(
                    button, NSLayoutAttribute.left, NSLayoutRelation.equal, this, NSLayoutAttribute.width, 1D * i / buttons.size(), 0D));
            addConstraint(NSLayoutConstraint.constraintWithItem(
                    buttons.get(i), NSLayoutAttribute.width, NSLayoutRelation.equal, this, NSLayoutAttribute.width, 1D / buttons.size(), 0D));

            // Dividers go only between buttons, 0.5 wide and 40 tall, at the same x as button i's
            // left edge.
            if (i > 0) {
                UIView divider = new UIView();
                divider.backgroundColor(UIColor.gray());
                divider.setVariableToValue(NSLayoutAttribute.width, 0.5, Strength.REQUIRED);
                divider.setVariableToValue(NSLayoutAttribute.height, 40D, Strength.REQUIRED);

                _bindToBottom(divider,0D);
                addConstraint(NSLayoutConstraint.constraintWithItem(divider, NSLayoutAttribute.left, NSLayoutRelation.equal, this, NSLayoutAttribute.width, 1D * i / buttons.size(), 0D));

                addSubView(divider);
            }
        }

        UIView separator2 = new UIView();
        separator2.backgroundColor(UIColor.clear());
        addSubView(separator2);
        separator2._heightConstraint(separator2,0.5D);
        _sameWidth(separator2);
        // Offset -40 puts separator2 on top of the button row, or at the alert's bottom when there
        // are no buttons; it anchors the vertical chain from below.
        _bindToBottom(separator2, numbersOfButtons != 0 ? -40D : 0D); // sits right above the buttons


        UITextView messageView = new UITextView();
        UIColor backgroundColor = TRANSPARENT_WHITE;
        messageView.backgroundColor(backgroundColor);
        messageView.setEditable(false);
        messageView.textAlignment(NSTextAlignment.center);
        messageView.text(message!=null ? message.toString(): null);
        messageView.font(UIFont.systemFontOfSize(14));
        // Measured at the full alert width with unbounded height; only this height feeds the
        // alert's total height.
        CGSize mLabelSize = messageView.sizeThatFits(CGSize.CGSizeMake(width,Float.MAX_VALUE));

        addSubView(messageView);
        _bindToLeft(messageView, 0D);
        _bindToRight(messageView, 0D);


        UIView separator1 = new UIView();
        separator1.backgroundColor(backgroundColor);
        _bindToLeft(separator1, 0D);
        _bindToRight(separator1, 0D);
        separator1._heightConstraint(separator1, 12D);
        addSubView(separator1);

        // Chain from the top: title bottom, message, the 12-point separator1, then separator2; the
        // message fills the space left between the fixed pieces.
        addConstraint(NSLayoutConstraint.constraintWithItem(
                messageView, NSLayoutAttribute.top, NSLayoutRelation.equal, titleView, NSLayoutAttribute.bottom, 1, 0));
        addConstraint(NSLayoutConstraint.constraintWithItem(
                messageView, NSLayoutAttribute.bottom, NSLayoutRelation.equal, separator1, NSLayoutAttribute.top, 1, 0));
        addConstraint(NSLayoutConstraint.constraintWithItem(
                separator1, NSLayoutAttribute.bottom, NSLayoutRelation.equal, separator2, NSLayoutAttribute.top, 1, 0));

        // Example: a 60-point message with buttons gives 52 + 60 + 40 = 152; separator2's 0.5 is
        // not counted.
        double height = 28D + 12D + 12D; // title + top padding + separator1 height
        // + messageView height
        // + buttonAlert height
        height += mLabelSize.height() + (numbersOfButtons != 0 ? 40 : 0);
        this.height = height;

        // The dialog is built on the main thread, and waiting until done means alertDialog is set
        // before the constructor returns.
        if (!(com.obbebex.foundation.Thread.currentThread().isMainThread())) {
            performSelector_onMainThread_with_waitUntilDone(selector("initOnMainThread"), null, true);
        } else {
            initOnMainThread();
        }

    }
    public void initOnMainThread() {
            // Taken while the dialog is only being built, before it is shown, so the capture is of
            // the screen behind it.
            backgroundBitmap = BitmapUtils.screenshot();

            Dialog dialog = new Dialog(AndroidContext.activity(), R.style.transparent_dialog_borderless) {
                public void onAttachedToWindow() {
                    // Blurring runs off the main thread after the window's first layout, posted
                    // from the attach, when the widget has a size and a position on screen.
                    widget.post(new Runnable() {
                        public void run() {
                            // Runs prepareBackgroundImage by its name on a background thread, so
                            // that method's name must stay in step.
                            UIAlertView.this.performSelectorInBackground(NSObject.selector("prepareBackgroundImage"));
                        }
                    });
                }
            };
            // Without cancel, the back key cannot close the dialog; closing goes through a button
            // press and the delegate callback.
            dialog.setCancelable(false);
            dialog.setContentView(widget);
            alertDialog = dialog;
    }


    protected void prepareBackgroundImage() {
        backgroundBitmap = BitmapUtils.blurBitmap(backgroundBitmap);
            // crop the blurred screenshot to the area behind the alert
            View v = widget;
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            int w = v.getWidth();
            int h = v.getHeight();
            // Crops in screen coordinates, so the screenshot must cover the screen; a rectangle
            // outside the bitmap makes createBitmap throw IllegalArgumentException.
            Bitmap cropped = Bitmap.createBitmap (backgroundBitmap, x, y, w, h);
            UIImage background = UIImage.fromDrawable(new BitmapDrawable(AndroidContext.activity().getResources(), cropped));
            // The image is set on the main thread without waiting, since this runs in the
            // background.
            imageView.performSelector_onMainThread_with_waitUntilDone(NSObject.selector("image(_:)"), background, false);
        // Dropping the full-screen bitmap lets it be garbage-collected once only the crop is
        // needed.
        backgroundBitmap = null;
    }

    /**
     * The order of calls here sets the indices reported to the delegate.
     */
    private void addButton(UIButton button) {
        addSubView(button);
        buttons.add(button);
    }

    /**
     * Callable from any thread: off the main thread, showing the dialog is handed to the UI
     * thread.
     */
    public void show() {
        if (com.obbebex.foundation.Thread.currentThread().isMainThread()) {
            alertDialog.show();
        } else {
            UIKit.onUIThread(new Runnable(){
                public void run() {
                    alertDialog.show();
                }
            });
        }
    }
}
