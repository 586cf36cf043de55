/*
 * Shows the driver's stored profile in editable fields, checks edits and submits them, then reacts
 * to API results that arrive as notifications. viewDidLoad fills the fields from
 * driverApi.getDriverInfo(), registers six observers that viewWillUnload removes, and loads the
 * avatar on a background thread. Text edits and the language editor set the changed flag.
 * handleSubmitBtnPressed requires that flag, a display name and a loaded avatar, then shows a
 * progress alert kept in alertView and calls updateDetails. The result handlers dismiss that alert
 * and show the outcome, and the photo button only shows an information message.
 */
package com.belvidex;

import android.util.Log;

import com.belvidex.facade.DriverApi;
import com.belvidex.facade.impl.DriverApiImpl;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.Data;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSError;
import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;
import com.obbebex.foundation.NSMutableDictionary;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSRange;
import com.obbebex.foundation.NSString;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.uikit.CGRect;
import com.obbebex.uikit.CGSize;
import com.obbebex.uikit.NSLayoutConstraint;
import com.obbebex.uikit.UIActivityIndicatorView;
import com.obbebex.uikit.UIActivityIndicatorViewStyle;
import com.obbebex.uikit.UIAlertView;
import com.obbebex.uikit.UIAlertViewDelegate;
import com.obbebex.uikit.UIButton;
import com.obbebex.uikit.UIImage;
import com.obbebex.uikit.UIImagePickerController;
import com.obbebex.uikit.UIImagePickerControllerDelegate;
import com.obbebex.uikit.UIImageView;
import com.obbebex.uikit.UIScrollView;
import com.obbebex.uikit.UIStoryboardSegue;
import com.obbebex.uikit.UITextField;
import com.obbebex.uikit.UITextFieldDelegate;
import com.obbebex.uikit.UITextView;
import com.obbebex.uikit.UIView;
import com.obbebex.uikit.UIViewContentMode;
import com.obbebex.uikit.UIViewController;

public class MyDetailsViewController extends UIViewController implements UIImagePickerControllerDelegate, UITextFieldDelegate, LanguagesEditDelegate {
	/**
	 * Shared API instance, assigned in viewDidLoad and used both to read the stored driver info
	 * and to send updates.
	 */
	DriverApi driverApi;
	/**
	 * Progress alert created only in handleSubmitBtnPressed; the result handlers dismiss it, so
	 * they expect a submit to have run first.
	 */
	UIAlertView alertView;
	
	/**
	 * Set by any text-field edit or language edit and never reset in this class; submit refuses
	 * while it is false.
	 */
	boolean changed = false;
	/**
	 * Becomes true once an avatar image is shown or a selfie upload succeeds; submit refuses while
	 * it is false.
	 */
	boolean avatar = false;
	
	/**
	 * Analytics tracker kept for the field-touch and segue events sent later.
	 */
	Tracker mTracker;
	
