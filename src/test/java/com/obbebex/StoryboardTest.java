/*
 * Parses demo.storyboard from the test resources with an XmlPullParser and registers each
 * viewController and navigationController element in a UIStoryboard. It then adds the initial
 * controller's fragment to a container in a themed activity and idles the main looper so the
 * fragment is shown. DemoViewController.last captures the instance that the storyboard created.
 * The tests compare its frames in points with the constraints and the widget positions in pixels,
 * move views between parents, and check that two back-to-back animations each run their own
 * completion once.
 */
package com.obbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Xml;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbebex.applekit.model.NavigationControllerModel;
import com.obbebex.applekit.model.ViewControllerModel;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.NSIndexPath;
import com.obbebex.foundation.NSObject;
import com.obbebex.uikit.Animator;
import com.obbebex.uikit.CGRect;
import com.obbebex.uikit.UIButton;
import com.obbebex.uikit.UIKitConstants;
import com.obbebex.uikit.UILabel;
import com.obbebex.uikit.UIScreen;
import com.obbebex.uikit.UIStoryboard;
import com.obbebex.uikit.UITableView;
import com.obbebex.uikit.UITableViewCell;
import com.obbebex.uikit.UITableViewDataSource;
import com.obbebex.uikit.UITextField;
import com.obbebex.uikit.UIView;
import com.obbebex.uikit.UIViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a small storyboard, shows its navigation controller in an activity, and checks the layout
 * and a button tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StoryboardTest.TestApplication.class)
public class StoryboardTest {

    /** customClass names resolve against the application's package name. */
    public static class TestApplication extends Application {
        @Override
        public String getPackageName() {
            return "com.obbebex";
        }
    }

