// Stand-in for the DXbb extension library's RemoteResources, which can't be had: it reads
// a plug-in's own resources, named "R.type.name", through the dialer's context.
package com.daldato.extension;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class RemoteResources {
    private Resources mResources;

    private String mPackageName;

    private RemoteResources(Resources resources, String packageName) {
        mResources = resources;
        mPackageName = packageName;
    }

    // the plug-in's package is the package of the object that asks
    public static RemoteResources create(Context context, Object plugin) {
        String packageName = plugin.getClass().getPackage().getName();
        try {
            Context pluginContext = context.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY);
            return new RemoteResources(pluginContext.getResources(), packageName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Drawable getDrawable(String name) {
        return mResources.getDrawable(getIdentifier(name), null);
    }

    public String getString(String name) {
        return mResources.getString(getIdentifier(name));
    }

    private int getIdentifier(String name) {
        String[] parts = name.split("\\.");
        return mResources.getIdentifier(parts[2], parts[1], mPackageName);
    }
}
