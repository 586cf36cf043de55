/*
 * With a driver number and PIN stored, the app is still on the splash screen after 1.5 s and then
 * reaches the main menu inside the reveal controller without any typed input.
 */
package com.belvidex;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoredSignInTest {
    @Test
    public void nextStartSignsInWithTheStoredDriverNumber() throws Exception {
        AppRunner.stored("dc", "1001");
        AppRunner.stored("pin", "1234");
        AppRunner.start(null);
        AppRunner.run(1500);
        assertTrue(AppRunner.top() instanceof SplashViewController);
        assertTrue(AppRunner.runUntil(() -> AppRunner.top() instanceof com.obbebex.revealmenu.RevealViewController
                && AppRunner.menuTop() instanceof MainMenu, 15000));
    }
}
