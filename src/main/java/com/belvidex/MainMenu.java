/*
 * Drives a driver's main menu screen: viewDidLoad builds the title logo, a hidden translucent
 * overlay holding a 64-point round avatar container, and a menu tile whose label and icon depend
 * on the Chastel flag. viewDidAppear loads the avatar from disk or downloads it, requests the
 * driver status and repaints the booking tiles. viewWillAppear registers notification observers
 * and viewDidDisappear removes them and stops the timer, so callbacks arrive only while the screen
 * is visible. The first successful status response starts a 10-second repeating poll. Button
 * handlers return early while signing out. The help desk number can be chosen from a one-shot
 * location fix that is reverse-geocoded to a postcode.
 */
package com.belvidex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.belvidex.chastel.MyClientsViewController;
import com.belvidex.facade.DriverApi;
import com.belvidex.facade.impl.DriverApiImpl;
import com.belvidex.location.LocationServiceBroker;
import com.belvidex.location.LocationServiceBrokerCallback;
import com.belvidex.location.LocationServiceErrorType;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.image.crop.ImageCropViewControllerDelegate;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.CLLocation;
import com.obbebex.foundation.CLLocationCoordinate2D;
import com.obbebex.foundation.Data;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSError;
import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSTimer;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.uikit.NSLayoutConstraint;
import com.obbebex.uikit.UIAlertView;
import com.obbebex.uikit.UIButton;
import com.obbebex.uikit.UIColor;
import com.obbebex.uikit.UIImage;
import com.obbebex.uikit.UIImagePickerController;
import com.obbebex.uikit.UIImagePickerControllerDelegate;
import com.obbebex.uikit.UIImageView;
import com.obbebex.uikit.UIKitConstants;
import com.obbebex.uikit.UILabel;
import com.obbebex.uikit.UIStoryboardSegue;
import com.obbebex.uikit.UIView;
import com.obbebex.uikit.UIViewController;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MainMenu extends UIViewController implements UIImagePickerControllerDelegate, LocationServiceBrokerCallback, ImageCropViewControllerDelegate {

	Tracker mTracker;
    UIImage updatedImage;
	UIImageView imageView;

	UIImageView fakeImageView;
	UIView fakeImageViewContainer;
	/**
	 * Constraints that pin the overlay avatar container's position and size; viewDidLoad installs
	 * them and keeps them in these fields after layout.
	 */
	NSLayoutConstraint fakeImageLeftConstraint;
	NSLayoutConstraint fakeImageTopConstraint;
	NSLayoutConstraint fakeImageWidthConstraint;
	NSLayoutConstraint fakeImageHeightConstraint;
    
    UIButton takePhotoBtn;
	UIButton choosePhotoBtn;
	UIButton cancelBtn;

    UILabel statusLabel;
	UILabel demandLabel;
	UILabel carNumberLabel;
	UILabel areaLabel;
	
	UIView overlayView;


	/**
	 * While true, handleMenuPressed does not toggle the reveal panel.
	 */
	boolean fakeAvatarShown = false;
    /**
     * Set true by a normal viewDidAppear and cleared when a menu button starts a segue, so a
     * second press before the screen reappears toggles the reveal panel instead of pushing another
     * screen.
     */
    boolean shown = false;
	/**
	 * Non-null only while the repeating status poll is scheduled; startTimer and stopTimer keep at
	 * most one live timer.
	 */
	NSTimer timer;

	/**
	 * Time in epoch milliseconds of the last accepted help desk press; starting at 0 lets the
	 * first press through the 3-second check.
	 */
	long lastCallTime = 0L;

	DriverApi driverApi;
    
	/**
	 * Changed only through setSigningOut; while true, every button handler returns early, though
	 * most send their analytics event first.
	 */
	private boolean signingOut = false;

	/**
	 * When set before the screen appears, that appearance goes straight to the details screen and
	 * clears the flag, skipping the avatar, status and booking refresh.
	 */
	public boolean showDetails = false;

	/**
	 * Makes the launch-intent booking check run only on the first normal appearance, so returning
	 * to this screen does not push the clients screen again.
	 */
	boolean preferredDriverVisited = false;

	UIView notificationView;
	UIView currentBookingContainer;
	UIView passengerConnectContainer;

	/**
	 * Recomputed by updateCurrentBookingStatus and read by handlePaxConnectPressed.
	 */
	boolean passengerConnectEnabled = false;

	@Override
	public void viewDidLoad() {
	    // Two screen views go out on each load, "MainMenu" here and "Home" further down, through
	    // the same default tracker.
	    Tracker t = AppDelegate.instance().getDefaultTracker();
	    t.setScreenName("MainMenu");
	    t.send(new HitBuilders.ScreenViewBuilder().build());

	    driverApi = DriverApiImpl.Companion.instance();

	    UIImageView logoView = UIImageView.init_with_image(UIImage.imageNamed("company-logo-title.png"));
	    logoView.tintColor(new UIColor(Color.parseColor("#F58200")));
	    logoView.frame(UIKitConstants.CGRectMake(0, 0, 88, 44));
	    navigationItem().setTitleView(logoView);

	    overlayView.hidden(true);
	    overlayView.backgroundColor(new UIColor(
	            1, 1, 1, 0.80));
		// The overlay covers the whole view except the top 64 points.
		view()._bindToLeft(overlayView, 0);
		view()._bindToRight(overlayView, 0);
		view()._bindToTop(overlayView, 64);
		view()._bindToBottom(overlayView, 0);

		fakeImageViewContainer = new UIView();
		fakeImageViewContainer.backgroundColor(UIColor.white());
		// A 32 corner radius on a box fixed at 64 by 64 makes the container a circle.
		fakeImageViewContainer.setUserDefinedAttribute("layer.cornerRadius", "32", null);
		fakeImageViewContainer.setupLayer();
		// With no second item, a multiplier of 1.0 and a constant of 64, this fixes the width at
		// 64; the height constraint below does the same.
		fakeImageWidthConstraint = NSLayoutConstraint.constraintWithItem(fakeImageViewContainer, NSLayoutAttribute.width, NSLayoutRelation.equal, null, null, 1.0, 64);
		fakeImageHeightConstraint = NSLayoutConstraint.constraintWithItem(fakeImageViewContainer, NSLayoutAttribute.height, NSLayoutRelation.equal, null, null, 1.0, 64);
		fakeImageViewContainer.addConstraint(fakeImageWidthConstraint);
		fakeImageViewContainer.addConstraint(fakeImageHeightConstraint);
		overlayView.addSubView(fakeImageViewContainer);

		fakeImageView = new UIImageView();
		fakeImageViewContainer._bindToLeft(fakeImageView, 0);
		fakeImageViewContainer._bindToTop(fakeImageView, 0);
		fakeImageViewContainer._bindToBottom(fakeImageView, 0);
		fakeImageViewContainer._bindToRight(fakeImageView, 0);
		fakeImageViewContainer.addSubView(fakeImageView);

		// Places the container 21 points from the overlay's left edge and 23 from its top.
		fakeImageLeftConstraint = NSLayoutConstraint.constraintWithItem(fakeImageViewContainer, NSLayoutAttribute.left, NSLayoutRelation.equal, overlayView, NSLayoutAttribute.left, 1.0, 21);
		fakeImageTopConstraint = NSLayoutConstraint.constraintWithItem(fakeImageViewContainer, NSLayoutAttribute.top, NSLayoutRelation.equal, overlayView, NSLayoutAttribute.top, 1.0, 23);
		overlayView.addConstraint(fakeImageLeftConstraint);
		overlayView.addConstraint(fakeImageTopConstraint);

		cancelBtn.hidden(true);
		choosePhotoBtn.hidden(true);
		takePhotoBtn.hidden(true);

		// Paints the booking tiles from AppDelegate state before any booking notification has
		// arrived.
		updateCurrentBookingStatus();

		// Without a configured help desk number, pick one based on the current location
		if (AppSettings.instance().helpDeskPhone() == null || AppSettings.instance().helpDeskPhone().length() == 0) {
			findCurrentLocation();
		}

	    mTracker = AppDelegate.instance().getDefaultTracker();

	    mTracker.setScreenName("Home");
	    mTracker.send(new HitBuilders.ScreenViewBuilder().build());


		// Reaches the menu tile by fixed child indexes: the root's third subview, its third child,
		// then that view's second child, whose first child must be a UILabel and whose second
		// child must hold a UIImageView. Reordering the layout breaks these lookups or casts.
		UIView menuView = view().getSubViews().get(2);
		UIView subView = menuView.getSubViews().get(2);
		subView = subView.getSubViews().get(1);
		UILabel label = (UILabel)(subView.getSubViews().get(0));

		UIView imgContainer = subView.getSubViews().get(1);
		UIImageView image = (UIImageView)(imgContainer.getSubViews().get(0));

		// The label and icon set here match the segue handleMyClientsBtnPressed picks from the
		// same flag.
		if (DriverApiImpl.Companion.instance().isChastelEnabled()) {
			label.text("  My Clients");
			image.image(UIImage.imageNamed("icon-myclients.png", false) );
		}
		else {
			label.text("  News");
			image.image(UIImage.imageNamed("news-icon.png", false) );
		}

		// Adds a small red-on-yellow banner at the top left when the app runs in test mode.
		if (AppSettings.instance().isTestMode()) {
			UILabel testLabel = new UILabel();
			testLabel.text("Test Mode");
			testLabel.backgroundColor(new UIColor(1,1,0,0.2));
			testLabel.textColor(UIColor.red());
			testLabel.frame(UIKitConstants.CGRectMake(0, 40, 80, 20));
			view().addSubView(testLabel);
		}
	}


	@Override
	public void performSegue_withIdentifier_sender(String identifier, NSObject sender) {
		if ("menuToMyClientsSegue".equals(identifier)) {
			goToMyClients();
			return;
		}
		super.performSegue_withIdentifier_sender(identifier, sender);
	}

	/**
	 * Starts by resetting the passenger tile to gray and disabled, then uses a do-while(false)
	 * block as a breakable block. Any missing booking, location or passenger coordinate breaks out
	 * and leaves it disabled. A distance of 1500 turns the tile green and enables it; 2500 leaves
	 * it gray. The current booking tile and notification view depend only on whether a booking
	 * exists.
	 */
	private void updateCurrentBookingStatus() {
		NSDictionary booking = AppDelegate.instance().activeBooking;
		CLLocation location = AppDelegate.instance().currentLocation;

		passengerConnectContainer.backgroundColor(UIColor.gray());
		passengerConnectEnabled = false;
		do {
			if (booking == null) {
				break;
			}
			if (location == null) {
				break;
			}
			if (booking.object_forKey("PassengerLatitude") == null || booking.object_forKey("PassengerLongitude") == null) {
				break;
			}
			// The casts need the coordinates to be stored as Double objects; other numeric types
			// fail here.
			double lat = (Double)booking.object_forKey("PassengerLatitude");
			double lon = (Double)booking.object_forKey("PassengerLongitude");
			CLLocationCoordinate2D passengerCoordinate = CLLocationCoordinate2D.CLLocationCoordinate2DMake(lat, lon);
			double dist = location.coordinate().distanceTo(passengerCoordinate);
			if (dist < 2000) {
				passengerConnectContainer.backgroundColor(new UIColor(Color.parseColor("#2ECC71")));
				passengerConnectEnabled = true;
			}
		} while (false);

		if (booking != null) {
			currentBookingContainer.backgroundColor(new UIColor(Color.parseColor("#1ABC9C")));
			notificationView.hidden(false);
		}
		else {
			currentBookingContainer.backgroundColor(UIColor.gray());
			notificationView.hidden(true);
		}
	}

    @Override
    public void viewDidUnload() {
		if (broker != null) {
			try {
				broker.stop();
			}
			catch (Exception exp) {

			}
		}
    }



	/**
	 * Non-null from findCurrentLocation until onLocationUpdate stops and clears it.
	 */
	LocationServiceBroker broker;
	protected void findCurrentLocation() {
		try {
			broker = new LocationServiceBroker(AndroidContext.activity(), this);
			broker.start(3000, true, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void viewWillAppear(boolean animated) {
		GlobalFunctions.print(getClass().getSimpleName() + "::viewWillAppear");
        NotificationCenter.Default().addObserver(this, selector("handleApiSuccess(_:)"), DriverApi.Companion.getDOWNLOAD_SELFIE_SUCCESS());
        
        NotificationCenter.Default().addObserver(this, selector("handleApiFailed(_:)"), DriverApi.Companion.getDOWNLOAD_SELFIE_FAILED());


        NotificationCenter.Default().addObserver(this, selector("handleDriverStatusSuccess(_:)"), DriverApi.Companion.getDRIVER_STATUS_SUCCESS());


		NotificationCenter.Default().addObserver(this, selector("handleDriverStatusFailed(_:)"), DriverApi.Companion.getDRIVER_STATUS_FAILED());
        
        NotificationCenter.Default().addObserver(this, selector("selfieUploadSuccess(_:)"), DriverApi.Companion.getSELFIE_UPLOAD_SUCCESS());
        
        NotificationCenter.Default().addObserver(this, selector("selfieUploadFailed(_:)"), DriverApi.Companion.getSELFIE_UPLOAD_FAILED());

        NotificationCenter.Default().addObserver(this, selector("handleGotActiveBooking(_:)"), DriverApi.Companion.getGOT_ACTIVE_BOOKING_NOTIFICATION());
        
        NotificationCenter.Default().addObserver(this, selector("handleLostActiveBooking(_:)"), DriverApi.Companion.getLOST_ACTIVE_BOOKING_NOTIFICATION());
        
    }
    
    @Override
    public void viewDidDisappear(boolean animated) {
		GlobalFunctions.print(getClass().getSimpleName() + "::viewDidDisappear");
        NotificationCenter.Default().removeObserver(this);
        stopTimer();
    }

	void moveToMyDetails() {
		performSegue_withIdentifier_sender("mainMenuToMyDetailsSegue", null);
	}

	@Override
	public void viewDidAppear(boolean animated) {
		if (showDetails) {
			showDetails = false;
			performSegue_withIdentifier_sender("mainMenuToMyDetailsSegue", null);
		}
		else {
			shown = true;

			// A cached avatar file skips the network. Without one, downloadSelfie runs in the
			// background, and its success notification reaches handleApiSuccess, which writes the
			// file for later appearances.
			Data data = Data.dataWithContentsOfFile(AppSettings.instance().avatarPath());
			if (data != null) {
				UIImage image = UIImage.imageWithData(data);
				imageView.image(image);
			}
			else {
				performSelectorInBackground(selector("downloadSelfie"));
			}
			// The status request runs in the background; its success notification fills the labels
			// and starts the poll.
			driverApi.performSelectorInBackground(selector("loadDriverStatus"));
			updateCurrentBookingStatus();

			// Opened through an app link or a notification carrying a booking: go straight to the clients screen
			if (!preferredDriverVisited) {
				preferredDriverVisited = true;
				String bookingId = null;
				Activity activity = AndroidContext.activity();
				Intent intent = activity.getIntent();
				// Looks first for the "APP_LINK_BOOKING_ID" extra, then for "bookingId" in the
				// extras bundle. Only whether a value exists matters; the ID itself is not passed
				// on.
				bookingId = intent.getStringExtra("APP_LINK_BOOKING_ID");
				Log.i("ZZZZZ", "APP_LINK_BOOKING_ID = " + bookingId);
				if (bookingId == null) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						bookingId = bundle.getString("bookingId");
						Log.i("ZZZZZ", "bookingId11 = " + bookingId);
					}
				}
				if (bookingId != null) {
					goToMyClients();
				}
			}
		}

	}

	/**
	 * Gives the new controller an empty root view before pushing it onto the navigation stack.
	 */
	void goToMyClients() {
	    UIViewController vc = new MyClientsViewController();
		vc.view(new UIView());
	    navigationController.pushViewController_animated(vc, true);
	}

	/**
	 * The null check stops repeated status successes from stacking timers; the timer calls
	 * timerRequest every 10 seconds until it is invalidated.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = NSTimer.scheduledTimerWithTimeInterval_target_selector_userInfo_repeats
				(10.0f, this, selector("timerRequest"), null, true);
		}
	}

	/**
	 * Clearing the field after invalidating lets a later status success schedule a fresh timer.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.invalidate();
			timer = null;
		}
	}

	/**
	 * Calls loadDriverStatus directly rather than through performSelectorInBackground as
	 * viewDidAppear does; the result comes back through the same notifications.
	 */
	void timerRequest() {
		GlobalFunctions.print("timerRequested");
		driverApi.loadDriverStatus();
	}
    
    /**
     * The notification object must be the image Data. It is shown first, then written atomically
     * to the avatar path that viewDidAppear reads.
     */
    void handleApiSuccess(Notification notification) {
        Data data = (Data)notification.object();
		UIImage image = UIImage.imageWithData(data);
		imageView.image(image);

		data.writeToFile_atomically(AppSettings.instance().avatarPath(),true);
    }
    
    /**
     * Expects an NSDictionary in which "CarNumber" and "Status" are present, because toString is
     * called on them without a check. An "AreaNumber" of "-1" or no area shows "Unavailable", and
     * "12" shows "12". A missing "Demand" also shows "Unavailable".
     */
    void handleDriverStatusSuccess(Notification notification) {
		GlobalFunctions.print("handleDriverStatusSuccess:" + this);

		// Only the first success in a visit starts polling; later ones find the timer already set.
		if (timer == null) {
			startTimer();
		}
		NSDictionary dic = (NSDictionary)notification.object();
		carNumberLabel.text(dic.object_forKey("CarNumber").toString());

		if (dic.object_forKey("AreaNumber") != null) {
			String areaNo = dic.object_forKey("AreaNumber").toString();
			if ("-1".equals(areaNo)) {
				areaNo = "Unavailable";
			}
			areaLabel.text(areaNo);
		}
		else {
			areaLabel.text("Unavailable");
		}

		statusLabel.text(dic.object_forKey("Status").toString());

		if (dic.object_forKey("Demand") != null) {
			demandLabel.text(dic.object_forKey("Demand").toString());
		}
		else {
			demandLabel.text("Unavailable");
		}

    }
    
    /**
     * Logs the "message" entry of the error's userInfo and leaves the labels and timer as they
     * are, so a failed first request does not start polling.
     */
    void handleDriverStatusFailed(Notification notification) {
		NSError error = (NSError)notification.object();
		NSDictionary info = error.userInfo();
		if (info != null) {
			GlobalFunctions.print("handleDriverStatusFailed: " + info.object_forKey("message"));
		}
		else {
			GlobalFunctions.print("handleDriverStatusFailed: null");
		}
    }

    void handleApiFailed(Notification notification) {

    }
    
    void loadDriverStatus() {
        driverApi.loadDriverStatus();
    }
    
    /**
     * Target of the background selector in viewDidAppear.
     */
    void downloadSelfie() {
        driverApi.downloadSelfie();
    }

    void handleMenuPressed(NSObject sender) {
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Button")
				.setAction("Touch")
				.setLabel("Menu")
				.build());

        // The analytics event has already been sent even when the press is then ignored.
        if (signingOut) {
            return;
        }
        if (!fakeAvatarShown) {
            AppDelegate.instance().getRevealViewController().rightRevealToggle();
        }
    }

	void handleHelpDeskBtnPressed(NSObject sender) {

		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Button")
				.setAction("Touch")
				.setLabel("Call Help Desk")
				.build());

		if (signingOut) {
			return;
		}

		// Ignore repeated presses within 3 seconds
		if (System.currentTimeMillis() - lastCallTime < 3000) {
			return;
		}

		lastCallTime = System.currentTimeMillis();

		if (AndroidContext.activity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// A configured number takes priority over the location-derived one and also overwrites
			// the helpDeskNumber field.
			if (AppSettings.instance().helpDeskPhone() != null && AppSettings.instance().helpDeskPhone().length() > 0) {
				helpDeskNumber = AppSettings.instance().helpDeskPhone();
			}
			callIntent.setData(Uri.parse("tel:" + helpDeskNumber));
			// Without CALL_PHONE permission this press only asks for it with request code 1 and
			// does not dial; the user has to press again once it is granted.
			if (ActivityCompat.checkSelfPermission(AndroidContext.activity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(AndroidContext.activity(),
						new String[]{Manifest.permission.CALL_PHONE},
						1);
			} else {
				AndroidContext.activity().startActivity(callIntent);
			}
		}
		else {
			new UIAlertView("Unable to Connect", "Your device cannot make phone calls", null, "OK", null).show();
		}
	}

    void handlePastTripsBtnPressed(NSObject sender) {
        if (signingOut) {
            return;
        }
            
        // Pushes past trips only when this screen has appeared and the reveal panel is closed;
        // otherwise it toggles the panel.
        if (shown && !AppDelegate.instance().getRevealViewController().isRightViewShown()) {
            shown = false;
            performSegue_withIdentifier_sender("menuToPastTripsSegue", null);
        }
		else {
            AppDelegate.instance().getRevealViewController().rightRevealToggle();
		}

    }

    void handleContactUsBtnPressed(NSObject sender) {

		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Button")
				.setAction("Touch")
				.setLabel("Public Toilets")
				.build());

        if (signingOut) {
            return;
        }
            
        // Follows the same shown and reveal-panel rule as handlePastTripsBtnPressed, leading to
        // the news screen.
        if (shown && !AppDelegate.instance().getRevealViewController().isRightViewShown()) {
            shown = false;
            performSegue_withIdentifier_sender("menuToNewsSegue", null);
        }
		else {
            AppDelegate.instance().getRevealViewController().rightRevealToggle();
		}

    }

	void handleMyClientsBtnPressed(NSObject sender) {

		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Button")
				.setAction("Touch")
				.setLabel("News")
				.build());

		if (signingOut) {
            return;
        }

        // The segue is chosen by the same flag that set this tile's label in viewDidLoad.
        if (shown && !AppDelegate.instance().getRevealViewController().isRightViewShown()) {
            shown = false;
            if (DriverApiImpl.Companion.instance().isChastelEnabled()) {
            	performSegue_withIdentifier_sender("menuToMyClientsSegue", null);
			}
			else {
				performSegue_withIdentifier_sender("menuToNewsSegue", null);
			}
        }
		else {
            AppDelegate.instance().getRevealViewController().rightRevealToggle();
		}

	}

	void handleFareEstimatorBtnPressed(NSObject sender) {

		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Button")
				.setAction("Touch")
				.setLabel("Fare Estimator")
				.build());

		if (signingOut) {
			return;
        }

		// Without fine location permission it only asks for it with request code 2. Unlike the
		// other menu handlers, it does nothing when the reveal panel is open.
		if (ActivityCompat.checkSelfPermission(
				AndroidContext.activity(), Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(
					AndroidContext.activity(),
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					2);
		}
		else {
			if (shown && !AppDelegate.instance().getRevealViewController().isRightViewShown()) {
				shown = false;
				performSegue_withIdentifier_sender("menuToFareEstimatorSegue", null);
			}
		}
	}

	void handlePaxConnectPressed(NSObject sender) {

		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Button")
				.setAction("Touch")
				.setLabel("Passenger Connect")
				.build());

		if (signingOut) {
			return;
		}

		// When disabled, the alert appears only if a booking exists; with no booking, the press
		// does nothing.
		if (!passengerConnectEnabled) {
			if  (AppDelegate.instance().activeBooking != null) {
				new UIAlertView("Please Check", "You can call your passenger only when you are close to them", null, "OK", null).show();
			}
			return;
		}

		NSDictionary activeBooking = AppDelegate.instance().activeBooking;
		if (activeBooking == null) {
			return;
		}

		if (AndroidContext.activity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			// The number dialled is the booking's "PaxConnectPhone" entry, converted to text.
			callIntent.setData(Uri.parse("tel:" + activeBooking.object_forKey("PaxConnectPhone")));
			if (ActivityCompat.checkSelfPermission(AndroidContext.activity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(AndroidContext.activity(),
						new String[]{Manifest.permission.CALL_PHONE},
						1);
			} else {
				AndroidContext.activity().startActivity(callIntent);
			}
		}
		else {
			new UIAlertView("Unable to Connect", "Your device cannot make phone calls", null, "OK", null).show();
		}
    }

    void handleCurrentBtnPressed(NSObject sender) {
		mTracker.send(new HitBuilders.EventBuilder()
				.setCategory("Button")
				.setAction("Touch")
				.setLabel("Current Booking")
				.build());

        if (signingOut) {
            return;
        }
        
        // Shows an alert when there is no active booking; otherwise opens the current booking
        // screen.
        if (AppDelegate.instance().activeBooking == null) {
			UIAlertView alertView = new UIAlertView("Please Check", "No current booking has been found", null, "OK", null);
			alertView.show();
        }
        else {
            performSegue_withIdentifier_sender("menuToCurrentBookingSegue", null);
        }
    }


    @Override
    protected void prepareForSegue(UIStoryboardSegue segue, NSObject sender) {
		UIViewController destinationVC = segue.getDestinationViewController();
		if (destinationVC instanceof CurrentBookingViewController) {
			((CurrentBookingViewController)destinationVC).mainMenu = this;
		}
    }
    
	/**
	 * Both booking handlers rebuild the tiles from AppDelegate state and ignore the notification's
	 * contents.
	 */
	void handleGotActiveBooking(Notification notification) {
        GlobalFunctions.print("handleGotActiveBooking: " + notification.object());
        updateCurrentBookingStatus();
    }
    
    void handleLostActiveBooking(Notification notification) {
        updateCurrentBookingStatus();
    }


	/**
	 * Tapping the avatar only shows an alert.
	 */
	void handleAvatarBtnPressed(NSObject sender) {
        Log.i("ZZZZ", "ZZZZ");

        new UIAlertView("Photo Update", "Profile photos can only be updated by your Partner Support Office. Please visit your nearest Support Hub to have your professional photo taken.", null, "OK" ,null).show();

    }
    
	void choosePhoto()  {
		GlobalFunctions.print("handleChoosePhotoBtnPressed");
	}
	
	void takePhoto() {

	}
	
	void handleTakePhotoBtnPressed(NSObject sender) {

	}

	void handleChoosePhotoBtnPressed(NSObject sender) {

	}

	@Override
	public void handleImageCropFinished(UIImage image) {

	}

	void handleCancelBtnPressed() {

	}
	
	
	void imagePickerController_didFinishPickingMediaWithInfo(UIImagePickerController picker, NSDictionary info) {

	}
    
	void selfieUploadFailed(Notification notification) {

    }
	
	void selfieUploadSuccess(Notification notification) {

    }

	void showOverlayView() {

	}
    
    private void hideFakeImageView(boolean uploadImage) {

	}

	/**
	 * Default help desk number. onLocationUpdate replaces it for postcodes below 3000, and a
	 * configured number replaces it when the help desk button is pressed.
	 */
	String helpDeskNumber = "0355501234";

	@Override
	public void onLocationUpdate(Location newLocation) {
		broker.stop();
		broker = null;
		getCityName(newLocation, new OnGeocoderFinishedListener() {
			@Override
			public void onFinished(List<Address> list) {
			// Postcodes below 3000 use the other help desk number
			if (list.size() > 0 && list.get(0).getPostalCode() != null) {
				try {
					int code = Integer.valueOf(list.get(0).getPostalCode());
					if (code < 3000)
						helpDeskNumber = "0255501234";
				} catch (NumberFormatException e) {
					// non-numeric postcode: keep the default number
				}
			}
		}

		});
	}

	@Override
	public void onError(LocationServiceErrorType type, String reason) {

	}

	/**
	 * Callback for getCityName. It is a non-static inner class, so each instance holds a reference
	 * to this MainMenu.
	 */
	public abstract class OnGeocoderFinishedListener {
		/**
		 * Called after a successful reverse geocoding attempt.
		 *
		 * @param results A list of results found.
		 */
		public abstract void onFinished(List<Address> results);
	}

	/**
	 * Reverse-geocodes in an AsyncTask with English locale and at most one result. An IOException
	 * leaves the result null, and onPostExecute then skips the callback. An empty list is still
	 * passed on, which is why onFinished checks its size. onPostExecute runs on the main thread,
	 * so helpDeskNumber is updated there.
	 */
	public void getCityName(final Location location, final OnGeocoderFinishedListener
			callback) {
		new AsyncTask<Void, Integer, List<Address>>() {
			@Override
			protected List<Address> doInBackground(Void... arg0) {
				Geocoder coder = new Geocoder(AndroidContext.activity(), Locale.ENGLISH);
				List<Address> results = null;
				try {
					results = coder.getFromLocation(
							location.getLatitude(), location.getLongitude(), 1);
				} catch (IOException e) {
					// results stay null on failure
				}
				return results;
			}

			@Override
			protected void onPostExecute(List<Address> results) {
				if (results != null && callback != null) {
					callback.onFinished(results);
				}
			}
		}.execute();
	}

	/**
	 * Called from outside this class; while true, the button handlers return early.
	 */
	public void setSigningOut(boolean signingOut) {
		this.signingOut = signingOut;
	}
}
