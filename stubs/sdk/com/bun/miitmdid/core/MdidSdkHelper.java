/* Stand-in for the MIIT OAID SDK (com.bun.miitmdid), which no registry serves: only the members the app calls. */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.util.UUID;

/**
 * A device that supports OAID: it makes one random id when first asked and gives that same id
 * after. VAID and AAID are ids that this device does not give.
 */
public final class MdidSdkHelper {
    private static String oaid;

    /** Answers the listener at once and returns 0, no error. */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        synchronized (MdidSdkHelper.class) {
            if (oaid == null) {
                oaid = UUID.randomUUID().toString();
            }
        }
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }

            @Override
            public String getVAID() {
                return "";
            }

            @Override
            public String getAAID() {
                return "";
            }

            @Override
            public boolean isSupported() {
                return true;
            }
        });
        return 0;
    }
}