	@Override
	public void viewDidLoad() {
		title("My Details");
		Tracker defaultTracker;
		defaultTracker = AppDelegate.instance().getDefaultTracker();
		defaultTracker.setScreenName("MyDetails");
		defaultTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
		// Must be assigned before the driver info is read below and before any handler uses it.
		driverApi = DriverApiImpl.Companion.instance();
		
		// The edit button stays hidden, so photos cannot be changed from this screen.
		avatarEditBtn.hidden(true);
		
		// The keys read here are sent back under the same names on submit, except the two licence
		// numbers and the referral code, which are shown but never sent.
		NSDictionary<?, ?> driverDic = driverApi.getDriverInfo();
		
		lastNameText.text((String)driverDic.object_forKey("Surname"));
		firstNameText.text((String)driverDic.object_forKey("FirstName"));
		phoneText.text((String)driverDic.object_forKey("Phone"));
		emailText.text((String)driverDic.object_forKey("Email"));
		driverLICText.text((String)driverDic.object_forKey("DriverLicNumber"));
		taxiLICText.text((String)driverDic.object_forKey("TaxiLicNumber"));
		
		abnText.text((String)driverDic.object_forKey("Abn"));
		numberText.text((String)driverDic.object_forKey("AddressNumber"));
		addressText.text((String)driverDic.object_forKey("AddressStreet"));
		postcodeText.text((String)driverDic.object_forKey("AddressPostcode"));
		stateText.text((String)driverDic.object_forKey("AddressState"));
		suburbText.text((String)driverDic.object_forKey("AddressSuburb"));
		
		preferredNameText.text((String)driverDic.object_forKey("DisplayName"));
		languagesText.text((String)driverDic.object_forKey("LanguageSpoken"));
		referralCode.text((String)driverDic.object_forKey("ReferralCode"));
		
		// Each selector names a handler method of this class; the observers stay registered until
		// viewWillUnload.
		NotificationCenter.Default().addObserver(this, selector("handleApiSuccess(_:)"), DriverApi.Companion.getUPDATE_MY_DETAILS_SUCCESS());
		NotificationCenter.Default().addObserver(this, selector("handleApiFailed(_:)"), DriverApi.Companion.getUPDATE_MY_DETAILS_FAILED());
		
		NotificationCenter.Default().addObserver(this, selector("fetchMyDetailsSuccess(_:)"), DriverApi.Companion.getFETCH_MY_DETAILS_SUCCESS());
		NotificationCenter.Default().addObserver(this, selector("fetchMyDetailsFailed(_:)"), DriverApi.Companion.getFETCH_MY_DETAILS_FAILED());
		
		NotificationCenter.Default().addObserver(this, selector("selfieUploadSuccess(_:)"), DriverApi.Companion.getSELFIE_UPLOAD_SUCCESS());
		NotificationCenter.Default().addObserver(this, selector("selfieUploadFailed(_:)"), DriverApi.Companion.getSELFIE_UPLOAD_FAILED());
		
		// Avatar loading reads a file, so it runs off the main thread; see showAvatar.
		performSelectorInBackground(selector("showAvatar"));
		
		mTracker = AppDelegate.instance().getDefaultTracker();
		
		mTracker.setScreenName("My Details");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
	}
	
	void showAvatar() {
		String imagePath = AppSettings.instance().avatarPath();
		// Runs in the background from viewDidLoad; the image view and the avatar flag are set on
		// the main thread. A missing or empty file leaves the avatar flag false, which blocks
		// submission.
		final Data avatarData = Data.dataWithContentsOfFile(imagePath);
		if (avatarData != null) {
			if (avatarData.length() > 0) {
				final UIImage image = UIImage.imageWithData(avatarData);
				AndroidContext.activity().runOnUiThread(() -> {
					imageView.setupLayer();
					imageView.setContentMode(UIViewContentMode.scaleAspectFit);
					imageView.image(image);
					avatar = true;
				});
			}
		}
	}
	
	/**
	 * Removes exactly the six notification names registered in viewDidLoad, so no handler fires
	 * after the view unloads.
	 */
	@Override
	public void viewWillUnload() {
		NotificationCenter.Default().removeObserver(DriverApi.Companion.getUPDATE_MY_DETAILS_SUCCESS(), this);
		NotificationCenter.Default().removeObserver(DriverApi.Companion.getUPDATE_MY_DETAILS_FAILED(), this);
		
		NotificationCenter.Default().removeObserver(DriverApi.Companion.getFETCH_MY_DETAILS_SUCCESS(), this);
		NotificationCenter.Default().removeObserver(DriverApi.Companion.getFETCH_MY_DETAILS_FAILED(), this);
		
		NotificationCenter.Default().removeObserver(DriverApi.Companion.getSELFIE_UPLOAD_SUCCESS(), this);
		NotificationCenter.Default().removeObserver(DriverApi.Companion.getSELFIE_UPLOAD_FAILED(), this);
	}
	
	@Override
	public void viewDidAppear(boolean animated) {
		// Sets a fixed 400 by 850 scrollable area on every appearance, which limits how far the
		// form can scroll.
		scrollView.contentSize(CGSize.CGSizeMake(400, 850));
	}
	
