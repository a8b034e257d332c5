/*
 * Supplies dual-SIM behaviour for one handset family. Card names and SIM presence come from hidden
 * TelephonyManager methods reached by reflection. Drawables and fallback names come from remote
 * resources looked up by name. Calls go out as ACTION_CALL intents, with an optional slot extra.
 * Call-log SIM attribution depends on call order: loadCallLog must run first to fill a map from
 * call id to stored subscription value, which getSimForCallLog then reads; until then every call
 * id resolves to UNSPECIFIED. Throughout, slot 0 is the primary card and slot 1 the secondary.
 */
package com.daldato.dxbb.plugin.dualsim.huawei;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;

import com.daldato.dxbb.extension.DualSimExtension;

import java.lang.reflect.Method;
import java.util.HashMap;

public class DualSimHuaweiS8600Proxy extends DualSimHuaWeiProxy {
    private static String TAG = "DualSimHuaweiS8600Plugin";
    /**
     * Only the row id and the extra "subscription" column are read; the query has no selection or
     * sort, so every call-log row is scanned.
     */
    private static final String[] CALL_LOG_PROJECTION = new String[] { 
        CallLog.Calls._ID, "subscription", 
    };
    
    /**
     * Maps call-log row id to its stored subscription value; loadCallLog replaces the whole map
     * instead of mutating it, so a reader gets either the previous map or the newly built one.
     */
    private HashMap<Long, Integer> mCallLogExtMap = new HashMap<Long, Integer>();
    
