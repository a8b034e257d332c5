// Stand-in for the DXbb dialer's dual SIM plug-in interface, which can't be had:
// the members that DualSimHuaweiPlugin overrides.
package com.daldato.dxbb.extension;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface DualSimExtension {

    public enum DrawableType {
        CALL_BUTTON, CALL_BUTTON_BG, CALL_BUTTON_BG_NORMAL, CALL_BUTTON_BG_PRESSED,
        CALL_BUTTON_BG_DISABLED, CALL_LOG, SIM
    }

    public enum Sim {
        PRIMARY, SECONDARY, UNSPECIFIED
    }

    public void setContext(Context context);

    public boolean isCompatible();

    public boolean isDualMode();

    public String getName(boolean isPrimary);

    public Drawable getDrawable(DrawableType type, boolean isPrimary);

    public boolean isSimReady(boolean isPrimary);

    public void loadCallLog();

    public Sim getSimForCallLog(long id);

    public Sim getCallPref();

    public void call(String number);

    public void call(String number, boolean isPrimary);

    public void launchSettings();
}