	UIScrollView scrollView;
	
	UITextField firstNameText;
	
	UITextField preferredNameText;
	
	UITextField lastNameText;
	
	UITextField emailText;
	
	UITextField phoneText;
	
	UITextField driverLICText;
	
	UITextField taxiLICText;
	
	UITextField abnText;
	
	UITextField numberText;
	
	UITextField addressText;
	
	UITextField postcodeText;
	
	UITextField suburbText;
	
	UITextField stateText;
	
	/**
	 * Holds one language per line; prepareForSegue splits it on newlines and languageEditDone
	 * replaces it.
	 */
	UITextView languagesText;
	
	UITextField referralCode;
	
	/**
	 * Resized in languageEditDone so the text view grows to fit the chosen languages.
	 */
	NSLayoutConstraint languagesTextHeightConstraint;
	
	/**
	 * Checks run in order (changed, display name, avatar), and the first one that fails shows its
	 * alert and stops; only when all pass is the request sent.
	 */
	void handleSubmitBtnPressed(NSObject sender) {
		GlobalFunctions.print("handleSubmitBtnPressed");
		
		if (!changed) {
			UIAlertView alertView =
			new UIAlertView("Please Check",
					"Please update your details before submitting", null, "OK", null);
			alertView.show();
			return;
		}
		
		// Only a zero length fails, so a display name of spaces passes.
		if (preferredNameText.text().length() == 0) {
			UIAlertView alertView =
					new UIAlertView("Please Check Your Details",
							"Please enter your display name", null, "OK", null);
			alertView.show();
			return;
		}
		
		if (!avatar) {
			UIAlertView alertView =
					new UIAlertView("Please Check Your Details",
							"Please upload your profile photo", null, "OK", null);
			alertView.show();
			return;
		}
		
		// Arguments alternate value then key; DriverId comes from the stored driver info and Dc
		// from app settings.
		NSMutableDictionary args = NSDictionary.dictionaryWithObjectsAndKeys(
			driverApi.getDriverInfo().object_forKey("DriverId"), "DriverId",
			AppSettings.instance().dc(), "Dc",
			lastNameText.text(), "Surname",
			firstNameText.text(), "FirstName",
			phoneText.text(), "Phone",
			emailText.text(), "Email",
			abnText.text(), "Abn",
			numberText.text(), "AddressNumber",
			addressText.text(), "AddressStreet",
			postcodeText.text(), "AddressPostcode",
			suburbText.text(), "AddressSuburb",
			stateText.text(), "AddressState",
			preferredNameText.text(), "DisplayName",
			languagesText.text(), "LanguageSpoken"
		);
		
		// The blank message leaves room for the spinner; the alert is stored in the field so the
		// result handlers can dismiss it.
		alertView = new UIAlertView("Updating details...", " \n ", null, null, null);
		UIActivityIndicatorView indicatorView = UIActivityIndicatorView.activityIndicatorStyle(UIActivityIndicatorViewStyle.whiteLarge);
		indicatorView.startAnimating();
		alertView.addSubView(indicatorView);
		// Centres the spinner horizontally, and the next constraint places it 10 points below the
		// alert's vertical centre.
		alertView.addConstraint(NSLayoutConstraint.constraintWithItem(indicatorView, NSLayoutAttribute.centerX, NSLayoutRelation.equal, alertView, NSLayoutAttribute.centerX, 1.0, 0.0));
		alertView.addConstraint(NSLayoutConstraint.constraintWithItem(indicatorView, NSLayoutAttribute.centerY, NSLayoutRelation.equal, alertView, NSLayoutAttribute.centerY, 1.0, 10.0));
		alertView.show();
		// Sent after the alert is shown; the result comes back as the update success or failure
		// notification handled below.
		driverApi.updateDetails(args);
	}
	
	UIImageView imageView;
	
	UIButton avatarEditBtn;
	
	/**
	 * Bottom constraint of the photo action sheet; handleCancelBtnPressed sets it to 146 and
	 * animates the change.
	 */
	NSLayoutConstraint actionSheetBottomConstraint;
	
