package com.dravonia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.channelsdk.SplashActivity;
import com.unity3d.player.UnityPlayer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does and plays Unity's and the player's part from a command file:
 * mvn -q test -Dtest=Launcher -Dcommands=FILE -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** The application comes from the manifest; the launcher activity opens the game's activity through the alias. */
    static Activity startApp() throws Exception {
        UnityPlayer.sentMessages.clear();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent intent = shadowOf(splash).getNextStartedActivity();
        String target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.targetActivity;
        return Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), intent).setup().get();
    }

    /**
     * Runs each step: "click LABEL", "back", or else a command to ExecuteNativeFunction. Returns the
     * status the app exited with (the exit is trapped), or null while it runs on.
     */
    static Integer run(String... lines) throws Exception {
        final Integer[] status = {null};
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit " + code);
            }
        });
        try {
            for (String line : lines) {
                Activity activity = UnityPlayer.currentActivity;
                if (line.startsWith("click "))
                    click(line.substring("click ".length()));
                else if (line.equals("back"))
                    activity.onBackPressed();
                else
                    activity.getClass().getMethod("ExecuteNativeFunction", String.class).invoke(activity, line);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (SecurityException e) {
            if (status[0] == null)
                throw e;
        } finally {
            System.setSecurityManager(old);
        }
        return status[0];
    }

    /** Taps the view with that label in the newest dialog, else on the screen. */
    static void click(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), label) : null;
        if (view == null)
            view = find(UnityPlayer.currentActivity.getWindow().getDecorView(), label);
        if (view == null)
            throw new IllegalArgumentException("nothing to click labelled " + label);
        view.performClick();
    }

    static View find(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText()) && view.isShown())
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Test
    public void launch() throws Exception {
        startApp();
        String[] lines = Files.readAllLines(Paths.get(System.getProperty("commands"))).stream()
                .map(String::trim).filter(line -> !line.isEmpty()).toArray(String[]::new);
        Integer status = run(lines);
        if (status != null)
            System.out.println("The app exited with status " + status);
    }
}
