/*
 * Provides the dual-SIM back end for one Huawei model, reaching the phone's hidden SIM APIs
 * through reflection. SIM names and readiness come from a nested helper that looks up per-slot SIM
 * info objects and reads their public fields. loadCallLog caches each call-log row's sim id, so
 * that getSimForCallLog can later map it to slot 0 or 1 by comparing it with each slot's SIM id.
 * Calls are placed with ACTION_CALL intents, tagged with a slot extra when a SIM is chosen.
 * Reflection failures are printed and turned into null, false or -1 results.
 */
package com.daldato.dxbb.plugin.dualsim.huawei;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;

import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class DualSimHuaweiC8826DProxy extends DualSimHuaWeiProxy {
    private static String TAG = "DualSimHuaweiC8826DPlugin";

    /**
     * These are disjoint bit flags passed as the callMode of the private call overload, where each
     * one selects slot extra 0 or 1.
     */
    private static final int SLOT_ONE = 0x10000000;

    private static final int SLOT_TWO = 0x01000000;

    /**
     * These are the columns read by loadCallLog, both looked up by name: index 0 is the row id and
     * index 1 is the per-row sim id.
     */
    private static final String[] CALL_LOG_PROJECTION = {CallLog.Calls._ID,
            "simid"};

    /**
     * Maps call-log row id to sim id. loadCallLog replaces it as a whole, and it stays empty until
     * that first runs, so getSimForCallLog answers UNSPECIFIED before then.
     */
    private HashMap<Long, Integer> mCallLogExtMap = new HashMap<Long, Integer>();

    @Override
    public String getName(boolean isPrimary) {
        // Slot 0 is the primary SIM and slot 1 the secondary. The result is null when that slot's
        // SIM info can't be found or read.
        return HuaweiC8826DTelephonyManagerProxy.getCardName(mContext,
                isPrimary ? 0 : 1);
    }

    @Override
    public Drawable getDrawable(DrawableType type, boolean isPrimary) {
        String rName = null;

        // Each drawable type maps to a resource name string that RemoteResources resolves. The
        // disabled background uses one name for both SIMs, and a type with no case leaves rName
        // null.
        switch (type) {
            case CALL_BUTTON:
                rName = isPrimary ? "R.drawable.dual_sim_call_button_primary"
                        : "R.drawable.dual_sim_call_button_secondary";
                break;
            case CALL_BUTTON_BG:
                rName = isPrimary ? "R.drawable.dual_sim_call_button_bg_primary"
                        : "R.drawable.dual_sim_call_button_bg_secondary";
                break;
            case CALL_BUTTON_BG_NORMAL:
                rName = isPrimary ? "R.drawable.dual_sim_call_button_bg_normal_primary"
                        : "R.drawable.dual_sim_call_button_bg_normal_secondary";
                break;
            case CALL_BUTTON_BG_PRESSED:
                rName = isPrimary ? "R.drawable.dual_sim_call_button_bg_pressed_primary"
                        : "R.drawable.dual_sim_call_button_bg_pressed_secondary";
                break;
            case CALL_BUTTON_BG_DISABLED:
                rName = "R.drawable.dual_sim_call_button_bg_disabled";
                break;
            case CALL_LOG:
                rName = isPrimary ? "R.drawable.dual_sim_list_icon_primary"
                        : "R.drawable.dual_sim_list_icon_secondary";
                break;
            case SIM:
                rName = isPrimary ? "R.drawable.dual_sim_primary"
                        : "R.drawable.dual_sim_secondary";
                break;
            default:
                break;
        }

        return mRemoteResources.getDrawable(rName);
    }

    @Override
    public boolean isSimReady(boolean isPrimary) {
        // Returns true only when the helper's reflective state check passes; any reflection
        // failure gives false.
        return HuaweiC8826DTelephonyManagerProxy
                .isSimReady(isPrimary ? 0 : 1);
    }

    @Override
    public void loadCallLog() {
        // Rows are collected into a new map that is swapped into mCallLogExtMap only after the
        // cursor is finished, so a read during loading sees the previous full map and never a
        // half-filled one.
        HashMap<Long, Integer> extMap = new HashMap<Long, Integer>();
        Cursor cursor = null;

        try {
            // With no selection and no sort order, every call-log row is read.
            cursor = mContext.getContentResolver().query(
                    CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION, null,
                    null, null);

            if (null != cursor && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor
                            .getColumnIndex(CALL_LOG_PROJECTION[0]));
                    int simId = cursor.getInt(cursor
                            .getColumnIndex(CALL_LOG_PROJECTION[1]));

                    extMap.put(id, simId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // After an exception, the rows already gathered in extMap still replace the cache
            // below.
            Log.e(TAG, "error reading call log");
        } finally {
            // Closing in finally releases the cursor on both the normal path and the exception
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }

        if (null != extMap) {
            synchronized (mCallLogExtMap) {
                mCallLogExtMap = extMap;
            }
        }
    }

    @Override
    public Sim getSimForCallLog(long id) {
        // A row id not seen by the last loadCallLog gives null here and falls through to
        // UNSPECIFIED.
        Integer simIdInteger = mCallLogExtMap.get(id);

        if (null != simIdInteger) {
            int simId = simIdInteger.intValue();

            // The stored sim id is resolved to a slot on every call. For example, a row whose sim
            // id equals slot 1's mSimId returns SECONDARY, while -1 (no match, or a reflection
            // failure) returns UNSPECIFIED.
            int slotId = HuaweiC8826DTelephonyManagerProxy.getSlotIdBySimId(
                    mContext, simId);

            if (0 == slotId) {
                return Sim.PRIMARY;
            } else if (1 == slotId) {
                return Sim.SECONDARY;
            }
        }

        return Sim.UNSPECIFIED;
    }

    @Override
    public Sim getCallPref() {
        // No preference is read, so call(String) always takes its default branch.
        return Sim.UNSPECIFIED;
    }

    @Override
    public void call(String number) {
        switch (getCallPref()) {
            case PRIMARY:
                call(number, true);
                break;
            case SECONDARY:
                call(number, false);
                break;
            default:
                // This plain intent carries neither a slot extra nor FLAG_ACTIVITY_NEW_TASK,
                // unlike the slot-specific path.
                Intent intent = getCallIntent(number);
                mContext.startActivity(intent);
                break;
        }
    }

    private Intent getCallIntent(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.fromParts("tel", number, null));
        return intent;
    }

    @Override
    public void call(String number, boolean isPrimary) {
        // Primary maps to SLOT_ONE and secondary to SLOT_TWO. For example, call("123", false)
        // passes 0x01000000 and ends with slot extra 1.
        call(number, isPrimary ? SLOT_ONE : SLOT_TWO);
    }

    private void call(String number, int callMode) {
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
                number, null));

        // NEW_TASK is needed for startActivity when mContext is not an Activity.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The two flags are tested separately. If both bits were set, the second putExtra would
        // overwrite the first and leave slot 1.
        if ((callMode & SLOT_ONE) != 0) {
            callIntent.putExtra("com.android.phone.extra.slot", 0);
        }

        if ((callMode & SLOT_TWO) != 0) {
            callIntent.putExtra("com.android.phone.extra.slot", 1);
        }

        callIntent.putExtra("com.android.phone.CALL_ORIGIN",
                "com.android.contacts.activities.DialtactsActivity");

        mContext.startActivity(callIntent);
    }

    @Override
    public void launchSetting() {
        Intent intent = new Intent();
        // Targets an explicit component in the system settings package: its SIM management screen.
        intent.setClassName("com.android.settings",
                "com.android.settings.Settings$SimManagementActivity");

        // The activity is started only if something resolves the intent, so on a device without
        // that screen the method does nothing.
        if (mContext.getPackageManager()
                .queryIntentActivities(intent, 0).size() > 0) {
            mContext.startActivity(intent);
        }
    }

    /**
     * Static reflection helpers. Each public lookup catches every exception, prints it and returns
     * a fallback value instead of throwing.
     */
    private static class HuaweiC8826DTelephonyManagerProxy {
        public static String getCardName(Context context, int slotId) {

            String name = null;

            try {
                Object simInfo = getSimInfoBySlot(context, slotId);
                if (simInfo == null) {
                    return null;
                }

                // mDisplayName is read as a public field of whatever class getSIMInfoBySlot
                // returns.
                Field displayNameField = simInfo.getClass().getField(
                        "mDisplayName");
                name = (String) displayNameField.get(simInfo);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return name;

        }

        private static Object getSimInfoBySlot(Context context, int slot) {
            Object object = null;
            try {
                // The platform class is loaded by name through the system class loader, and its
                // nested SIMInfo class is then found by binary name.
                ClassLoader cl = ClassLoader.getSystemClassLoader();
                Class<?> telephonyClz = cl
                        .loadClass("android.provider.Telephony");
                Class<?>[] csArr = telephonyClz.getDeclaredClasses();
                Class<?> simInfoClz = null;
                // The loop scans every nested class and keeps the last one whose name matches. If
                // none matches, simInfoClz stays null and getMethod throws, and the catch turns
                // that into a null result.
                for (int i = 0; i < csArr.length; i++) {
                    if (csArr[i].getName()
                            .equals("android.provider.Telephony$SIMInfo")) {
                        simInfoClz = csArr[i];
                    }
                }

                Method getSIMInfoBySlotMethod = simInfoClz
                        .getMethod("getSIMInfoBySlot", Context.class, int.class);

                // getSIMInfoBySlot is looked up as a static method, so invoke ignores the receiver
                // argument.
                object = getSIMInfoBySlotMethod.invoke(simInfoClz, context,
                        slot);

            } catch (Exception e) {
                e.printStackTrace();
                object = null;
            }
            return object;
        }

        public static boolean isSimReady(int slotId) {
            try {
                int state = -1;
                ClassLoader cl = ClassLoader.getSystemClassLoader();
                Class<?> telephonyManagerClz = cl
                        .loadClass("com.mediatek.telephony.TelephonyManagerEx");
                Method getDefaultMethod = telephonyManagerClz
                        .getMethod("getDefault");
                // getDefault is invoked with a null receiver, and its result is the instance used
                // for the state query.
                Object teleManagerImp = getDefaultMethod.invoke(null);

                Method getCardStatusMethod = telephonyManagerClz.getMethod(
                        "getSimIndicatorStateGemini", int.class);
                // The result is cast to Integer and unboxed, so a null return throws; the catch
                // then turns that into false.
                state = (Integer) getCardStatusMethod.invoke(teleManagerImp,
                        slotId);

                return state == 5;

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        public static int getSlotIdBySimId(Context context, int simId) {
            try {
                // Slots are tried in order, 0 then 1. mSimId is read as a Long and compared with
                // the int sim id after widening, so simId 3 matches a slot whose mSimId is 3L.
                Object simInfo = getSimInfoBySlot(context, 0);
                if (simInfo != null) {
                    Field simIdField = simInfo.getClass()
                            .getField("mSimId");
                    long simIdInfo = (Long) simIdField.get(simInfo);
                    if (simIdInfo == simId) {
                        return 0;
                    }
                }
                simInfo = getSimInfoBySlot(context, 1);
                if (simInfo != null) {
                    Field simIdField = simInfo.getClass()
                            .getField("mSimId");
                    long simIdInfo = (Long) simIdField.get(simInfo);
                    if (simIdInfo == simId) {
                        return 1;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns -1 when neither slot matches, a slot has no SIM info, or reflection fails.
            return -1;
        }
    }
}
