/*
 * Shows the driver's phone number from DriverApi's driver info and asks the driver to confirm it.
 * Both answers replace the whole navigation stack with a new MainMenu. Only the No answer sets
 * MainMenu's showDetails flag.
 */
package com.belvidex;

import com.belvidex.facade.impl.DriverApiImpl;
import com.obbebex.foundation.GlobalFunctions;
import com.obbebex.foundation.NSMutableArray;
import com.obbebex.foundation.NSObject;
import com.obbebex.uikit.UILabel;
import com.obbebex.uikit.UIViewController;

public class PhoneConfirmViewController extends UIViewController {

    UILabel phoneText;

    @Override
    public void viewDidLoad() {
        String phone = (String) DriverApiImpl.Companion.instance().getDriverInfo().object_forKey("Phone");
        if (phone != null) {
            phoneText.text("Phone: " + phone);
        } else {
            // A missing Phone key shows a placeholder instead of the word null.
            phoneText.text("Phone: <empty>");
        }
    }

    /**
     * No passes true, so the MainMenu opens with showDetails set.
     */
    void handleNoBtnPressed(NSObject sender) {
        moveToMainMenu(true);
    }

    void handleYesBtnPressed(NSObject sender) {
        moveToMainMenu(false);
    }

    void moveToMainMenu(boolean showDetails) {
        NSMutableArray<UIViewController> vcArr = new NSMutableArray<>();
        long start = System.currentTimeMillis();
        MainMenu vc = (MainMenu) navigationController.storyboard().instantiateViewController_withIdentifier("MainMenu");
        long end = System.currentTimeMillis();
        GlobalFunctions.print(getClass().getSimpleName() + "::initialize MAINMENU: time = " + (end-start));
        if (showDetails) {
            vc.showDetails = true;
        }
        vcArr.addObject(vc);
        // Replacing the whole stack makes MainMenu the only controller, so there is no back step
        // to this screen.
        navigationController.setViewControllers_animated(vcArr, false);
        // Measured from the same start, so this time also includes creating the MainMenu.
        end = System.currentTimeMillis();
        GlobalFunctions.print(getClass().getSimpleName() + "::pop MAINMENU: time = " + (end-start));
    }

}
