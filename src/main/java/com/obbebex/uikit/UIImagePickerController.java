/*
 * Presents an image source and delivers the chosen picture to the delegate through
 * imagePickerController_didFinishPickingMediaWithInfo. presentViewController opens the system
 * gallery for photoLibrary and a custom full-screen camera screen for any other source type.
 * Camera shots and gallery picks both pass through doFixAndCrop. It scales the image to 1024
 * pixels wide and fixes front-camera orientation. It then either returns the image or, when
 * allowsEditing is set, hands a PNG copy to an external crop activity. Gallery and crop results
 * come back as NotificationCenter notifications; each launch registers a success and a cancel
 * observer, and whichever handler runs removes both.
 */
package com.obbebex.uikit;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.obbebex.foundation.AndroidContext;
import com.obbebex.foundation.AndroidPermissions;
import com.obbebex.foundation.Data;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSDictionary;
import com.obbebex.foundation.NSLayoutAttribute;
import com.obbebex.foundation.NSLayoutRelation;
import com.obbebex.foundation.NSMutableDictionary;
import com.obbebex.foundation.NSObject;
import com.obbebex.foundation.NSString;
import com.obbebex.foundation.Notification;
import com.obbebex.foundation.NotificationCenter;
import com.obbebex.foundation.Selector;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Declares external storage read and write permissions for this controller through the framework's
 * AndroidPermissions annotation.
 */
@AndroidPermissions(permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE})
public class UIImagePickerController extends UIViewController {

	// Gallery result names; the success notification's object must be the picked image Uri, which
	// handleImagePickerSuccess casts directly.
	public static final Notification.Name IMAGE_PICKER_SUCCESS = new Notification.Name("ImagePickerSuccess");
	public static final Notification.Name IMAGE_PICKER_CANCELLED = new Notification.Name("ImagePickerCancelled");

	// Crop result names; the success notification's object must be an NSString holding the cropped
	// image's URI, parsed in handleImageCropSuccess.
	public static final Notification.Name IMAGE_CROP_SUCCESS = new Notification.Name("ImageCropSuccess");
	public static final Notification.Name IMAGE_CROP_CANCELLED = new Notification.Name("ImageCropCancelled");

	// Chooses the screen presentViewController opens: photoLibrary shows the gallery, while
	// camera, savedPhotosAlbum and null all show the custom camera screen.
	public UIImagePickerControllerSourceType sourceType;
	// Receives a result only if it responds to
	// imagePickerController_didFinishPickingMediaWithInfo(_:_:); with a null delegate results are
	// dropped.
	public UIImagePickerControllerDelegate delegate;
	public boolean allowsEditing;
	// File path of the last photo taken on the camera screen, assigned in takePictureSuccess; Use
	// Photo decodes it and the non-editing result passes it as the original image path.
	String picturePath;

	public UIImagePickerControllerSourceType getSourceType() {
		return sourceType;
	}

	public void setSourceType(UIImagePickerControllerSourceType sourceType) {
		this.sourceType = sourceType;
	}

