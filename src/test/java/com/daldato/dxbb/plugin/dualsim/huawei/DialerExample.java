/*
 * Two Robolectric runs that print what they see. dialer() sets the device model, gives a bare
 * Activity to DualSimHuaweiPlugin as its context and makes each call the dialer would, reading
 * every started intent back off that Activity's shadow. launcher() builds MainActivity from the
 * app's own launch intent and prints either the intent it hands off to, or its dialog and what
 * that dialog's OK button starts. The system properties model, ids, number and dialer pick the
 * inputs, for example -Dmodel=S8600.
 */
package com.daldato.dxbb.plugin.dualsim.huawei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.daldato.dxbb.extension.DualSimExtension.DrawableType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

/**
 * Plays the parts that can't be had here, under Robolectric: the DXbb dialer driving the
 * plug-in ({@link #dialer()}), and Android's launcher starting MainActivity ({@link #launcher()}).
 * Started by name from the README; it prints what happens and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DialerExample {

    @Test
    public void dialer() {
        // Defaults to HUAWEI U8825D; a model the plug-in rejects, such as HUAWEI P6, ends the run
        // at the compatibility check.
        String model = System.getProperty("model", "HUAWEI U8825D");
        // Set before the plug-in is created and given its context, the same order
        // DualSimHuaweiPluginTest.load uses.
        ShadowBuild.setModel(model);
        Activity dialer = Robolectric.buildActivity(Activity.class).setup().get();
        DualSimHuaweiPlugin plugin = new DualSimHuaweiPlugin();
        plugin.setContext(dialer);
        System.out.println("model " + model + ", compatible " + plugin.isCompatible());
        if (!plugin.isCompatible()) {
            return;
        }
        for (boolean isPrimary : new boolean[] {true, false}) {
            System.out.println((isPrimary ? "primary" : "secondary") + ": name "
                    + plugin.getName(isPrimary) + ", ready " + plugin.isSimReady(isPrimary));
            for (DrawableType type : DrawableType.values()) {
                Drawable drawable = plugin.getDrawable(type, isPrimary);
                // Prints the entry name of the resource the drawable was created from, such as
                // dual_sim_call_button_primary for CALL_BUTTON on the primary slot.
                System.out.println("  " + type + ": " + dialer.getResources()
                        .getResourceEntryName(shadowOf(drawable).getCreatedFromResId()));
            }
        }
        // Must run before the lookups below; each id in the comma-separated ids property, default
        // 1,2, is parsed as a long.
        plugin.loadCallLog();
        for (String id : System.getProperty("ids", "1,2").split(",")) {
            System.out.println("call log " + id + ": "
                    + plugin.getSimForCallLog(Long.parseLong(id)));
        }
        String number = System.getProperty("number", "5550100");
        plugin.call(number, true);
        // getNextStartedActivity removes the oldest queued intent, so each print shows the intent
        // from the call just above it.
        System.out.println("call primary: " + shadowOf(dialer).getNextStartedActivity().toUri(0));
        plugin.call(number, false);
        System.out.println("call secondary: " + shadowOf(dialer).getNextStartedActivity().toUri(0));
        // Without a slot the plug-in follows getCallPref; when that is UNSPECIFIED the intent
        // carries no extras, as DualSimHuaweiPluginTest checks.
        plugin.call(number);
        System.out.println("call (pref " + plugin.getCallPref() + "): "
                + shadowOf(dialer).getNextStartedActivity().toUri(0));
        plugin.launchSettings();
        // Printed without toUri because no SIM settings activity is registered here; for U8825D
        // this prints null.
        System.out.println("settings: " + shadowOf(dialer).getNextStartedActivity());
    }

    @Test
    public void launcher() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // Passing -Ddialer=true registers DXbbActivity so MainActivity finds the dialer and hands
        // off; otherwise it shows the download dialog.
        if (Boolean.getBoolean("dialer")) {
            shadowOf(packageManager).addActivityIfNotPresent(
                    new ComponentName("com.daldato.dxbb", "com.daldato.dxbb.DXbbActivity"));
        }
        Intent launch = packageManager.getLaunchIntentForPackage(
                RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("launcher starts " + launch.getComponent().flattenToShortString());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Intent handOff = shadowOf(activity).getNextStartedActivity();
        if (handOff != null) {
            System.out.println("hand-off: " + handOff.toUri(0));
        } else {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / "
                    + shadowOf(dialog).getMessage() + " / ["
                    + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs what the click queued on the main looper, so the intent it starts is recorded
            // before being read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent download = shadowOf(activity).getNextStartedActivity();
            System.out.println("OK starts: " + download.getAction() + " " + download.getData());
        }
        System.out.println("finishing: " + activity.isFinishing());
    }
}
