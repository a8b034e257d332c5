/*
 * Base for the per-model Huawei dual-SIM back ends. Subclasses supply SIM names, icons, readiness,
 * call-log SIM lookup and calling, while this class holds the shared Context and the
 * RemoteResources built from it.
 */
package com.daldato.dxbb.plugin.dualsim.huawei;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.extension.RemoteResources;

public abstract class DualSimHuaWeiProxy {
    protected RemoteResources mRemoteResources;

    protected Context mContext;

    /**
     * Both fields are set together here, and RemoteResources is created from the context and this
     * object, so setContext must run before any subclass method reads either field.
     */
    public void setContext(Context context) {
        this.mContext = context;
        mRemoteResources = RemoteResources.create(context, this);
    }

    public boolean isCompatible() {
        return true;
    }

    public boolean isDualMode() {
        return true;
    }

    public abstract String getName(boolean isPrimary);

    public abstract Drawable getDrawable(DualSimExtension.DrawableType type, boolean isPrimary);

    public abstract boolean isSimReady(boolean isPrimary);

    public abstract void loadCallLog();

    public abstract DualSimExtension.Sim getSimForCallLog(long id);

    public abstract void call(String number);

    public abstract void call(String number, boolean isPrimary);

    public abstract DualSimExtension.Sim getCallPref();

    public abstract void launchSetting();

}
