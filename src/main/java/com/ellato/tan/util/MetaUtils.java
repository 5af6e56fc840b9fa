/*
 * Holds the application context and reads the manifest's application meta-data, which is looked up
 * anew by key on each getter call.
 */
package com.ellato.tan.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the application's manifest meta-data, where the app keeps its SDK ids and settings.
 */
public class MetaUtils {
    private static final MetaUtils instance = new MetaUtils();
    private Context context;

    public static MetaUtils getInstance() {
        return instance;
    }

    /**
     * Must run before either getter, because both read through this context.
     */
    public void initContext(Context context) {
        this.context = context.getApplicationContext();
    }

    private Bundle metaData() {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package becomes an unchecked error for callers.
            throw new IllegalStateException(e);
        }
    }

    public int getMetaInt(String key) {
        return metaData().getInt(key);
    }

    public String getMetaString(String key) {
        return metaData().getString(key);
    }
}
