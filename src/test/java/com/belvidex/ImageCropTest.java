/*
 * Pushes the crop screen over the sign-in screen with a generated striped image and a delegate
 * that stores its result in the static field cropped. The overlay is driven with synthetic one-
 * and two-finger touch events given in points and doubled to pixels for xhdpi. Done should hand on
 * a 600 px square cut from the moved image. Pinches should scale the image, a finger left down
 * after a pinch should drag it, and Cancel should hand on nothing. A last step cancels the system
 * photo picker and checks that the picker's cancel handler runs.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.image.crop.ImageCropViewController;
import com.obbebex.foundation.Notification;
import com.obbebex.uikit.UIImage;
import com.obbebex.uikit.UIImagePickerController;
import com.obbebex.uikit.UIImagePickerControllerSourceType;
import com.obbebex.uikit.UIView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A caller shows the crop screen with an image, the user moves the image and taps Done or Cancel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageCropTest {
    /**
     * Stripe i is drawn in STRIPES[i], so a pixel's colour tells which stripe it came from.
     */
    static final int[] STRIPES = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.GRAY, Color.WHITE};
    /**
     * Written by the delegate on Done. It is reset to null before the second screen, so the null
     * check after Cancel means Cancel itself wrote nothing.
     */
    static UIImage cropped;

    /** 8 vertical stripes of 180 px; the lower half is drawn darker. */
    static UIImage stripes() {
        // 1440x720 px: 8 stripes of 180 px across, full colour in rows 0–359 and masked in rows
        // 360–719.
        Bitmap bitmap = Bitmap.createBitmap(1440, 720, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        for (int i = 0; i < 8; i++) {
            paint.setColor(STRIPES[i]);
            canvas.drawRect(i * 180, 0, i * 180 + 180, 360, paint);
            // The mask keeps alpha and clears the top bit of each colour channel; RED 0xFFFF0000
            // becomes 0xFF7F0000.
            paint.setColor(STRIPES[i] & 0xff7f7f7f);
            canvas.drawRect(i * 180, 360, i * 180 + 180, 720, paint);
        }
        // Uses the resources of the current top controller's view, so the app must already be
        // started.
        return UIImage.fromDrawable(new BitmapDrawable(AppRunner.top().view().getWidget().getResources(), bitmap));
    }

    static ImageCropViewController show() {
        // The caller: give it the image and itself as delegate, and push it (Done and Cancel pop it).
        ImageCropViewController crop = new ImageCropViewController();
        crop.setImage(stripes());
        crop.delegate = image -> cropped = image;
        AppRunner.top().navigationController().pushViewController_animated(crop, true);
        // Asserts that the crop screen became the top controller, then runs 500 ms so its layout
        // is done before any touches are sent.
        assertTrue(AppRunner.runUntil(() -> AppRunner.top() == crop, 5000));
        AppRunner.run(500);
        return crop;
    }

    /**
     * Multiplies points by 2, the xhdpi density set in the class's qualifiers, and sends a
     * single-pointer event.
     */
    static void touch(View view, int action, float xPt, float yPt) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xPt * 2, yPt * 2, 0));
    }

    /**
     * Builds one event carrying two pointers with ids 0 and 1, each at the given point doubled to
     * pixels.
     */
    static void touch2(View view, int action, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        fingers[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = x0 * 2;
        at[0].y = y0 * 2;
        at[1].x = x1 * 2;
        at[1].y = y1 * 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void doneHandsTheMovedCircleOnAndCancelNothing() throws Exception {
        MainActivity activity = AppRunner.start(null);
        AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000);
        ImageCropViewController crop = show();
        // Subview 1 takes the touches; subview 0 is the image whose frame is checked below.
        View overlay = crop.view().getSubViews().get(1).getWidget();
        // The image is fitted to the height: 1280x640 points, each stripe 160 points wide. One finger
        // moves it 320 points to the left, in two steps.
        touch(overlay, MotionEvent.ACTION_DOWN, 330, 300);
        touch(overlay, MotionEvent.ACTION_MOVE, 170, 300);
        touch(overlay, MotionEvent.ACTION_MOVE, 10, 300);
        touch(overlay, MotionEvent.ACTION_UP, 10, 300);
        AppRunner.run(300);
        AppRunner.screenshot(activity, new File("target/image-crop/moved.png"));
        AppRunner.tapText("Done");
        // Done pops the crop screen, leaving sign-in on top.
        assertTrue(AppRunner.top() instanceof SignInViewController);

        // The circle's square, 300 points (600 px), from x 350 to 650 of the moved image: stripes 2, 3 and 4.
        Bitmap bitmap = ((BitmapDrawable) cropped.getDrawable()).getBitmap();
        // 300 points at 2 px per point gives 600 px.
        assertEquals(600, bitmap.getWidth());
        assertEquals(600, bitmap.getHeight());
        // Pixel 60 is 30 points into the square, image x 380, inside stripe 2 (320–480). Pixel 300
        // gives x 500, inside stripe 3 (480–640). Pixel 590 gives x 645, inside stripe 4
        // (640–800).
        assertEquals(STRIPES[2], bitmap.getPixel(60, 20));
        assertEquals(STRIPES[3], bitmap.getPixel(300, 20));
        assertEquals(STRIPES[4], bitmap.getPixel(590, 20));
        // Near the square's bottom edge the pixel comes from the image's darker lower half.
        assertEquals(STRIPES[3] & 0xff7f7f7f, bitmap.getPixel(300, 580));

        cropped = null;
        crop = show();
        overlay = crop.view().getSubViews().get(1).getWidget();
        UIView image = crop.view().getSubViews().get(0);
        // The image width before any pinch, the base for the expected 2.2 factor.
        double width = image.frame().width();
        // A pinch from 100 to 200 points doubles the image; a second one from 300 to 330 grows it
        // by a tenth more.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        touch(overlay, MotionEvent.ACTION_DOWN, 100, 300);
        touch2(overlay, secondDown, 100, 300, 200, 300);
        touch2(overlay, MotionEvent.ACTION_MOVE, 100, 300, 200, 300);
        // First pinch: the finger distance goes from 100 to 200 points, a factor of 2.
        touch2(overlay, MotionEvent.ACTION_MOVE, 100, 300, 300, 300);
        touch2(overlay, MotionEvent.ACTION_POINTER_UP, 100, 300, 300, 300);
        touch(overlay, MotionEvent.ACTION_UP, 300, 300);
        touch(overlay, MotionEvent.ACTION_DOWN, 100, 500);
        touch2(overlay, secondDown, 100, 500, 100, 200);
        touch2(overlay, MotionEvent.ACTION_MOVE, 100, 500, 100, 200);
        // Second pinch: the distance goes from 300 (y 500 to 200) to 330 (y 500 to 170), a factor
        // of 1.1, so the width becomes 2 × 1.1 of the start.
        touch2(overlay, MotionEvent.ACTION_MOVE, 100, 500, 100, 170);
        assertEquals(width * 2 * 1.1, image.frame().width(), 0.5);
        // The first finger is lifted; the other then drags the image 100 points straight up.
        touch2(overlay, MotionEvent.ACTION_POINTER_UP, 100, 500, 100, 170);
        // The remaining finger continues from y 170, where it already was, to 70: a 100 point drag
        // upward.
        touch(overlay, MotionEvent.ACTION_MOVE, 100, 170);
        touch(overlay, MotionEvent.ACTION_MOVE, 100, 70);
        touch(overlay, MotionEvent.ACTION_UP, 100, 70);
        assertEquals(0, image.frame().x(), 0.01);
        assertEquals(-100, image.frame().y(), 0.01);
        AppRunner.tapText("Cancel");
        assertTrue(AppRunner.top() instanceof SignInViewController);
        // Cancel popped the screen and the delegate never ran.
        assertNull(cropped);

        // Backing out of the system photo picker tells the waiting picker that it ended.
        boolean[] ended = {false};
        // Keeps the superclass's cancel handling and only records that it ran.
        UIImagePickerController picker = new UIImagePickerController() {
            @Override
            protected void handleImagePickerCancelled(Notification not) {
                super.handleImagePickerCancelled(not);
                ended[0] = true;
            }
        };
        picker.sourceType = UIImagePickerControllerSourceType.photoLibrary;
        AppRunner.top().present_animated(picker, true);
        // Answers the intent the picker started with RESULT_CANCELED and no data, as backing out
        // of the system picker does.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(ended[0]);
    }
}