	/**
	 * Shows an explanation that photos are updated in person; no picker is opened.
	 */
	void handleImageBtnPressed(NSObject sender) {
		Log.i("ZZZ", "ZZZ");
		UIAlertView alertView = new UIAlertView("Photo Update", "Profile photos can only be updated by your Partner Support Office. Please visit your nearest Support Hub to have your professional photo taken.", null, "OK", null);
		alertView.show();
	}
	
	void handleTakePhotoBtnPressed(NSObject sender) {
	}
	
	void handleChoosoPhotoBtnPressed(NSObject sender) {		
		Log.i("ZZZ", "ZZZ");
	}
	
	void processSelectPhoto() {
	}
	
	void handleCancelBtnPressed(NSObject sender) {
		// Changing the constant alone does not move the views; layoutIfNeeded inside the animation
		// block applies it over 0.2 seconds.
		actionSheetBottomConstraint.constant(146.0);
		// the animation block is invoked through its handle() method
		UIView.animate_withDuration_animations_completion(0.2, new Object() {
			public void handle() {
				view().layoutIfNeeded();
			}
		}, null);
	}
	
	/**
	 * Dismisses the progress alert without animation, stores the response as the new driver info
	 * so later loads show the saved values, then shows a success alert.
	 */
	void handleApiSuccess(Notification notification) {
		GlobalFunctions.print("handleApiSuccess");
		alertView.dismissWithClickedButtonIndex_animated(0, false);
		NSDictionary resp = (NSDictionary)notification.object();
		driverApi.setDriverInfo(resp);
		UIAlertView alertView = new UIAlertView("Success", "Your details have been updated successfully", new UIAlertViewDelegate() {
			@Override
			public void alertView_clickedButtonAt(UIAlertView alert, int buttonIndex) {
				// Any button of the success alert pops this screen.
				navigationController().popViewController(true);
			}
		}, "OK", null);
		alertView.show();
	}
	
	/**
	 * Dismisses the progress alert, then picks the message to show from the error's userInfo.
	 */
	void handleApiFailed(Notification notification) {
		GlobalFunctions.print("handleApiFailed");
		alertView.dismissWithClickedButtonIndex_animated(0, true);
		NSDictionary resp = ((NSError)notification.object()).userInfo();
		String errMsg;
		if (resp != null) {
			String msg = resp.object_forKey("message").toString();
			// A message containing the lowercase phrase, for example "Please check your internet
			// connection", is replaced by the generic retry text; any other message is shown
			// verbatim, and a missing userInfo also gives the generic text.
			if (msg.contains("your internet connection")) {
				errMsg = "There was an error while updating your details.\nPlease try again.";
			} else {
				errMsg = resp.object_forKey("message").toString();
			}
		} else {
			errMsg = "There was an error while updating your details.\nPlease try again.";
		}
		
		UIAlertView alertView = new UIAlertView("Please check", errMsg, null, "OK", null);
		alertView.show();
	}
	
	/**
	 * Shows the same success alert as an update, which pops the screen on any button; nothing is
	 * stored.
	 */
	void fetchMyDetailsSuccess(Notification notification) {
		alertView.dismissWithClickedButtonIndex_animated(0, true);
		
		UIAlertView alertView = new UIAlertView("Success", "Your details have been updated successfully", new UIAlertViewDelegate() {
			@Override
			public void alertView_clickedButtonAt(UIAlertView alert, int buttonIndex) {
				navigationController().popViewController(true);
			}
		}, "OK", null);
		alertView.show();
	}
	
	/**
	 * Title and message of the alert come straight from the "title" and "message" entries of the
	 * error's userInfo.
	 */
	void fetchMyDetailsFailed(Notification notification) {
		alertView.dismissWithClickedButtonIndex_animated(0, true);
		NSError err = (NSError)notification.object();
		NSDictionary errDic = err.userInfo();
		UIAlertView alertView = new UIAlertView((String)errDic.object_forKey("title"), (String)errDic.object_forKey("message"), null, "OK", null);
		alertView.show();
	}
	
