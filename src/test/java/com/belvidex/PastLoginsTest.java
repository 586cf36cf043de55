/*
 * Signs in, opens Past Logins from the side menu and checks each of four rows against the list
 * data: car number, then logon and logoff, each as a date and a time converted to Melbourne time
 * by PastTimesInMelbourneTest.melbourne. The rows keep the data's order, row i showing item i.
 */
package com.belvidex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import com.obbebex.foundation.NSDictionary;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Past logins from the side menu: car number, logon and logoff in Melbourne time, as the backend lists them. */
@RunWith(RobolectricTestRunner.class)
public class PastLoginsTest {
    @Test
    public void listsLogonsInMelbourneTime() throws Exception {
        AppRunner.start(null);
        AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000);
        assertTrue(AppRunner.signIn("1001", "1234"));
        AppRunner.tapText("Menu");
        assertTrue(AppRunner.runUntil(() -> AppDelegate.instance().getRevealViewController().isRightViewShown(), 5000));
        AppRunner.tapText("Past Logins");
        assertTrue(AppRunner.runUntil(() -> AppRunner.menuTop() instanceof PastLoginsViewController, 5000));
        PastLoginsViewController logins = (PastLoginsViewController) AppRunner.menuTop();
        ListView list = (ListView) logins.tableView.getWidget();
        // Exactly four rows must appear.
        assertTrue(AppRunner.runUntil(() -> list.getChildCount() == 4, 10000));
        // Expected car number of rows 0 to 3.
        String[] cars = {"MT1042", "MT1042", "MT0877", "MT1042"};
        for (int i = 0; i < 4; i++) {
            NSDictionary logon = (NSDictionary) logins.data.objectAtIndex(i);
            String on = (String) logon.object_forKey("LogonTime"), off = (String) logon.object_forKey("LogoffTime");
            // Each row's texts in order: car, Logon, date, time, Logoff, date, time.
            assertEquals(Arrays.asList(cars[i], "Logon", PastTimesInMelbourneTest.melbourne(on, "dd MMM yyyy"), PastTimesInMelbourneTest.melbourne(on, "hh:mm a"),
                    "Logoff", PastTimesInMelbourneTest.melbourne(off, "dd MMM yyyy"), PastTimesInMelbourneTest.melbourne(off, "hh:mm a")),
                    AppRunner.texts(list.getChildAt(i)));
        }
    }
}
