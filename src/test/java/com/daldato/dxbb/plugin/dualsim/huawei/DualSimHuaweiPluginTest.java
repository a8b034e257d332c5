/*
 * Checks DualSimHuaweiPlugin on the three models in MODELS, always loading it as the dialer would:
 * set the Build model, create the plug-in, then hand it a bare Activity as context. Results are
 * read back through Robolectric: call and settings intents from that Activity's started-activity
 * queue, drawables by the resource they were created from, and call log SIMs from a provider that
 * answers every query with the same three rows. No Huawei or MediaTek firmware runs here, so
 * names, readiness and some call log lookups show their fallbacks.
 */
package com.daldato.dxbb.plugin.dualsim.huawei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DualSimHuaweiPluginTest {
    private static final String C8826D = "HUAWEI C8826D";
    private static final String S8600 = "S8600";
    private static final String U8825D = "HUAWEI U8825D";
    /**
     * The loops run over these three models; HUAWEI P6, not among them, reports itself
     * incompatible.
     */
    private static final String[] MODELS = {C8826D, S8600, U8825D};

    /**
     * Built anew before each test, so its queue of started intents starts empty.
     */
    private Activity mDialer;

    @Before
    public void setUp() {
        mDialer = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // the dialer's part: create the plug-in on the model, hand it the dialer's context
    private DualSimExtension load(String model) {
        // The model goes in before the plug-in is constructed or given its context, so either step
        // that reads it sees this model.
        ShadowBuild.setModel(model);
        DualSimExtension plugin = new DualSimHuaweiPlugin();
        plugin.setContext(mDialer);
        return plugin;
    }

    private Intent nextStarted() {
        // Removes and returns the oldest intent started through mDialer, or null when none is
        // left.
        return shadowOf(mDialer).getNextStartedActivity();
    }

    @Test
    public void modelPicksItsProxyAndItsSlotExtra() {
        // Each model puts the slot under its own extra key: C8826D uses
        // com.android.phone.extra.slot, S8600 Subscription and U8825D subscription, with 0 for
        // primary and 1 for secondary.
        load(C8826D).call("5550100", false);
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:5550100", intent.getDataString());
        assertEquals(1, intent.getIntExtra("com.android.phone.extra.slot", -1));

        load(S8600).call("5550100", true);
        assertEquals(0, nextStarted().getIntExtra("Subscription", -1));

        load(U8825D).call("5550100", false);
        assertEquals(1, nextStarted().getIntExtra("subscription", -1));

        assertTrue(load(U8825D).isCompatible());
        assertFalse(load("HUAWEI P6").isCompatible());
    }

    @Test
    public void callWithoutPreferenceNamesNoSlot() {
        DualSimExtension plugin = load(U8825D);
        // With no preference set, the call without a slot adds no extras at all, not even a slot
        // key.
        assertEquals(Sim.UNSPECIFIED, plugin.getCallPref());
        plugin.call("5550100");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:5550100", intent.getDataString());
        assertNull(intent.getExtras());
    }

    @Test
    public void namesFallBackToResourceStringsWithoutFirmware() {
        for (String model : new String[] {S8600, U8825D}) {
            DualSimExtension plugin = load(model);
            // Without firmware, S8600 and U8825D fall back to the plug-in's primary_name and
            // secondary_name strings, while C8826D gives null.
            assertEquals(mDialer.getString(R.string.primary_name), plugin.getName(true));
            assertEquals(mDialer.getString(R.string.secondary_name), plugin.getName(false));
        }
        assertNull(load(C8826D).getName(true));
    }

    @Test
    public void drawablesComeFromThePluginsOwnResources() {
        for (String model : MODELS) {
            DualSimExtension plugin = load(model);
            // Every DrawableType must resolve for both slots on every model; the two checks after
            // the loop pin exact resources.
            for (DrawableType type : DrawableType.values()) {
                assertNotNull(plugin.getDrawable(type, true));
                assertNotNull(plugin.getDrawable(type, false));
            }
            assertEquals(R.drawable.dual_sim_call_button_primary, shadowOf(
                    plugin.getDrawable(DrawableType.CALL_BUTTON, true)).getCreatedFromResId());
            assertEquals(R.drawable.dual_sim_list_icon_secondary, shadowOf(
                    plugin.getDrawable(DrawableType.CALL_LOG, false)).getCreatedFromResId());
        }
    }

    @Test
    public void simsAreNotReadyWithoutFirmware() {
        for (String model : MODELS) {
            DualSimExtension plugin = load(model);
            // With no firmware to report SIM state, both slots read as not ready on every model.
            assertFalse(plugin.isSimReady(true));
            assertFalse(plugin.isSimReady(false));
        }
    }

    // plays the phone's call log: calls 1, 2 and 3 with subscription 0, 1 (PHONE_TYPE_GSM) and 4
    public static class CallLogProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection,
                String[] selectionArgs, String sortOrder) {
            // Ignores uri, projection, selection and sort order: every query gets the same three
            // rows with columns _ID, subscription and simid.
            MatrixCursor cursor = new MatrixCursor(new String[] {
                    CallLog.Calls._ID, "subscription", "simid"});
            cursor.addRow(new Object[] {1L, 0, 1});
            cursor.addRow(new Object[] {2L, 1, 2});
            cursor.addRow(new Object[] {3L, 4, 3});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection,
                String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void callLogSimFollowsEachModelsColumn() {
        // Registered under CallLog.AUTHORITY before loadCallLog, so the plug-in's call log queries
        // reach CallLogProvider.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);

        DualSimExtension plugin = load(U8825D);
        plugin.loadCallLog();
        // U8825D maps subscription 0 to PRIMARY and 1 to SECONDARY; call 3, with subscription 4,
        // and the absent id 99 give UNSPECIFIED.
        assertEquals(Sim.PRIMARY, plugin.getSimForCallLog(1));
        assertEquals(Sim.SECONDARY, plugin.getSimForCallLog(2));
        assertEquals(Sim.UNSPECIFIED, plugin.getSimForCallLog(3));
        assertEquals(Sim.UNSPECIFIED, plugin.getSimForCallLog(99));

        plugin = load(S8600);
        plugin.loadCallLog();
        // The same rows give other answers on S8600: call 1 is UNSPECIFIED while calls 2 and 3 are
        // PRIMARY and SECONDARY, so this model reads the rows unlike U8825D.
        assertEquals(Sim.UNSPECIFIED, plugin.getSimForCallLog(1));
        assertEquals(Sim.PRIMARY, plugin.getSimForCallLog(2));
        assertEquals(Sim.SECONDARY, plugin.getSimForCallLog(3));

        // the sim id is mapped to a slot by the MediaTek firmware, absent here
        plugin = load(C8826D);
        plugin.loadCallLog();
        assertEquals(Sim.UNSPECIFIED, plugin.getSimForCallLog(1));
    }

    @Test
    public void settingsOpenTheSimManagerOnlyWhenInstalled() {
        DualSimExtension plugin = load(U8825D);
        plugin.launchSettings();
        // Nothing is registered yet, so no activity is started.
        assertNull(nextStarted());

        ComponentName manager = new ComponentName("com.huawei.android.dsdscardmanager",
                "com.huawei.android.dsdscardmanager.HWCardManagerActivity");
        // Once the Huawei card manager is installed, U8825D opens it.
        shadowOf(mDialer.getPackageManager()).addActivityIfNotPresent(manager);
        plugin.launchSettings();
        assertEquals(manager, nextStarted().getComponent());

        ComponentName settings = new ComponentName("com.android.settings",
                "com.android.settings.Settings$SimManagementActivity");
        shadowOf(mDialer.getPackageManager()).addActivityIfNotPresent(settings);
        // With both activities present, C8826D opens the system SIM management screen instead, so
        // which one opens depends on the model.
        load(C8826D).launchSettings();
        assertEquals(settings, nextStarted().getComponent());
    }
}