    // Huawei S8600
    private static class HuaweiS8600TelephonyManagerProxy {
        /**
         * Returns the operator name for the slot, or "" if the class or either method cannot be
         * found or the invocation throws; a null from the hidden method is returned as null, which
         * getName treats as empty.
         */
        public static String getCardName(Context context, int slotId) {
            String name = "";
            try {
                Class c =  Class.forName("android.telephony.TelephonyManager");
                Method getDefault = c.getMethod("getDefault");
                // getDefault is static, so the receiver passed to invoke is ignored; the instance
                // it returns is the one the slot-taking method is then invoked on.
                Object hwTelephonyManager = getDefault.invoke(c);
                Method getNetworkOperatorName = c.getMethod("getNetworkOperatorName",int.class);
                name = (String)getNetworkOperatorName.invoke(hwTelephonyManager, slotId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return name ;
        }
        /**
         * Returns whether the slot holds a card, defaulting to false on any reflection failure; a
         * null Boolean result throws while unboxing, is caught, and also leaves false.
         */
        public static boolean getCardState(int slotId) {
            boolean getCardState = false;
            try {
                Class c =  Class.forName("android.telephony.TelephonyManager");
                Method getDefault = c.getMethod("getDefault");
                Object hwTelephonyManager = getDefault.invoke(c);
                Method hasIccCard = c.getMethod("hasIccCard",int.class);
                getCardState = (Boolean)hasIccCard.invoke(hwTelephonyManager, slotId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return getCardState ;
        }
    }

    @Override
    public String getName(boolean isPrimary) {
        int slotId;
        if (isPrimary) {
            slotId = 0;
        } else {
            slotId = 1;
        }
        String name = HuaweiS8600TelephonyManagerProxy.getCardName(mContext, slotId);
        // Falls back to the bundled name when the hidden method gave nothing, null, or the literal
        // text "null".
        if(TextUtils.isEmpty(name) || "null".equals(name)){
            name = mRemoteResources.getString(isPrimary ? "R.string.primary_name" : "R.string.secondary_name");
        }
        return name;
    }
    
    @Override
    public Drawable getDrawable(DualSimExtension.DrawableType type, boolean isPrimary) {
        String resName = null;
        // Each drawable type maps to a primary or secondary resource name; the disabled background
        // is the one type shared by both cards.
        switch (type) {
            case CALL_BUTTON:
                resName = isPrimary ? "R.drawable.dual_sim_call_button_primary"
                        : "R.drawable.dual_sim_call_button_secondary";
                break;
            case CALL_BUTTON_BG:
                resName = isPrimary ? "R.drawable.dual_sim_call_button_bg_primary"
                        : "R.drawable.dual_sim_call_button_bg_secondary";
                break;
            case CALL_BUTTON_BG_NORMAL:
                resName = isPrimary ? "R.drawable.dual_sim_call_button_bg_normal_primary"
                        : "R.drawable.dual_sim_call_button_bg_normal_secondary";
                break;
            case CALL_BUTTON_BG_PRESSED:
                resName = isPrimary ? "R.drawable.dual_sim_call_button_bg_pressed_primary"
                        : "R.drawable.dual_sim_call_button_bg_pressed_secondary";
                break;
            case CALL_BUTTON_BG_DISABLED:
                resName = "R.drawable.dual_sim_call_button_bg_disabled";
                break;
            case CALL_LOG:
                resName = isPrimary ? "R.drawable.dual_sim_list_icon_primary"
                        : "R.drawable.dual_sim_list_icon_secondary";
                break;
            case SIM:
                resName = isPrimary ? "R.drawable.dual_sim_primary"
                        : "R.drawable.dual_sim_secondary";
                break;
            default:
                break;
        }
        return mRemoteResources.getDrawable(resName);
    }
    
    @Override
    public boolean isSimReady(boolean isPrimary) {
        int slotId = isPrimary ? 0 : 1;
        return HuaweiS8600TelephonyManagerProxy.getCardState(slotId);
    }

    @Override
    public void loadCallLog() {
        // The new map is built off to the side and swapped in at the end, so the shared map is
        // never seen half filled; if reading throws part way, the error is logged and the rows
        // read so far still replace the previous map.
        HashMap<Long, Integer> callLogExtMap = new HashMap<Long, Integer>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(
                    CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION,
                    null, null, null);
            // moveToFirst returns false for an empty call log, so an empty map is published.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor
                            .getColumnIndex(CALL_LOG_PROJECTION[0]));
                    int phoneType = cursor.getInt(cursor
                            .getColumnIndex(CALL_LOG_PROJECTION[1]));
                    callLogExtMap.put(id, phoneType);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "error reading call log");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (callLogExtMap != null) {
            synchronized (mCallLogExtMap) {
                mCallLogExtMap = callLogExtMap;
            }
        }
    }
    
    private int getPrimaryPhoneType () {
        return android.telephony.TelephonyManager.PHONE_TYPE_GSM;
    }
    
    // subscription value stored in the call log for the secondary card
    private int getSecondaryPhoneType () {
        return 4;
    }

    @Override
    public DualSimExtension.Sim getSimForCallLog(long callId) {
        // An id not seen by the last loadCallLog gives null and falls through to UNSPECIFIED; the
        // Integer is unboxed in the comparisons below, so values, not references, are compared.
        Integer phoneTypeKey = mCallLogExtMap.get(callId);
        if (phoneTypeKey != null) {
            // For example, a row stored with subscription equal to PHONE_TYPE_GSM maps to PRIMARY;
            // any value other than the two known ones maps to UNSPECIFIED.
            if (phoneTypeKey == getPrimaryPhoneType()) {
                return DualSimExtension.Sim.PRIMARY;
            } else if (phoneTypeKey == getSecondaryPhoneType()) {
                return DualSimExtension.Sim.SECONDARY;
            }
        }
        return DualSimExtension.Sim.UNSPECIFIED;
    }

    /**
     * No calling preference is kept here, so call(String) in this class takes its default branch.
     */
    @Override
    public DualSimExtension.Sim getCallPref() {
        return DualSimExtension.Sim.UNSPECIFIED;
    }
    
    @Override
    public void call(String phoneNumber) {
        switch (getCallPref()) {
        case PRIMARY:
            call(phoneNumber, true);
            break;

        case SECONDARY:
            call(phoneNumber, false);
            break;

        default:
            // On this branch the intent carries no slot extra.
            Intent intent = getCallIntent(phoneNumber);
            mContext.startActivity(intent);
            break;
        }
    }
    
    private Intent getCallIntent(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // Uri.fromParts treats the number as the scheme-specific part and encodes it, so
        // characters such as '#' are escaped instead of starting a fragment.
        intent.setData(Uri.fromParts("tel", number, null));
        return intent;
    }

    @Override
    public void call(String phoneNumber, boolean isPrimary) {
        Intent intent = getCallIntent(phoneNumber);
        // Slot index 0 or 1 is sent under the extra key "Subscription".
        intent.putExtra("Subscription", isPrimary ? 0 : 1);
        mContext.startActivity(intent);
    }

    @Override
    public void launchSetting() {
        Intent intent = new Intent();
        intent.setClassName("com.huawei.android.dsdscardmanager", 
                "com.huawei.android.dsdscardmanager.HWCardManagerActivity");
        // The activity is started only when at least one activity resolves, which avoids
        // ActivityNotFoundException on devices without the card manager; otherwise the method does
        // nothing.
        if (mContext.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            mContext.startActivity(intent);
        }
    }
}