    /** Themed as MainActivity does it. */
    public static class TestActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the window and the views created
            // afterwards use it.
            setTheme(com.obbebex.applekit.R.style.MyTheme);
            super.onCreate(savedInstanceState);
        }
    }

    public static class DemoViewController extends UIViewController implements UITableViewDataSource {
        /**
         * Each new instance overwrites this field, so after showDemo it holds the most recently
         * created controller.
         */
        static DemoViewController last;
        UILabel titleLabel;
        UITextField pinText;
        UIButton goButton;
        UITableView tableView;
        int goPressed;

        public DemoViewController() {
            last = this;
        }

        /**
         * A tap is counted only when the sender is goButton.
         */
        void handleGoPressed(NSObject sender) {
            if (sender == goButton) {
                goPressed++;
            }
        }

        public int tableView_tableView_numberOfRowsInSection(UITableView tableView, int section) {
            return 3;
        }

        public UITableViewCell tableView_tableView_cellForRowAtIndexPath(UITableView tableView, NSIndexPath indexPath) {
            // The cast assumes that the "demoCell" prototype is built as a DemoCell.
            DemoCell cell = (DemoCell) tableView.dequeueReusableCellWithIdentifier("demoCell");
            // Rows are labelled from "Row 0", so the third child reads "Row 2".
            cell.rowLabel.text("Row " + indexPath.row());
            return cell;
        }
    }

    public static class DemoCell extends UITableViewCell {
        UILabel rowLabel;
    }

    @Test
    public void storyboardControllerIsLaidOutAndTapReachesAction() throws Exception {
        DemoViewController vc = showDemo();
        UIView view = vc.view();
        CGRect rootFrame = view.frame();
        // The top layout guide is looked up by its id "TLG-demo" in the controller's view pool.
        CGRect topGuide = ((UIView) vc.getViewPool().get("TLG-demo")).frame();
        CGRect title = vc.titleLabel.frame();
        CGRect pin = vc.pinText.frame();
        CGRect go = vc.goButton.frame();
        CGRect table = vc.tableView.frame();

        // Frames are in points: the title sits 20 below the guide and 20 from the left, and is 40
        // narrower than the root. Each later view is 10 below the previous one, and the table
        // reaches the root's bottom. For example, a guide bottom of 64 puts the title at y = 84.
        assertEquals(topGuide.bottom() + 20, title.y(), 0.01);
        assertEquals(20, title.x(), 0.01);
        assertEquals(rootFrame.width() - 40, title.width(), 0.01);
        assertEquals(title.bottom() + 10, pin.y(), 0.01);
        assertEquals(pin.bottom() + 10, go.y(), 0.01);
        assertEquals(go.bottom() + 10, table.y(), 0.01);
        assertEquals(rootFrame.height(), table.bottom(), 0.01);

        double scale = UIScreen.mainScreen().scale;
        // Widgets are placed in pixels as the point value times the scale, truncated. For example,
        // go.y() = 150 at scale 2 gives a top of 300.
        assertEquals((int) (go.y() * scale), vc.goButton.getWidget().getTop());
        assertEquals((int) (title.x() * scale), vc.titleLabel.getWidget().getLeft());
        assertEquals("Go", ((TextView) vc.goButton.getWidget()).getText().toString());
        assertEquals("42", vc.pinText.text());
        // The title's background must be an opaque ColorDrawable with ARGB 0xff333333.
        assertEquals(0xff333333, ((ColorDrawable) vc.titleLabel.getWidget().getBackground()).getColor());

        ListView list = (ListView) vc.tableView.getWidget();
        assertEquals(3, list.getChildCount());
        // Each row view's tag holds the DemoCell that fills it.
        assertEquals("Row 2", ((DemoCell) list.getChildAt(2).getTag()).rowLabel.text());

        vc.goButton.getWidget().performClick();
        assertEquals(1, vc.goPressed);
    }

    /** Shows the demo storyboard's navigation controller and returns its controller. */
    private static DemoViewController showDemo() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The activity context and the screen are set before any storyboard work; the scale used
        // in the assertions comes from UIScreen.
        AndroidContext.activity(activity);
        UIScreen.initialize(activity);
        FrameLayout container = new FrameLayout(activity);
        // Gives the container the id that the fragment transaction below adds into.
        container.setId(0x7f0f0001);
        activity.setContentView(container);
        XmlPullParser parser = Xml.newPullParser();
        // A null encoding lets the parser detect the encoding from the document.
        parser.setInput(StoryboardTest.class.getResourceAsStream("demo.storyboard"), null);
        // Moves to the root element so that its initialViewController attribute can be read.
        parser.nextTag();
        UIStoryboard storyboard = new UIStoryboard(activity);
        storyboard.setInitialViewControllerId(parser.getAttributeValue(null, "initialViewController"));
        // Walks every event of the document; only start tags of the two element names are turned
        // into models, and everything else is passed over.
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlPullParser.START_TAG && "viewController".equals(parser.getName())) {
                storyboard.addViewController(ViewControllerModel.readViewController(parser));
            } else if (parser.getEventType() == XmlPullParser.START_TAG && "navigationController".equals(parser.getName())) {
                storyboard.addViewController(NavigationControllerModel.readNavigationController(parser));
            }
        }
        // Uses the framework FragmentManager, and commit only schedules the transaction.
        activity.getFragmentManager().beginTransaction().add(container.getId(), storyboard.getInitialViewController().fragment()).commit();
        // Idling the main looper runs the commit, so the controller exists and is laid out before
        // it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return DemoViewController.last;
    }

    @Test
    public void movedViewsLeaveTheirOldParentAndLayoutKeepsParentsState() throws Exception {
        DemoViewController vc = showDemo();
        UIView box = new UIView();
        vc.view().addSubView(box);
        box.addSubView(vc.titleLabel);
        // Index 0 puts pinText first among box's subviews.
        box.addSubView(vc.pinText, 0);
        // addSubView takes each view out of its old parent, so the root no longer lists them.
        assertFalse(vc.view().getSubViews().contains(vc.titleLabel));
        assertFalse(vc.view().getSubViews().contains(vc.pinText));
        assertEquals(box.getWidget(), vc.pinText.getWidget().getParent());

        // Laying out a view again leaves its parents' other state as it was.
        vc.view().getWidget().setActivated(true);
        vc.goButton.layoutIfNeeded();
        assertTrue(vc.view().getWidget().isActivated());
    }

    @Test
    public void animationEndsOnItsTargetAndRunsItsOwnCompletion() throws Exception {
        DemoViewController vc = showDemo();
        CGRect go = vc.goButton.frame();
        // One counter per completion, so a completion that runs twice or runs the other block's
        // handler shows up.
        int[] done = new int[2];
        // Moves goButton from its current frame to one 10 points further right.
        Animator.animate(vc.goButton, go, UIKitConstants.CGRectMake(go.x() + 10, go.y(), go.width(), go.height()));
        // Each block is committed separately. The completion is an object with a handle method
        // that counts its own slot.
        UIView.animate_withDuration_animations_completion(0.1, new Object(), new Object() {
            public void handle() {
                done[0]++;
            }
        });
        UIView.commitAnimations();
        UIView.animate_withDuration_animations_completion(0.1, new Object(), new Object() {
            public void handle() {
                done[1]++;
            }
        });
        UIView.commitAnimations();
        // Sleeps 500 ms of real time, past both 0.1 s durations, then idles the main looper so the
        // pending frames and completions run.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The end position is (x + 10) points times the scale, truncated to pixels.
        assertEquals((int) ((go.x() + 10) * UIScreen.mainScreen().scale), vc.goButton.getWidget().getLeft());
        assertEquals(1, done[0]);
        assertEquals(1, done[1]);
    }
}