	void selfieUploadSuccess(Notification notification) {
		UIAlertView alertView = new UIAlertView("Success", "Your photo has been uploaded", null, "OK", null);
		// The alert is shown after a 0.2 second delay instead of at once.
		alertView.perform_with_afterDelay(selector("show"), null, 0.2);
		// Lets a later submit pass the avatar check.
		avatar = true;
	}
	
	void selfieUploadFailed(Notification notification) {
		
	}

	/**
	 * Any proposed edit marks the form as changed, even one that leaves the text the same, and
	 * every edit is allowed.
	 */
	@Override
	public boolean shouldChangeTextInRange(UITextField textField, NSRange range, NSString string) {
		changed = true;
		return true;
	}

	@Override
	public boolean textFieldShouldReturn(UITextField textField) {
		return true;
	}
	
	/**
	 * Sends a Form/Touch analytics event labelled by which field was touched, comparing fields by
	 * identity; other fields send nothing, and editing is always allowed.
	 */
	@Override
	public boolean textFieldShouldBeginEditing(UITextField textField) {
		
		if (preferredNameText == textField) {
			mTracker.send(new HitBuilders.EventBuilder()
		    .setCategory("Form")
		    .setAction("Touch")
		    .setLabel("Diplay Name")

		    .build());
		}
		else if(firstNameText == textField)
		{
			mTracker.send(new HitBuilders.EventBuilder()
		    .setCategory("Form")
		    .setAction("Touch")
		    .setLabel("First Name")

		    .build());
		}
		else if(lastNameText == textField)
		{
			mTracker.send(new HitBuilders.EventBuilder()
		    .setCategory("Form")
		    .setAction("Touch")
		    .setLabel("Last Name")

		    .build());
		}
		else if(phoneText == textField)
		{
			mTracker.send(new HitBuilders.EventBuilder()
		    .setCategory("Form")
		    .setAction("Touch")
		    .setLabel("Phone Number")

		    .build());
		}
		else if(emailText == textField)
		{
			mTracker.send(new HitBuilders.EventBuilder()
		    .setCategory("Form")
		    .setAction("Touch")
		    .setLabel("Email")

		    .build());
		}
		else if(abnText == textField)
		{
			mTracker.send(new HitBuilders.EventBuilder()
		    .setCategory("Form")
		    .setAction("Touch")
		    .setLabel("Abn")

		    .build());
		}
		
		return true;
	}
	
	@Override
	protected void prepareForSegue(UIStoryboardSegue segue, NSObject sender) {
		// Only the languages segue is prepared; other segues pass through untouched.
		if (segue.getId().equals("MyDetailsToLanguageSegue")) {
			LanguagesViewController destVC = (LanguagesViewController)segue.getDestinationViewController();
			// Makes this controller the delegate so languageEditDone receives the edited list.
			destVC.delegate = this;
			// Passes the current text split on newlines, so "English\nGreek" becomes two entries.
			destVC.setLanguages(languagesText.text().split("\n"));
			
			mTracker.send(new HitBuilders.EventBuilder()
		    .setCategory("Menu")
		    .setAction("Touch")
		    .setLabel("Languages")

		    .build());
		}
	}
	
	@Override
	public void languageEditDone(String languageString) {
		changed = true;
		languagesText.text(languageString);
		CGRect lRect = languagesText.frame();
		// Measures at the current width with unbounded height, so the result is the height the
		// full text needs.
		CGSize size = languagesText.sizeThatFits(CGSize.CGSizeMake(lRect.width(), Float.MAX_VALUE));
		languagesTextHeightConstraint.constant(size.height());
	}
	
	 public static int REQUEST_CAMERA = 2;
	 public static int REQUEST_READ_EXTERNAL_STORAGE = 3;
	 
	 public void imagePickerController_didFinishPickingMediaWithInfo(UIImagePickerController imagePickerController, NSDictionary<NSObject,Object> info)
	 {
	 }
	 
	private void takePhoto() {
	}
	
	void selectPhoto() {
	}
}