	public void setDelegate(UIImagePickerControllerDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * The default value is false. If set to true, the user is allowed to edit the selected image
	 */
	public boolean isAllowsEditing() {
		return allowsEditing;
	}

	public void setAllowsEditing(boolean allowsEditing) {
		this.allowsEditing = allowsEditing;
	}
	
	// Any value other than photoLibrary, including null, falls through to the camera screen.
	void presentViewController() {
		if (sourceType==UIImagePickerControllerSourceType.photoLibrary)
			showPhotoLibrary();
		else {
			showCamera();
		}
	}
	
	CameraPreview cameraPreview;
	UIButton retakeButton;
	UIButton useButton;
	UIButton cancelButton;
	// Read when the camera screen is built and again in doFixAndCrop, so set it through
	// cameraDevice(...) before presenting.
	UIImagePickerControllerCameraDevice cameraDevice = UIImagePickerControllerCameraDevice.Rear;
	
	// Builds the camera screen as an anonymous view controller, wires every button to that
	// controller and pushes it on the navigation stack.
	private void showCamera() {
		UIViewController vc = new UIViewController() {
			public void viewDidLoad() {
				// Registered while the screen is loaded so a finished capture switches the bar to
				// Retake and Use Photo; removed again in viewDidUnload.
				NotificationCenter.Default().addObserver(this, selector("takePictureSuccess(_:)"), TAKE_PICTURE_SUCCESS);
                AndroidContext.activity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			
			public void viewDidUnload() {
				NotificationCenter.Default().removeObserver(TAKE_PICTURE_SUCCESS, this);
				setNavigationBarHidden(false);
				cameraPreview.release();
                AndroidContext.activity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			
			public void viewWillDisappear(boolean animated) {
				cameraPreview.stopBackgroundThread();
			}
			
			// The preview's background thread starts here, before viewDidAppear opens the camera,
			// and is stopped in viewWillDisappear.
			public void viewWillAppear(boolean animated) {
				setNavigationBarHidden(true);
				
				cameraPreview.startBackgroundThread();
			}
			
			public void viewDidAppear(boolean animated) {
				cameraPreview.openCamera();
			}
			
			// Stops the preview first, then pops back to the previous controller.
			protected void handleCancelButton(NSObject sender) {
				cameraPreview.stop();
				navigationController().popViewController(true);
			}
			
			// Returns the preview to live mode and restores the initial bar, where only Cancel is
			// visible.
			protected void handleRetakeButton(NSObject sender) {
				cameraPreview.refresh();
				
				retakeButton.hidden(true);
				useButton.hidden(true);
				cancelButton.hidden(false);
			}
			
			// Decodes the saved capture at picturePath; passing isCamera true makes doFixAndCrop
			// pop this screen on the editing path.
			protected void handleUsePhotoButton(NSObject sender) {
				Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
				doFixAndCrop(bitmap, true);
			}
			
			protected void handlePictureButton(NSObject sender) {
				GlobalFunctions.print("handlePictureButton");
				cameraPreview.takePicture();
			}
			
			// Shows Retake and Use Photo in place of Cancel, and stores the captured file path
			// carried as the notification's NSString object.
			protected void takePictureSuccess(Notification not) {
				retakeButton.hidden(false);
				useButton.hidden(false);
				cancelButton.hidden(true);
				
				NSString path = (NSString) not.object();
				picturePath = path.toString();
			}
		};
		
		UIView view = new UIView();
		view.setRootView(true);
		view.backgroundColor(UIColor.black());
		
        // API 21 (Lollipop) and later get Camera2Preview, older versions Camera1Preview;
        // initCamera runs before the preview size is read for the constraints below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        	cameraPreview = new Camera2Preview();
        } else {
        	cameraPreview = new Camera1Preview();
        }
        cameraPreview.initCamera(cameraDevice);
		
		
		view.addConstraint(NSLayoutConstraint.constraintWithItem(cameraPreview, NSLayoutAttribute.width, NSLayoutRelation.equal, view, NSLayoutAttribute.width, 1, 0));
		// Height follows the preview's aspect ratio against the view width: a 1920 by 1080 preview
		// gives a height of about 1.78 times the width.
		view.addConstraint(NSLayoutConstraint.constraintWithItem(cameraPreview, NSLayoutAttribute.height, NSLayoutRelation.equal, view, NSLayoutAttribute.width, (float)cameraPreview.getPreviewWidth()/(float)cameraPreview.getPreviewHeight(), 0));
		// Centered vertically, then raised 30 points.
		view.addConstraint(NSLayoutConstraint.constraintWithItem(cameraPreview, NSLayoutAttribute.centerY, NSLayoutRelation.equal, view, NSLayoutAttribute.centerY, 1, -30));
		
		view.addSubView(cameraPreview);
		
		
		
		// Bottom bar: full width, 80 points tall, pinned to the bottom, black at half opacity.
		UIView bottomBar = new UIView();
		bottomBar.backgroundColor(new UIColor(0, 0, 0, 0.5));
		view.addSubView(bottomBar);
		
		view.addConstraint(NSLayoutConstraint.constraintWithItem(bottomBar, NSLayoutAttribute.left, NSLayoutRelation.equal, view, NSLayoutAttribute.left, 1, 0));
		view.addConstraint(NSLayoutConstraint.constraintWithItem(bottomBar, NSLayoutAttribute.right, NSLayoutRelation.equal, view, NSLayoutAttribute.right, 1, 0));
		view.addConstraint(NSLayoutConstraint.constraintWithItem(bottomBar, NSLayoutAttribute.height, NSLayoutRelation.equal, null, null, 1, 80));
		view.addConstraint(NSLayoutConstraint.constraintWithItem(bottomBar, NSLayoutAttribute.bottom, NSLayoutRelation.equal, view, NSLayoutAttribute.bottom, 1, 0));
		
		UIView captureRing = new UIView();
		bottomBar.addSubView(captureRing);
		captureRing.backgroundColor(UIColor.white());
		captureRing.frame(UIKitConstants.CGRectMake(0.0, 15.0, 50.0, 50.0));
		
		view.addConstraint(NSLayoutConstraint.constraintWithItem(captureRing, NSLayoutAttribute.centerX, NSLayoutRelation.equal,
				view, NSLayoutAttribute.centerX, 1, 0));
		// A corner radius of half the 50-point side turns the white square into a circle;
		// setupLayer applies the user-defined attribute.
		captureRing.setUserDefinedAttribute("layer.cornerRadius", "25", null);
		captureRing.setupLayer();
		
		// Cancel and Retake share the same frame at the bar's left edge; the retake and capture
		// handlers toggle them so only one is visible.
		cancelButton = new UIButton();
		cancelButton.frame(UIKitConstants.CGRectMake(0.0, 15.0, 80.0, 50.0));
		cancelButton.customizeButton(NSDictionary.dictionaryWithObjectsAndKeys("Cancel", "title", UIColor.white(), "titleColor"));
		bottomBar.addSubView(cancelButton);
		cancelButton.addTarget_action_for(vc, selector("handleCancelButton(_:)"), UIControlEvents.touchUpInside);
	
		retakeButton = new UIButton();
		retakeButton.hidden(true);
		retakeButton.frame(UIKitConstants.CGRectMake(0.0, 15.0, 80.0, 50.0));
		retakeButton.customizeButton(NSDictionary.dictionaryWithObjectsAndKeys("Retake", "title", UIColor.white(), "titleColor"));
		bottomBar.addSubView(retakeButton);
		retakeButton.addTarget_action_for(vc, selector("handleRetakeButton(_:)"), UIControlEvents.touchUpInside);
		
		useButton = new UIButton();
		useButton.hidden(true);
		useButton.frame(UIKitConstants.CGRectMake(0.0, 15.0, 80.0, 50.0));
		useButton.customizeButton(NSDictionary.dictionaryWithObjectsAndKeys("Use Photo", "title", UIColor.white(), "titleColor"));
		bottomBar.addSubView(useButton);
		// Use Photo is pinned to the bar's right edge with a fixed 80-point width.
		bottomBar._bindToRight(useButton, 0);
		useButton._widthConstraint(useButton, 80);
		useButton.addTarget_action_for(vc, selector("handleUsePhotoButton(_:)"), UIControlEvents.touchUpInside);
		
		// The untitled shutter button sits over the white ring, centered horizontally, and calls
		// takePicture.
		UIButton pictureButton = new UIButton();
		pictureButton.frame(UIKitConstants.CGRectMake(0.0, 5.0, 50.0, 50.0));
		bottomBar.addSubView(pictureButton);
		view.addConstraint(NSLayoutConstraint.constraintWithItem(pictureButton, NSLayoutAttribute.centerX, NSLayoutRelation.equal,
				view, NSLayoutAttribute.centerX, 1, 0));
		
		pictureButton.addTarget_action_for(vc, selector("handlePictureButton(_:)"), UIControlEvents.touchUpInside);
				
		vc.view(view);
		navigationController().pushViewController_animated(vc, true);
	}
	
	// Scales to 1024 pixels wide, mirrors front-camera shots, then either returns the image to the
	// delegate or starts cropping. isCamera tells whether the camera screen is on the stack and
	// must be popped on the editing path.
	void doFixAndCrop(Bitmap bitmap, boolean isCamera) {
		int limit = 1024;
		int newWidth = limit;
		// Integer arithmetic keeps the aspect ratio: a 4000 by 3000 bitmap becomes 1024 by 768
		// (3000 * 1024 / 4000); images narrower than 1024 are scaled up.
		int newHeight = bitmap.getHeight() * newWidth / bitmap.getWidth();
		
		bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		
		UIImage image;
		// Front-camera shots are rotated a quarter turn counterclockwise and then mirrored,
		// vertically on models whose name starts with Nexus 6 and horizontally elsewhere.
		if (cameraDevice == UIImagePickerControllerCameraDevice.Front) {
			Bitmap modifBitmap;
			Matrix matrix = new Matrix();
			matrix.postRotate(-90);
			modifBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			
			Matrix matrix1 = new Matrix();
			if (Build.MODEL.startsWith("Nexus 6"))
				matrix1.setScale(1, -1);
			else
				matrix1.setScale(-1, 1);
			
			modifBitmap = Bitmap.createBitmap(modifBitmap, 0, 0, modifBitmap.getWidth(), modifBitmap.getHeight(), matrix1, true);
			image = UIImage.fromDrawable(new BitmapDrawable(modifBitmap));
		} else 
			image = UIImage.fromDrawable(new BitmapDrawable(bitmap));
			
		// Editing path: the image is saved as images/photo.png in app-private storage and passed
		// to the crop activity through a FileProvider URI whose authority is the package name.
		if (allowsEditing) {
			try {
				Data data = UIKitConstants.UIImagePNGRepresentation(image);

				File path = new File(AndroidContext.activity().getFilesDir(), "images");
				
				path.mkdirs();
			    File pictureFile = new File(path, "photo.png");
			    data.writeToFile_atomically(pictureFile.getPath(), true);
			    
			    
				Uri picUri = FileProvider.getUriForFile(AndroidContext.activity(),
						AndroidContext.activity().getApplicationContext().getPackageName(), pictureFile);
				cropImage(picUri);
				// The finally block still runs after this return, so the camera screen is popped
				// whether cropping starts or fails.
				return;
			} 
			catch (Exception e) {
				e.printStackTrace();
				// Any failure while saving or launching the crop is reported as a picker
				// cancellation.
				NotificationCenter.Default().post_name_object(IMAGE_PICKER_CANCELLED, null);
			} finally {
				if (isCamera)
					navigationController().popViewController(true);
			}
		} else {
			// The dictionary holds the image and picturePath; the delegate is called only after
			// the dismiss completes.
			final NSDictionary dict = NSDictionary.dictionaryWithObjectsAndKeys(image, UIKitConstants.UIImagePickerControllerOriginalImage, picturePath, UIKitConstants.UIImagePickerControllerOriginalImagePath);
			dismiss_animated_completion(true, new Object(){
				protected void handle() {
					didFinishPickingMedia(dict);
				}
			});
		}
	}
	
	// Passes this controller and the info dictionary; nothing happens if the delegate is null or
	// lacks the selector.
	protected void didFinishPickingMedia(NSDictionary dict) {
		if (delegate!=null) {
			Selector sel = selector("imagePickerController_didFinishPickingMediaWithInfo(_:_:)");
			if (delegate.respondsToSelector(sel))
				delegate.performSelector_withObject_withObject(sel, UIImagePickerController.this, dict);

		}
	}
	
	// Launches an external crop activity for a square 640 by 640 PNG written to
	// images/cropped.png.
	private void cropImage(Uri contentUri) {
		Intent cropIntent = new Intent("com.android.camera.action.CROP");
		cropIntent.setDataAndType(contentUri, "image/*");
		cropIntent.putExtra("crop", "true");
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("outputX", 640);
		cropIntent.putExtra("outputY", 640);
		cropIntent.putExtra("scale", true);
		cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		
		// These flags cover only the data URI; the loop below also grants each matching app read
		// and write access to both the source and the output URI, since output travels as an
		// extra.
		cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		
		File path = new File(AndroidContext.activity().getFilesDir(), "images");
	    File pictureFile = new File(path, "cropped.png");
	    
	    Uri picUri = FileProvider.getUriForFile(AndroidContext.activity(),
				AndroidContext.activity().getApplicationContext().getPackageName(), pictureFile);
	    
	    
		
		List<ResolveInfo> resInfoList = AndroidContext.activity().getPackageManager().queryIntentActivities(cropIntent, PackageManager.MATCH_DEFAULT_ONLY); 

		for (ResolveInfo resolveInfo : resInfoList) {
		    String packageName = resolveInfo.activityInfo.packageName;
		    AndroidContext.activity().grantUriPermission(packageName, contentUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    AndroidContext.activity().grantUriPermission(packageName, picUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		
		cropIntent.putExtra("output", picUri);
		
		// Observers are added before the activity starts so the crop result notification is not
		// missed.
		NotificationCenter.Default().addObserver(this, selector("handleImageCropSuccess(_:)"), IMAGE_CROP_SUCCESS);
		NotificationCenter.Default().addObserver(this, selector("handleImageCropCancelled(_:)"), IMAGE_CROP_CANCELLED);
		
		AndroidContext.activity().startActivityForResult(cropIntent, UIKit.IMAGE_CROP_REQUEST_CODE);
	}

	// Opens the system gallery with ACTION_PICK on external images, asks for PNG output into
	// images/photo.png and grants that URI to every app that can handle the pick.
	private void showPhotoLibrary() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		
		
		File path = new File(AndroidContext.activity().getFilesDir(), "images");
		
		// Creates the images directory that holds photo.png and, later, cropped.png.
		path.mkdirs();
	    File pictureFile = new File(path, "photo.png");
	    
	    Uri picUri = FileProvider.getUriForFile(AndroidContext.activity(),
				AndroidContext.activity().getApplicationContext().getPackageName(), pictureFile);

		intent.putExtra("output", picUri);

		List<ResolveInfo> resInfoList = AndroidContext.activity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY); 

		for (ResolveInfo resolveInfo : resInfoList) {
		    String packageName = resolveInfo.activityInfo.packageName;
		    AndroidContext.activity().grantUriPermission(packageName, picUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		NotificationCenter.Default().addObserver(this, selector("handleImagePickerSuccess(_:)"), IMAGE_PICKER_SUCCESS);
		NotificationCenter.Default().addObserver(this, selector("handleImagePickerCancelled(_:)"), IMAGE_PICKER_CANCELLED);
		AndroidContext.activity().startActivityForResult(intent, UIKit.IMAGE_PICKER_REQUEST_CODE);
	}
	
	// Unregisters both gallery observers, loads the picked Uri as a bitmap and sends it through
	// doFixAndCrop with editing switched off, so gallery picks never reach the crop activity.
	// allowsEditing stays false afterwards. A load failure is only logged and the delegate is not
	// called.
	protected void handleImagePickerSuccess(Notification not) {
		NotificationCenter.Default().removeObserver(IMAGE_PICKER_SUCCESS, this);
		NotificationCenter.Default().removeObserver(IMAGE_PICKER_CANCELLED, this);
		Uri imageUri = (Uri) not.object();
		try {
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(AndroidContext.activity().getContentResolver(), imageUri);
			allowsEditing = false;
			doFixAndCrop(bitmap, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// Cancellation only unregisters; the delegate is not told.
	protected void handleImagePickerCancelled(Notification not) {
		NotificationCenter.Default().removeObserver(IMAGE_PICKER_SUCCESS, this);
		NotificationCenter.Default().removeObserver(IMAGE_PICKER_CANCELLED, this);
	}
	
	// Reads the cropped image from the URI string in the notification and hands it straight to the
	// delegate without dismissing; read or decode errors are only logged.
	protected void handleImageCropSuccess(Notification not) {
		NotificationCenter.Default().removeObserver(IMAGE_CROP_SUCCESS, this);
		NotificationCenter.Default().removeObserver(IMAGE_CROP_CANCELLED, this);
		
		Uri imageUri = Uri.parse(((NSString) not.object()).toString());
		try {
			InputStream inputStream = AndroidContext.activity().getContentResolver().openInputStream(imageUri);
			final byte[] imageBytes = Data.readInputStream(inputStream);
			final NSMutableDictionary dict = 
					NSDictionary.dictionaryWithObjectsAndKeys(UIImage.imageWithData(Data.bytes(imageBytes, imageBytes.length)), UIKitConstants.UIImagePickerControllerOriginalImage);
			
			if (delegate!=null) {
				Selector sel = selector("imagePickerController_didFinishPickingMediaWithInfo(_:_:)");
				if (delegate.respondsToSelector(sel))
					delegate.performSelector_withObject_withObject(sel, UIImagePickerController.this, dict);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Cancelling a crop only removes the two crop observers.
	protected void handleImageCropCancelled(Notification not) {
		NotificationCenter.Default().removeObserver(IMAGE_CROP_CANCELLED, this);
		NotificationCenter.Default().removeObserver(IMAGE_CROP_SUCCESS, this);
		
	}
	
	// The success notification's NSString object is the captured photo's file path.
	public static final Notification.Name TAKE_PICTURE_SUCCESS = new Notification.Name("TakePictureSuccess");
	public static final Notification.Name TAKE_PICTURE_CANCELLED = new Notification.Name("TakePictureFailed");

	// Selects the camera used for the preview and for the orientation fix; call it before
	// presentViewController.
	public void cameraDevice(UIImagePickerControllerCameraDevice cameraDevice) {
		this.cameraDevice = cameraDevice;
	}
}
