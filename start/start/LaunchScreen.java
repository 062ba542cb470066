/*
 * The start command: starts the game server stand-in on 127.0.0.1, points the app's server setting
 * at it, starts the launcher activity from the manifest's launcher intent under Robolectric and
 * prints what its screen shows.
 */
package start;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import gameserver.GameServerStandIn;

/**
 * Running the launch method through RobolectricTestRunner gives it an Android environment built
 * from the app's manifest and resources.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreen {
    /**
     * Prints the server's address, game port and a fresh pairing code for use by hand, runs launch
     * as a JUnit test, prints each failure's trace and exits with 0 on success or 1 otherwise.
     */
    public static void main(String[] args) throws Exception {
        try (GameServerStandIn server = new GameServerStandIn()) {
            // The property must be set before the test runs so that the started activity talks to
            // this server.
            System.setProperty("gcclient.server", server.baseUrl());
            System.out.println("Game server stand-in: " + server.baseUrl() + ", sessions on port " + server.gamePort()
                    + ", pairing code " + server.issuePairingCode());
            Result result = JUnitCore.runClasses(LaunchScreen.class);
            result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
            System.exit(result.wasSuccessful() ? 0 : 1);
        }
    }

    @Test
    public void launch() throws Exception {
        // Limiting the query to the app's own package leaves only its launcher activities; the
        // first match is started, and get(0) throws if there is none.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launcher).setup().get();
        // A short wait followed by idling the main looper lets work posted during setup run before
        // the screen is printed.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        System.out.println("Started " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * Walks the view tree depth first, adding two spaces of indent per level, and prints each
     * view's class name, the quoted text of a TextView, or the last URL a WebView loaded.
     */
    private static void print(View view, String indent) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (view instanceof WebView) {
            text = " loading " + Shadows.shadowOf((WebView) view).getLastLoadedUrl();
        }
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
