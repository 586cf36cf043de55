/*
 * Starts the app with nothing stored, waits for the sign-in screen and then saves a screenshot
 * plus the list of visible texts under target/start. Both are written before the assert, so they
 * are there to inspect even when "Sign In" is missing.
 */
package com.belvidex;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The start command: the app starts, shows the splash screen and, with no stored driver number, the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    @Test
    public void startsOnSignInScreen() throws Exception {
        MainActivity activity = AppRunner.start(null);
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        assertTrue(AppRunner.runUntil(() -> AppRunner.top() instanceof SignInViewController, 10000));
        AppRunner.run(1000);
        List<String> texts = AppRunner.texts(activity.getWindow().getDecorView());
        AppRunner.screenshot(activity, new File("target/start/screen.png"));
        // Each visible text is written as its own line.
        Files.write(new File("target/start/screen.txt").toPath(), texts);
        assertTrue(texts.toString(), texts.contains("Sign In"));
    }
}
