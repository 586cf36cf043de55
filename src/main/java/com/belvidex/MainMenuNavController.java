/*
 * Wraps the main menu in a navigation stack where a back press that the superclass does not handle
 * asks the user to confirm signing out. The alert reports back through alertView_clickedButtonAt,
 * which either clears the stored sign-in values and leaves the menu stack, or tells the root
 * MainMenu that signing out was cancelled.
 */
package com.belvidex;

import com.obbebex.uikit.UIAlertView;
import com.obbebex.uikit.UIAlertViewDelegate;
import com.obbebex.uikit.UINavigationController;

public class MainMenuNavController extends UINavigationController implements UIAlertViewDelegate {
	
	@Override
	public void viewDidAppear(boolean animated) {
		// Clears the root menu's signing-out flag each time this controller appears; the
		// instanceof check skips this when the root is another type.
		if (rootViewController() instanceof MainMenu) {
			((MainMenu)rootViewController()).setSigningOut(false);
		}
	}
	
	@Override
	public void viewDidDisappear(boolean animated) {
		
	}
	
	@Override
	public void viewDidUnload() {
		
	}
	
	@Override
	public boolean onBackPressed() {
		// When the superclass does not consume the press, the confirmation alert is shown; either
		// way true is returned, so the press is always treated as handled.
		if (!super.onBackPressed()) {
			//show signing out dialog
			UIAlertView alertView = new UIAlertView("Confirm Sign Out", "Are you sure you would like to sign out?", this, "Cancel", "Sign Out", null);
			alertView.show();
		}
		return true;
	}
	
	@Override
	public void alertView_clickedButtonAt(UIAlertView alert, int buttonIndex) {
		// Index 1 is "Sign Out" and index 0 is "Cancel", matching the order of the button titles
		// passed to the alert.
		if (buttonIndex == 1) {
			//sign out
			AppSettings.instance().pin(null);
			AppSettings.instance().dc(null);
			//change login status of splash screen
			AppDelegate.instance().splashVC.loggedIn = false;
			// Pops from the navigation controller that encloses this controller's own container,
			// leaving the whole menu stack.
			navigationController().navigationController().popViewController(true);
		} else if (buttonIndex == 0) {
			//cancel signing out
			((MainMenu)rootViewController()).setSigningOut(false);
		}
	}
}
