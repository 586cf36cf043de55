/*
 * Signs in, opens My Details and checks that the form shows the driver's stored details, changes
 * the display name and languages and submits them, then signs out and in again to check that the
 * backend kept them. openMyDetails, shared with MyDetailsRefusalsTest, waits for the stored
 * avatar, the open side menu and the screen's avatar before it returns. The languages screen is a
 * ListView whose rows are reused as it scrolls, which the scroll-away-and-back step checks.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.belvidex.facade.impl.DriverApiImpl;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My Details: the form from the driver info, new display name and languages submitted, kept by the backend for the next sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MyDetailsTest {
    /** Opens My Details from the side menu once the avatar is stored. */
    static MyDetailsViewController openMyDetails() {
        // The avatar file must exist and be non-empty before the menu is used.
        assertTrue(AppRunner.runUntil(() -> new File(AppSettings.instance().avatarPath()).length() > 0, 10000));
        AppRunner.run(500);
        AppRunner.tapText("Menu");
        // The side menu counts as open once the reveal controller's right view is shown.
        assertTrue(AppRunner.runUntil(() -> AppDelegate.instance().getRevealViewController().isRightViewShown(), 5000));
        AppRunner.tapText("My Details");
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof MyDetailsViewController, 5000));
        MyDetailsViewController details = (MyDetailsViewController) AppRunner.menuTop();
        // Waits for the screen's avatar flag to turn true.
        assertTrue(AppRunner.runUntil(() -> details.avatar, 5000));
        return details;
    }

    static ListView listIn(View view) {
        // Depth-first; returns the first ListView found, or null.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void changesDisplayNameAndLanguages() throws Exception {
        AppRunner.start(null);
        AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000);
        assertTrue(AppRunner.signIn("1001", "1234"));
        MyDetailsViewController details = openMyDetails();
        List<String> form = AppRunner.texts(details.view().getWidget());
        // Languages show as one text, one per line.
        assertTrue(form.toString(), form.containsAll(Arrays.asList("Sam", "Taylor", "sam.taylor@drivers.example", "0400555101",
                "VD0145521", "DC10012", "51824753556", "14", "Rathdowne Street", "Carlton", "3053", "VIC", "SAMT42", "English\nGreek")));

        AppRunner.type(details.preferredNameText, "Sammy");
        AppRunner.tapText("Edit");
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof LanguagesViewController, 5000));
        AppRunner.run(500);
        List<String> list = AppRunner.texts(AppRunner.menuTop().view().getWidget());
        // Each language's tick box is the text right after its name: ☐ unticked, ☑ ticked.
        assertEquals("☐", list.get(list.indexOf("Arabic") + 1));
        assertEquals("☑", list.get(list.indexOf("Greek") + 1));
        AppRunner.tapText("Arabic");
        // The tick stays when the row is scrolled away and back.
        ListView rows = listIn(AppRunner.menuTop().view().getWidget());
        // Selecting row 38 scrolls the Arabic row out of view so its view is reused; selecting 0
        // brings it back.
        rows.setSelection(38);
        AppRunner.run(500);
        rows.setSelection(0);
        AppRunner.run(500);
        list = AppRunner.texts(rows);
        assertEquals("☑", list.get(list.indexOf("Arabic") + 1));
        AppRunner.tapText("German");
        AppRunner.tapText("Done");
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() == details, 5000));
        // Added languages follow the existing ones in the order they were tapped.
        assertEquals("English\nGreek\nArabic\nGerman", details.languagesText.text());

        AppRunner.tapText("Submit");
        assertTrue(AppRunner.runUntil(() -> AppRunner.alertTexts().contains("Your details have been updated successfully"), 10000));
        // The app's driver info holds the new name once the backend confirms.
        assertEquals("Sammy", DriverApiImpl.Companion.instance().getDriverInfo().object_forKey("DisplayName"));
        AppRunner.tapText("OK");
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof MainMenu, 5000));

        // The backend keeps them: after signing out and in again the form shows them.
        AppRunner.run(500);
        AppRunner.tapText("Menu");
        assertTrue(AppRunner.runUntil(() -> AppDelegate.instance().getRevealViewController().isRightViewShown(), 5000));
        AppRunner.tapText("Sign Out");
        assertTrue(AppRunner.runUntil(() -> AppRunner.alertTexts().contains("Confirm Sign Out"), 5000));
        // The second tap is the confirm button in the "Confirm Sign Out" alert.
        AppRunner.tapText("Sign Out");
        assertTrue(AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000));
        // The old menu controller is kept so the wait below can tell the new session's menu from
        // the old one.
        Object oldMenu = AppDelegate.instance().getMainMenuNavViewController();
        AppRunner.signIn("1001", "1234");
        assertTrue(AppRunner.runUntil(() -> AppDelegate.instance().getMainMenuNavViewController() != oldMenu
                && AppRunner.menuTop() instanceof MainMenu, 15000));
        MyDetailsViewController again = openMyDetails();
        assertEquals("Sammy", again.preferredNameText.text());
        assertEquals("English\nGreek\nArabic\nGerman", again.languagesText.text());
        // A field that was not edited keeps its value.
        assertEquals("Sam", again.firstNameText.text());
    }
}
