/*
 * Drives the slide-out right-hand menu. On load it shows the app version and records a "Menu"
 * screen view, and on each appearance it lays out the menu rows with fixed frames, showing or
 * hiding one row depending on the current state setting. Most menu buttons follow the same path:
 * they record a button event, close the reveal menu with rightRevealToggle, schedule an open
 * method after a 250 delay, move to the main thread, and run a segue or selector on the top view
 * controller of the main menu navigation stack. The tracker is set in viewDidLoad, so every
 * handler depends on that having run first.
 */
package com.belvidex;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSBundle;
import com.obbebex.foundation.NSObject;
import com.obbebex.uikit.CGRect;
import com.obbebex.uikit.UILabel;
import com.obbebex.uikit.UIView;
import com.obbebex.uikit.UIViewController;

public class RightViewController extends UIViewController {

	UILabel versionText;

	/**
	 * Analytics tracker, assigned in viewDidLoad and used by every button handler to send its
	 * event.
	 */
	Tracker mTracker;

	@Override
	public void viewDidLoad() {

		// Short version string read from the bundle's info dictionary; the cast expects a String
		// value, and the label shows it with a "v" prefix.
		String majorVersion = (String)NSBundle.mainBundle().objectForInfoDictionaryKey("CFBundleShortVersionString");

		versionText.text("v" + majorVersion);

		mTracker = AppDelegate.instance().getDefaultTracker();
		mTracker.setScreenName("Menu");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void viewDidAppear(boolean animated) {
		super.viewDidAppear(animated);

		// Extra vertical offset for the rows below the optional (non-Queensland) row
		double heightDiff = 0;
		
		// The rows live in the third subview of the root view. Each row is four subviews: a
		// separator 1 high at the row's top, a 32x32 icon 9 below it, a label 29 high 10 below it,
		// and a view 52 high covering the whole row. Rows start at y=80 and are 50 apart.
		UIView container = this.view().getSubViews().get(2);

		container.getSubViews().get(1).frame(new CGRect(0, 80, 275, 1));
		container.getSubViews().get(2).frame(new CGRect(34, 89, 32, 32));
		container.getSubViews().get(3).frame(new CGRect(87, 90, 188, 29));
		container.getSubViews().get(4).frame(new CGRect(0, 80, 275, 52));
		
		container.getSubViews().get(5).frame(new CGRect(0, 130, 275, 1));
		container.getSubViews().get(6).frame(new CGRect(34, 139, 32, 32));
		container.getSubViews().get(7).frame(new CGRect(87, 140, 188, 29));
		// The full-row view of the second row is subview 30 rather than 8, because 8 to 11 belong
		// to the optional row.
		container.getSubViews().get(30).frame(new CGRect(0, 130, 275, 52));
		
		// The third row (subviews 8 to 11) is shown only outside Queensland, and shown again there
		// when an earlier appearance in Queensland hid it. When shown it occupies y=180 and pushes
		// every later row down by 50, e.g. the next separator moves from y=180 to y=230.
		boolean queensland = "Queensland".equalsIgnoreCase(AppSettings.instance().getCurrentState());
		for (int i = 8; i <= 11; i++) {
			container.getSubViews().get(i).hidden(queensland);
		}
		if (!queensland) {
			container.getSubViews().get(8).frame(new CGRect(0, 180, 275, 1));
			container.getSubViews().get(9).frame(new CGRect(34, 189, 32, 32));
			container.getSubViews().get(10).frame(new CGRect(87, 190, 188, 29));
			container.getSubViews().get(11).frame(new CGRect(0, 180, 275, 52));
			heightDiff = 50.0;
		}
		// With heightDiff 0 (Queensland) this row takes the optional row's place at y=180;
		// otherwise it starts at 230.
		container.getSubViews().get(12).frame(new CGRect(0, 180 + heightDiff, 275, 1));
		container.getSubViews().get(13).frame(new CGRect(34, 189 + heightDiff, 32, 32));
		container.getSubViews().get(14).frame(new CGRect(87, 190 + heightDiff, 188, 29));
		container.getSubViews().get(15).frame(new CGRect(0, 180 + heightDiff, 275, 52));

		container.getSubViews().get(16).frame(new CGRect(0, 180 + heightDiff + 50, 275, 1));
		container.getSubViews().get(17).frame(new CGRect(34, 189 + heightDiff + 50, 32, 32));
		container.getSubViews().get(18).frame(new CGRect(87, 190 + heightDiff + 50, 188, 29));
		container.getSubViews().get(19).frame(new CGRect(0, 180 + heightDiff + 50, 275, 52));
		
		container.getSubViews().get(20).frame(new CGRect(0, 180 + heightDiff + 100, 275, 1));
		container.getSubViews().get(21).frame(new CGRect(34, 189 + heightDiff + 100, 32, 32));
		container.getSubViews().get(22).frame(new CGRect(87, 190 + heightDiff + 100, 188, 29));
		// From here the subview indices are not consecutive: this row uses 20, 21, 22 and 24, and
		// the next row uses 25, 26 and 28 with 23 as its separator.
		container.getSubViews().get(24).frame(new CGRect(0, 180 + heightDiff + 100, 275, 52));

		container.getSubViews().get(23).frame(new CGRect(0, 180 + heightDiff + 150, 275, 1));
		container.getSubViews().get(25).frame(new CGRect(34, 189 + heightDiff + 150, 32, 32));
		container.getSubViews().get(26).frame(new CGRect(87, 190 + heightDiff + 150, 188, 29));
		container.getSubViews().get(28).frame(new CGRect(0, 180 + heightDiff + 150, 275, 52));

		// Closing separator below the last row, at y=380 when heightDiff is 0 or y=430 when it is
		// 50.
		container.getSubViews().get(27).frame(new CGRect(0, 180 + heightDiff + 200, 275, 1));

	}

	/**
	 * Closes the menu first and then opens My Details after the delay; the event is sent after the
	 * open has been scheduled.
	 */
	public void handleMyDetailsButtonPressed(NSObject sender) {
		AppDelegate.instance().getRevealViewController().rightRevealToggle();
		performSelector(selector("openMyDetails"), 250);

		mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Touch").setLabel("My Details").build());
	}

	/**
	 * Called by the delayed selector; it re-posts to the main thread without waiting, so the segue
	 * runs there.
	 */
	protected void openMyDetails() {
		performSelector_onMainThread_with_waitUntilDone(selector("openMyDetailsOnUIThread"), null, false);
	}

	protected void openMyDetailsOnUIThread() {
		// The segue is run from whichever controller is on top of the main menu navigation stack,
		// so that controller must define this identifier.
		AppDelegate.instance().getMainMenuNavViewController().topViewController().performSegue_withIdentifier_sender("mainMenuToMyDetailsSegue", null);
	}

	public void handleFlightsButtonPressed(NSObject sender) {
		AppDelegate.instance().getRevealViewController().rightRevealToggle();
		performSelector(selector("openFlightInfo"), 250);

		mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Touch").setLabel("Flights").build());
	}

	protected void openFlightInfo() {
		performSelector_onMainThread_with_waitUntilDone(selector("openFlightInfoOnUIThread"), null, false);
	}

	protected void openFlightInfoOnUIThread() {
		AppDelegate.instance().getMainMenuNavViewController().topViewController().performSegue_withIdentifier_sender("mainMenuToFlightInfoSegue", null);
	}

	/**
	 * Unlike most other handlers, this one sends its event before toggling the menu.
	 */
	public void handlePastLoginsButtonPressed(NSObject sender) {

		mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Touch").setLabel("Past Logins").build());

		AppDelegate.instance().getRevealViewController().rightRevealToggle();
		performSelector(selector("openPastLogins"), 250);
	}

	protected void openPastLogins() {
		performSelector_onMainThread_with_waitUntilDone(selector("openPastLoginsOnUIThread"), null, false);
	}

	protected void openPastLoginsOnUIThread() {
		AppDelegate.instance().getMainMenuNavViewController().topViewController().performSegue_withIdentifier_sender("mainMenuToPastLoginsSegue", null);
	}

	protected void handlePublicToiletsBtnPressed(NSObject sender) {
		
		// This button is tracked under the label "Contact Us"; the segue it opens,
		// "menuToContactUsSegue", leads to the public toilets screen.
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Touch").setLabel("Contact Us").build());
		
		GlobalFunctions.print("handlePublicToiletsBtnPressed");
		AppDelegate.instance().getRevealViewController().rightRevealToggle();
		performSelector(selector("openPublicToiletsViewController"), 250);
	}

	/**
	 * Logs, then hands off to the main thread for the segue, like the other open methods.
	 */
	void openPublicToiletsViewController()
	{
		GlobalFunctions.print("openPublicToiletsViewController");
		performSelector_onMainThread_with_waitUntilDone(selector("openPublicToiletOnUIThread"), null, false);
	}
	
	void handlePastTripsPressed(NSObject sender) {

		AppDelegate.instance().getRevealViewController().rightRevealToggle();
		performSelector(selector("openPastTripsViewController"), 250);

		mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Touch").setLabel("Past Trips").build());
	}

	/**
	 * Instead of running a segue, asks the top controller of the main menu stack to run its
	 * handlePastTripsBtnPressed(_:) selector on the main thread, without waiting.
	 */
	void openPastTripsViewController()
	{
		AppDelegate.instance().getMainMenuNavViewController().topViewController().performSelector_onMainThread_with_waitUntilDone(selector("handlePastTripsBtnPressed(_:)"), null, false);
	}

	
	void openPublicToiletOnUIThread()
	{
		AppDelegate.instance().getMainMenuNavViewController().topViewController().performSegue_withIdentifier_sender("menuToContactUsSegue", null);	
	}
	
	/**
	 * Sign out does not close the menu or delay; after the event it goes straight to
	 * AppDelegate.signout.
	 */
	public void handleSignOutButtonPressed(NSObject sender) {
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Touch").setLabel("Sign Out").build());
		AppDelegate.instance().signout();
	}

	public void handleNewsButtonPressed(NSObject sender) {
		
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Touch").setLabel("News").build());
		
		GlobalFunctions.print("handleNewsButtonPressed");
		AppDelegate.instance().getRevealViewController().rightRevealToggle();
		performSelector(selector("openNewsViewController"), 250);
		
	}
	void openNewsViewController()
	{
		GlobalFunctions.print("openNewsViewController");
		performSelector_onMainThread_with_waitUntilDone(selector("openNewsOnUIThread"), null, false);
	}
	
	void openNewsOnUIThread()
	{
		
		// The News button's chain ends in the segue named MainToPublicToiletsSegue, while the
		// public toilets button's chain uses menuToContactUsSegue.
		AppDelegate.instance().getMainMenuNavViewController().topViewController().performSegue_withIdentifier_sender("MainToPublicToiletsSegue", null);	
	}
	
}
