/*
 * Boots the app under Robolectric, finds its launcher activity the way the system would, builds it
 * through its full lifecycle, and checks that it shows the app name while the server still answers
 * ping.
 */
package com.zenvora.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The app's start: the stand-in server, the real Application, the launcher activity; it prints
 * what the launcher shows (the README's start command runs this class alone).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Test
    public void launcherStartsThroughTheApplication() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ChatApplication);
        // Limiting the launcher query to the app's own package keeps activities of other packages
        // out of the count.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        assertEquals(1, launchers.size());
        // The class comes from the manifest entry by name, so the test follows whichever activity
        // the manifest marks as launcher.
        Class<? extends Activity> cls = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity launcher = Robolectric.buildActivity(cls, main).setup().get();
        String shown = Screen.text(launcher);
        // Printing the screen text lets the start command show what a person would see.
        System.out.println("=== " + cls.getSimpleName() + " shows ===\n" + shown + "\n===");
        assertTrue(shown, shown.contains(launcher.getString(R.string.app_name)));
        assertEquals("pong", StandIn.call("/__standin/ping"));
    }
}
