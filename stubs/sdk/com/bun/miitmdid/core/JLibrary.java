/* Stand-in for the MIIT OAID SDK (com.bun.miitmdid), which no registry serves: only the members the app calls. */
package com.bun.miitmdid.core;

import android.content.Context;

public final class JLibrary {
    public static Context context;

    public static void InitEntry(Context context) {
        JLibrary.context = context;
    }
}
