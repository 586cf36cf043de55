/*
 * Runs the driver sign-in screen. It checks that the driver number and PIN fields are filled,
 * stores both in AppSettings, shows a looping cab animation and asks the DriverApi singleton to
 * sign in. The result comes back by notification: LOGIN_SUCCESS records driver details and
 * analytics, then builds and pushes the reveal menu and the main menu, while LOGIN_FAILED clears
 * the fields and shows an alert. Keyboard notifications lift the sign-in button above the
 * keyboard, and a current-location notification reverse-geocodes the position in the background to
 * choose the support phone number.
 */
package com.belvidex;

import android.animation.ObjectAnimator;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Button;

import androidx.core.app.NotificationManagerCompat;

import com.belvidex.facade.DriverApi;
import com.belvidex.facade.impl.DriverApiImpl;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.CLLocation;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSError;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.revealmenu.RevealViewController;
import com.obbebex.uikit.CGRect;
import com.obbebex.uikit.NSLayoutConstraint;
import com.obbebex.uikit.NSValue;
import com.obbebex.uikit.UIActivityIndicatorView;
import com.obbebex.uikit.UIAlertView;
import com.obbebex.uikit.UIAlertViewDelegate;
import com.obbebex.uikit.UIButton;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIImage;
import com.obbebex.uikit.UIImageView;
import com.obbebex.uikit.UIKit;
import com.obbebex.uikit.UINavigationController;
import com.obbebex.uikit.UIStoryboard;
import com.obbebex.uikit.UITextField;
import com.obbebex.uikit.UIView;
import com.obbebex.uikit.UIViewController;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SignInViewController extends UIViewController implements
		UIAlertViewDelegate {

	UITextField dcNumberText;
	UITextField pinNumberText;
	UIButton signInButton;
	UIView animateView;
	UIImageView animateImageView;

	NSLayoutConstraint signInBtnBottomConstraint;
	UIActivityIndicatorView activityView;

	/**
	 * Set in viewDidLoad to the DriverApi singleton; signInWithDCandPIN reports its result through
	 * the LOGIN_SUCCESS or LOGIN_FAILED notification rather than a return value.
	 */
	DriverApi driverApi;

	Tracker mTracker;

	/**
	 * Compared with the clock in viewDidLoad. At 0 the difference is the full time since the epoch
	 * in milliseconds, far above 1000, so the keyboard is scheduled.
	 */
	long startTime = 0L;
	
	@Override
	public void viewDidLoad() {
		// Two screen views are sent on load: this one named "SignIn", and one named "Sign In"
		// through mTracker further down.
		Tracker tracker = AppDelegate.instance().getDefaultTracker();
		tracker.setScreenName("SignIn");

		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		// Get an instance of the DriverApi singleton object
		driverApi = DriverApiImpl.Companion.instance();

		// Login results arrive only through these two observers, so they must be registered before
		// handleSignInButtonPressed can start a request.
		NotificationCenter.Default().addObserver(this,
				selector("handleLoginSuccess(_:)"),
				DriverApi.Companion.getLOGIN_SUCCESS());
		NotificationCenter.Default().addObserver(this,
				selector("handleLoginFailed(_:)"),
				DriverApi.Companion.getLOGIN_FAILED());
		NotificationCenter.Default().addObserver(this,
				selector("handleCurrentLocation(_:)"),
				DriverApi.Companion.getCURRENT_LOCATION_NOTIFICATION());

		if (System.currentTimeMillis() - startTime > 1000)
			perform_with_afterDelay(selector("showKeyboard"), null, 1.0);

		// The cab animation stays hidden until showLoginAlert reveals it.
		animateView.hidden(true);
		
		
		mTracker = AppDelegate.instance().getDefaultTracker();
		mTracker.setScreenName("Sign In");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	void handleCurrentLocation(Notification n) {
		// The notification object is cast to CLLocation. Geocoding runs in getCityName's
		// background task, and the callback arrives on the main thread through onPostExecute.
		CLLocation loc = (CLLocation) n.object();

		getCityName(loc, new OnGeocoderFinishedListener() {
			@Override
			public void onFinished(List<Address> results) {
				// Only the first address is used, since getCityName requests at most one. For
				// example, a postcode of "2600" gives 2600 < 3000 and switches the number, while
				// "4000" leaves it unchanged.
				if (results.size() > 0) {
					Address address = results.get(0);
					String postCode = address.getPostalCode();
					GlobalFunctions.print("postcode: " + postCode);
					
					// The geocoder can return a missing or non-numeric postcode, which changes
					// nothing. Postcodes below 3000 switch the support phone number.
					if(postCode != null && postCode.matches("\\d+") && Integer.valueOf(postCode) < 3000)
						AppSettings.instance().supportPhone("0255501234");
				}
			}
		});
	}


	void showKeyboard() {
		// Scheduled from viewDidLoad after 1.0; focusing the driver number field opens the
		// keyboard.
		dcNumberText.becomeFirstResponder();
	}

	@Override
	public void viewWillAppear(boolean animated) {
		// Re-enables the button that doSignin disabled, so the user can make another attempt when
		// the screen appears again.
		Button btn = (Button)signInButton.getWidget();
		btn.setEnabled(true);

		// Keyboard observers are added on every appearance and removed in viewDidDisappear, with
		// the location one added in viewDidLoad; the login ones stay until viewDidUnload.
		NotificationCenter.Default().addObserver(this,
				selector("keyboardDidShow(_:)"),
				Notification.Name.UIKeyboardDidShow);
		NotificationCenter.Default().addObserver(this,
				selector("keyboardDidHide(_:)"),
				Notification.Name.UIKeyboardDidHide);

		navigationBar.barTintColor(UIColor.clear());

	}

	@Override
	public void viewDidAppear(boolean animated) {
	}

	@Override
	public void viewDidDisappear(boolean animated) {
		NotificationCenter.Default().removeObserver(Notification.Name.UIKeyboardDidShow, this);
		NotificationCenter.Default().removeObserver(Notification.Name.UIKeyboardDidHide, this);
		NotificationCenter.Default().removeObserver(DriverApi.Companion.getCURRENT_LOCATION_NOTIFICATION(), this);

		// Clearing the image stops the animation that showLoginAlert started.
		animateImageView.image(null);
		animateView.hidden(true);
	}

	@Override
	public void viewDidUnload() {
		NotificationCenter.Default().removeObserver(
				Notification.Name.UIKeyboardDidShow, this);
		NotificationCenter.Default().removeObserver(
				Notification.Name.UIKeyboardDidHide, this);

		NotificationCenter.Default().removeObserver(
				DriverApi.Companion.getLOGIN_SUCCESS(), this);
		NotificationCenter.Default().removeObserver(
				DriverApi.Companion.getLOGIN_FAILED(), this);
	}

	@Override
	public void alertView_clickedButtonAt(UIAlertView alertView, int buttonIndex) {
	}

	/**
	 * Checks the driver number first, then the PIN. Only the first empty field shakes, and no
	 * request is sent. The sign-in event is recorded only after doSignin has started the request.
	 */
	void handleSignInButtonPressed(NSObject sender) {
		UIKit.hideKeyboard();

		// Client side validation: shake the empty field
		if (dcNumberText.text() == null || dcNumberText.text().length() == 0) {
			// Moves the field through alternating -10 and 10 horizontal offsets, passing through 0
			// between each, and ends back at 0 after 500 ms.
			ObjectAnimator
					.ofFloat(dcNumberText.getWidget(), "translationX", 0, -10,
							0, 10, 0, -10, 0, 10, 0, -10, 0)
					.setDuration(500).start();
			return;
		}

		if (pinNumberText.text() == null || pinNumberText.text().length() == 0) {
			ObjectAnimator
					.ofFloat(pinNumberText.getWidget(), "translationX", 0, -10,
							0, 10, 0, -10, 0, 10, 0, -10, 0)
					.setDuration(500).start();
			return;
		}

		doSignin();

		
		mTracker.send(new HitBuilders.EventBuilder().setCategory("Button").setAction("Touch").setLabel("Sign In").build());
	}

	/**
	 * Saves both values to AppSettings before the request, so they are kept even if sign-in fails;
	 * handleLoginSuccess reads AppSettings.dc() back for logging.
	 */
	protected void doSignin() {
		AppSettings settings = AppSettings.instance();

		// Save driver number and pin in settings
		settings.dc(dcNumberText.text());
		settings.pin(pinNumberText.text());

		// Do WS request to sign in using that driver number and pin
		String dcNumber = dcNumberText.text();
		String pinNumber = pinNumberText.text();

		doSignin(dcNumber, pinNumber);
	}

	protected void doSignin(String dcNumber, String pinNumber) {
		// Show the sign in animation and disable the sign in button while
		// trying to login
		
		showLoginAlert();
		
		// Disabled so no second request starts while one is pending; handleLoginFailed and
		// viewWillAppear enable it again.
		Button btn = (Button)signInButton.getWidget();
		btn.setEnabled(false);

		// Do WS request to sign in using that driver number and pin
		driverApi.signInWithDCandPIN(dcNumber, pinNumber);
	}

	protected void showLoginAlert()
	{
		animateView.hidden(false);
		// Builds an animated image from the frames named with this prefix, cycling through them
		// every 1.0 second.
		final UIImage animatedImage = UIImage.animatedImageNamed_duration("Cab-animation-", 1.0);
		animateImageView.image(animatedImage);
	}
	
	protected void keyboardDidShow(Notification notification) {
		// The button is lifted only above KitKat: its bottom constraint becomes the keyboard's
		// begin-frame height plus 10, so a keyboard 300 high gives 310.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
			CGRect keyboard = ((NSValue) notification.userInfo().object_forKey(
					UIKeyboardFrameBeginUserInfoKey)).cgRectValue();
			signInBtnBottomConstraint.constant(keyboard.height() + 10);
			view().layoutIfNeeded();
		}
		
		// Records which field the user is typing into each time the keyboard appears.
		if(dcNumberText.getWidget().isFocused()){
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Form").setAction("Touch").setLabel("Driver Number").build());
		}
		else if(pinNumberText.getWidget().isFocused())
		{
			mTracker.send(new HitBuilders.EventBuilder().setCategory("Form").setAction("Touch").setLabel("Pin").build());
		}
	}

	protected void keyboardDidHide(Notification notification) {
		// Puts the button back at 120 from the bottom once the keyboard hides.
		signInBtnBottomConstraint.constant(120);
		view().layoutIfNeeded();
	}

	void handleLoginSuccess(Notification notification) {
		
		animateImageView.image(null);
		animateView.hidden(true);
		
		GlobalFunctions.print("handleLoginSuccess");

		UIKit.hideKeyboard();

		dcNumberText.text("");
		pinNumberText.text("");

		// On success the notification object is the driver info dictionary, which is stored on the
		// DriverApi singleton.
		NSDictionary info = (NSDictionary) notification.object();

		DriverApiImpl.Companion.instance().setDriverInfo(info);
		
		// String.valueOf turns any value type into text, and turns a missing key into the string
		// "null".
		AppSettings.instance().dispatchSystemId(String.valueOf(info.object_forKey("DispatchSystemId")));

		AppSettings.instance().helpDeskPhone((String) (info.object_forKey("HelpDeskPhone")));

		AppEventLogger logger = new AppEventLogger();		
		logger.setValue(AppSettings.instance().dc(), "dc", "sign_in");
		
		// The push value logged with sign_in records whether the system allows this app to show
		// notifications.
		boolean notifyEnabled = NotificationManagerCompat.from(AndroidContext.activity()).areNotificationsEnabled();
		if(notifyEnabled){
			logger.setValue("on", "push", "sign_in");
		}
		else {
			logger.setValue("off", "push", "sign_in");
		}
		
		AppEventLogger.logEventWithName("sign_in", logger.logParameters("sign_in"));
				
		// File.delete returns false rather than throwing when no file exists, and any exception is
		// swallowed, so navigation still goes ahead.
		try {
			// Delete the stored avatar
			File f = new File(AppSettings.instance().avatarPath());
			f.delete();
		} catch (Exception e) {
		}

		// Moves to the main menu after a 200 delay, using the same delayed-selector mechanism as
		// the menu buttons.
		performSelector(selector("proceedToMainMenu"), 200);
	}

	void handleLoginFailed(Notification notification) {
		animateImageView.image(null);
		animateView.hidden(true);
		
		Button btn = (Button)signInButton.getWidget();
		btn.setEnabled(true);

		// On failure the notification object is an NSError whose userInfo supplies the alert's
		// title and message.
		NSError error = (NSError) notification.object();
		GlobalFunctions.print("LoginFailed: " + error.getMessage());

		// Both fields are cleared, so a retry needs the driver number and PIN typed in again.
		pinNumberText.text("");
		dcNumberText.text("");

		NSDictionary info = error.userInfo();
		UIAlertView alert = new UIAlertView((String) info.object_forKey("title"),
				(String) info.object_forKey("message"), this, "OK", null);
		alert.show();
	}

	/**
	 * Builds the screen stack shown after login: a RevealViewController with the main menu
	 * navigation controller in front and RightViewController as the right-hand menu, pushed onto
	 * the root navigation controller. Storing both in AppDelegate is what lets the menu's handlers
	 * reach them through getRevealViewController and getMainMenuNavViewController.
	 */
	private void proceedToMainMenu() {
		AppDelegate appDelegate = AppDelegate.instance();
		UINavigationController navController = (UINavigationController) appDelegate.window
				.rootViewController();

		UIStoryboard mainStoryboard = navController.storyboard();
		GlobalFunctions.print("222");

		UIViewController mainMenuNavViewController = mainStoryboard
				.instantiateViewController_withIdentifier("MainMenuNavController");
		UIViewController rightViewController = mainStoryboard
				.instantiateViewController_withIdentifier("RightViewController");

		RevealViewController revealViewController = new RevealViewController(
				mainMenuNavViewController);
		revealViewController.rightViewController(rightViewController);

		navController.pushViewController_animated(revealViewController, true);

		appDelegate.setRevealViewController(revealViewController);
		appDelegate
				.setMainMenuNavViewController((UINavigationController) mainMenuNavViewController);
	}

	/**
	 * Callback type for getCityName; as a non-static inner class, each instance needs an enclosing
	 * SignInViewController.
	 */
	public abstract class OnGeocoderFinishedListener {
		public abstract void onFinished(List<Address> results);
	}

	/**
	 * Reverse-geocodes on an AsyncTask and calls the listener on the main thread only with a
	 * non-null list, which may still be empty.
	 */
	public void getCityName(final CLLocation location,
			final OnGeocoderFinishedListener listener) {
		AsyncTask<Void, Integer, List<Address>> task = new AsyncTask<Void, Integer, List<Address>>() {
			@Override
			protected List<Address> doInBackground(Void... params) {
				// Uses the English locale and asks for at most one address.
				Geocoder coder = new Geocoder(AndroidContext.activity(),
						Locale.ENGLISH);
				List<Address> results = null;
				try {
					results = coder.getFromLocation(location.coordinate()
							.latitude(), location.coordinate().longitude(), 1);
					return results;
				} catch (IOException ex) {
				}

				// An IOException leaves results null, which onPostExecute treats as no answer, so
				// the listener is not called.
				return results;
			}

			@Override
			protected void onPostExecute(List<Address> results) {
				if (results != null && listener != null) {
					listener.onFinished(results);
				}
			}
		};
		task.execute();
	}
}
