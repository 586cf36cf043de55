/*
 * Shows an image behind a circular crop overlay and lets the user drag it with one finger or scale
 * it with a two-finger pinch. On Done, it renders the 300-point square under the circle into a new
 * image for the delegate. view lazily builds the image view, overlay, pan recognizer and a bottom
 * bar with Cancel and Done. viewDidAppear sizes the image to cover the screen, handlePan moves and
 * scales the frame while keeping the screen covered, and handleDoneButton reads that frame to
 * crop. setImage must run before the view appears for anything to show.
 */
package com.image.crop;

import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.helper.ReflectionHelper;
import com.obbebex.uikit.CGPoint;
import com.obbebex.uikit.CGRect;
import com.obbebex.uikit.CGSize;
import com.obbebex.uikit.NSLayoutConstraint;
import com.obbebex.uikit.UIButton;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIControlEvents;
import com.obbebex.uikit.UIImage;
import com.obbebex.uikit.UIImageView;
import com.obbebex.uikit.UIKitConstants;
import com.obbebex.uikit.UIPanGestureRecognizer;
import com.obbebex.uikit.UIScreen;
import com.obbebex.uikit.UIView;
import com.obbebex.uikit.UIViewController;

public class ImageCropViewController extends UIViewController {

    /**
     * Notified only by Done; Cancel dismisses without calling it.
     */
    public ImageCropViewControllerDelegate delegate;

    @Override public void viewDidLoad() {
        navigationBar.barTintColor(UIColor.clear());
        navigationBar = null;
    }


    @Override public void viewDidAppear(boolean animated) {
        // Without an image, nothing is laid out and the image view keeps the full-screen frame
        // that view gave it.
        if (image != null) {
            imageView.image(image);
            
            CGRect cgViewRect = UIScreen.getBounds();
            CGSize imageSize = image.size();
            double cgRatio = imageSize.width()/imageSize.height();
            double cgViewRatio = cgViewRect.width()/cgViewRect.height();

            // Fit the image to the screen width, or to the screen height if the image is relatively wider
            double width = cgViewRect.width();
            double height = imageSize.height() * width/imageSize.width();

            // Example: on a 400 by 800 screen, a 1000 by 1000 image (ratio 1, above 0.5) becomes
            // 800 by 800 and overflows to the right, while a 500 by 2000 image becomes 400 by
            // 1600. Either way the image covers the whole screen, which the pan limits rely on.
            if (cgViewRatio < cgRatio) {
                height = cgViewRect.height();
                width = imageSize.width() * height/imageSize.height();
            }
            
            imageView.frame(new CGRect(0, 0, width, height, null));
            
            view().layoutIfNeeded();
        }
    }

    public void setImage(UIImage image) {
        this.image = image;
    }

    UIImageView imageView;

    @Override public UIView view() {
        // Built once on first access and cached in _view, so later calls return the same
        // hierarchy.
        if (_view == null) {
            _view = new UIView();
            _view.backgroundColor(UIColor.white());
            ReflectionHelper.setBooleanValue(_view, "rootView", "YES");

            imageView = new UIImageView();
            imageView.backgroundColor(UIColor.black());
            // Starts at full-screen size until viewDidAppear fits it to the image.
            imageView.frame(new CGRect(0, 0, UIScreen.mainScreen().getBounds().width(), UIScreen.mainScreen().getBounds().height(), null));
            _view.addSubView(imageView);

            {
                CircleOverlayView overlay = new CircleOverlayView();
                // Pinned to all four edges, so the overlay and its centred circle span the whole
                // view.
                _view._bindToLeft(overlay, 0);
                _view._bindToRight(overlay, 0);
                _view._bindToTop(overlay, 0);
                _view._bindToBottom(overlay, 0);
                _view.addSubView(overlay);

                // The recognizer sits on the overlay, which is added above the image view, so
                // drags anywhere outside the bottom bar reach handlePan.
                panGestureRecognizer = new UIPanGestureRecognizer(overlay, selector("handlePan(_:)"));
                panGestureRecognizer.delegate = this;
                overlay.addGestureRecognizer(panGestureRecognizer);

            }

            {
                UIView bottombar = new UIView();
                // A half-transparent black bar, 80 points high and pinned to the bottom. It is
                // added after the overlay, so it sits above it.
                bottombar.backgroundColor(new UIColor(0, 0, 0, 0.5));
                _view.addSubView(bottombar);
                _view._bindToLeft(bottombar, 0);
                _view._bindToRight(bottombar, 0);
                _view._bindToBottom(bottombar, 0);
                _view.addConstraint(NSLayoutConstraint.constraintWithItem(
                    bottombar
                    ,NSLayoutAttribute.height
                    ,NSLayoutRelation.equal
                    ,null
                    ,null
                    ,1
                    ,80
                ));
                {
                    {
                        UIButton button = new UIButton();
                        // Cancel keeps this fixed frame at the bar's left. Done uses the same
                        // frame but is pinned right with an 80-point width.
                        button.frame(UIKitConstants.CGRectMake(0.0, 15.0, 80.0, 50.0));
                        button.customizeButton(NSDictionary.dictionaryWithObjectsAndKeys(
                                "Cancel", "title"
                                , UIColor.white(), "titleColor"
                        ));
                        bottombar.addSubView(button);
                        button.addTarget_action_for(this, selector("handleCancelButton(_:)"), UIControlEvents.touchUpInside);
                    }
                    {
                        UIButton button = new UIButton();
                        button.frame(UIKitConstants.CGRectMake(0.0, 15.0, 80.0, 50.0));
                        button.customizeButton(NSDictionary.dictionaryWithObjectsAndKeys(
                                "Done", "title"
                                , UIColor.white(), "titleColor"
                        ));
                        bottombar.addSubView(button);
                        bottombar._bindToRight(button, 0);
                        button._widthConstraint(button, 80);
                        button.addTarget_action_for(this, selector("handleDoneButton(_:)"), UIControlEvents.touchUpInside);
                    }
                }
            }
        }
        return _view;
    }

