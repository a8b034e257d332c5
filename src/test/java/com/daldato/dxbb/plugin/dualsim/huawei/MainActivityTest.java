/*
 * Covers the two ways MainActivity ends once set up, chosen by whether the package manager knows
 * the dialer's DXbbActivity. Either it starts DXbbActivity with an enable_plugin extra holding its
 * own package name, or it starts nothing and shows a download dialog whose OK opens the dialer's
 * market page; it finishes either way.
 */
package com.daldato.dxbb.plugin.dualsim.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void withTheDialerHandsThePluginOverAndFinishes() {
        ComponentName dialer = new ComponentName("com.daldato.dxbb",
                "com.daldato.dxbb.DXbbActivity");
        // Registered before the activity is built, since the hand-off is already started during
        // setup.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(dialer);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(dialer, intent.getComponent());
        assertEquals(activity.getPackageName(), intent.getStringExtra("enable_plugin"));
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutTheDialerOffersTheDownloadAndFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.download_title), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.download_main_app), shadowOf(dialog).getMessage());
        assertEquals(activity.getString(R.string.ok),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the click run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The market details page for com.daldato.dxbb, the dialer's package named in the first
        // test.
        assertEquals(Uri.parse("market://details?id=com.daldato.dxbb"), intent.getData());
        assertTrue(activity.isFinishing());
    }
}
