/*
 * Implements DualSimExtension for Huawei phones by choosing one per-model proxy from Build.MODEL
 * at construction and forwarding each call to it. When the model matches none of the three names,
 * no proxy exists and isCompatible returns false. setContext skips a null proxy, but the other
 * forwarding methods dereference it, so they expect isCompatible to be true.
 */
package com.daldato.dxbb.plugin.dualsim.huawei;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.daldato.dxbb.extension.DualSimExtension;

public class DualSimHuaweiPlugin implements DualSimExtension {

    private static final String PHONE_HUAWEI_C8826D = "HUAWEI C8826D";

    private static final String PHONE_HUAWEI_S8600 = "S8600";
    private static final String PHONE_HUAWEI_U8825D = "HUAWEI U8825D";

    private DualSimHuaWeiProxy mPhoneInfoProxy;

    public DualSimHuaweiPlugin() {
        // The comparisons are exact and case-sensitive, and the three names differ, so at most one
        // proxy is created.
        if (TextUtils.equals(PHONE_HUAWEI_C8826D, Build.MODEL)) {
            mPhoneInfoProxy = new DualSimHuaweiC8826DProxy();
        }
        if (TextUtils.equals(PHONE_HUAWEI_S8600, Build.MODEL)) {
            mPhoneInfoProxy = new DualSimHuaweiS8600Proxy();
        }
        if (TextUtils.equals(PHONE_HUAWEI_U8825D, Build.MODEL)) {
            mPhoneInfoProxy = new DualSimHuaweiU8825DProxy();
        }
    }

    @Override
    public void setContext(Context context) {
        if (mPhoneInfoProxy != null) {
            mPhoneInfoProxy.setContext(context);
        }
    }

    @Override
    public boolean isCompatible() {
        return mPhoneInfoProxy != null;
    }

    @Override
    public boolean isDualMode() {
        // Reports dual mode without consulting mPhoneInfoProxy, even when no proxy was chosen.
        return true;
    }

    @Override
    public String getName(boolean isPrimary) {
        return mPhoneInfoProxy.getName(isPrimary);
    }

    @Override
    public Drawable getDrawable(DrawableType type, boolean isPrimary) {
        return mPhoneInfoProxy.getDrawable(type, isPrimary);
    }

    @Override
    public boolean isSimReady(boolean isPrimary) {
        return mPhoneInfoProxy.isSimReady(isPrimary);
    }

    @Override
    public void loadCallLog() {
        mPhoneInfoProxy.loadCallLog();
    }

    @Override
    public Sim getSimForCallLog(long id) {
        return mPhoneInfoProxy.getSimForCallLog(id);
    }

    @Override
    public Sim getCallPref() {
        return mPhoneInfoProxy.getCallPref();
    }

    @Override
    public void call(String number) {
        mPhoneInfoProxy.call(number);
    }

    @Override
    public void call(String number, boolean isPrimary) {
        mPhoneInfoProxy.call(number, isPrimary);
    }

    @Override
    public void launchSettings() {
        // Forwards to the proxy method, which is named launchSetting rather than launchSettings.
        mPhoneInfoProxy.launchSetting();
    }

}