    void handleCancelButton(NSObject sender) {
        // Dismisses with no completion, so the delegate never hears of a cancel.
        dismiss_animated_completion(true, false);
    }

    void handleDoneButton(NSObject sender) {
        // The circle's square (300 points, centred on the view) with the image drawn where it is placed.
        CGRect frame = imageView.frame();
        UIKitConstants.UIGraphicsBeginImageContext(CGSize.CGSizeMake(300, 300));
        // Shifting by the square's origin puts the part of the image under the circle into the
        // context. Example: in a 400 by 800 view the square starts at 50, 250, so an image frame
        // at -100, -200 is drawn at -150, -450.
        image.draw_in(new CGRect(frame.x() - (view().frame().width() / 2 - 150), frame.y() - (view().frame().height() / 2 - 150), frame.width(), frame.height(), null));
        UIImage croppedImage = UIKitConstants.UIGraphicsGetImageFromCurrentImageContext();
        UIKitConstants.UIGraphicsEndImageContext();
        // The delegate gets the crop from the completion object passed to the dismissal.
        dismiss_animated_completion(true, new Object() {
            protected void handle() {
                delegate.handleImageCropFinished(croppedImage);
            }
        });
    }

    UIImage image;
    UIPanGestureRecognizer panGestureRecognizer;
    /**
     * Translation at which the last applied drag step ended; it is null until a drag begins.
     */
    CGPoint panStartPoint;
    /**
     * Finger distance from the previous pinch event; 0 means no pinch is in progress.
     */
    double oldDistance = 0;
    
    protected void handlePan(UIPanGestureRecognizer sender) {

        GlobalFunctions.print("handlePan._numberOfTouches = " + sender.numberOfTouches());

        if (sender.numberOfTouches() == 2) {
            switch (sender.getState()) {
                case Began:
                break;
                case Changed:
                    CGPoint a = sender.locationOfTouch_inView(0, sender.view());
                    CGPoint b = sender.locationOfTouch_inView(1, sender.view());
                    GlobalFunctions.print("a = " + a + ", b = " + b);
                    double x = a.getX() - b.getX();
                    double y = a.getY() - b.getY();
                    double newDistance = Math.sqrt(x*x + y*y);

                    // The first Changed event of a pinch only records the distance. Example: a
                    // distance going from 100 to 110 gives a ratio of 1.1, so an 800 by 800 frame
                    // becomes 880 by 880 and grows right and down from the same origin.
                    if (oldDistance != 0) {
                        double ratio = newDistance/oldDistance;
                        CGRect imageRect = imageView.frame();

                        double newHeight = imageRect.height() * ratio;
                        double newWidth = imageRect.width() * ratio;

                        // Only scale while the image still covers the whole screen
                        if (imageRect.x() + newWidth < UIScreen.getBounds().width() ||
                                imageRect.y() + newHeight < UIScreen.getBounds().height()) {
                        } else {
                            imageView.frame(new CGRect(imageRect.x(), imageRect.y(), newWidth, newHeight, null));
                            view().layoutIfNeeded();
                        }
                    }

                    // The distance is stored even when the scale was refused, so each step
                    // compares with the last event, not with the last applied size.
                    oldDistance = newDistance;
                    break;


                case Cancelled:
                case Ended:
                case Failed:
                case Possible:
                    // A finger went down or up: the next pinch starts afresh, and so does a drag
                    // with the finger that stays.
                    oldDistance = 0;
                    panStartPoint = null;
                    break;
            }
        } else

        if (sender.numberOfTouches() == 1) {
            CGPoint translatedPoint = sender.translationInView(null);

            switch (sender.getState()) {
                case Began:
                    // Drag offsets are measured from this point, set on Began and after each
                    // applied move.
                    panStartPoint = translatedPoint;
                    GlobalFunctions.print("panStartPoint = " + panStartPoint);
                    break;
                case Cancelled:
                case Ended:
                case Failed:
                case Possible:
                    break;
                case Changed:
                    // A drag that reaches Changed without a Began, for example after a pinch
                    // reset, starts from the current point.
                    if (panStartPoint == null) {
                        panStartPoint = translatedPoint;
                    }
                    double x = translatedPoint.getX() - panStartPoint.getX();
                    double y = translatedPoint.getY() - panStartPoint.getY();
                    GlobalFunctions.print("translatedPoint = " + translatedPoint);
                    // Moves of 3 points or less in both directions are ignored.
                    if (Math.abs(x) > 3 || Math.abs(y) > 3) {
                        // panStartPoint moves only here, so small moves add up until they pass 3
                        // points and are then applied together.
                        CGRect imageRect = imageView.frame();
                        // The offset since the last applied move is added to the current frame
                        // position.
                        panStartPoint = translatedPoint;
                        x = imageRect.x() + x;
                        y = imageRect.y() + y;

                        // Keep the image edges outside the screen bounds
                        if (x > 0) {
                            x = 0;
                        }
                        if (imageRect.width() + x < UIScreen.getBounds().width()) {
                            x = UIScreen.getBounds().width() - imageRect.width();
                        }

                        if (y > 0) {
                            y = 0;
                        }
                        if (imageRect.height() + y < UIScreen.getBounds().height()) {
                            y = UIScreen.getBounds().height() - imageRect.height();
                        }

                        imageView.frame(new CGRect(x, y, imageRect.width(), imageRect.height(), null));

                        view().layoutIfNeeded();
                    }
                    break;
            }
        }
    }
}
