/*
 * Starts the OAID SDK and forwards its answer to the caller's AppIdsUpdater: the three ids go
 * through OnIdsAvalid, and a non-zero init code goes through OnIdsFail.
 */
package com.ellato.tan.util;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/**
 * Asks the OAID SDK for the device ids and reports them, or the SDK's error code.
 */
public class MiitHelper {
    private static final MiitHelper instance = new MiitHelper();

    public interface AppIdsUpdater {
        void OnIdsAvalid(boolean isSupport, String oaid, String vaid, String aaid);

        void OnIdsFail(int code);
    }

    public static MiitHelper getInstance() {
        return instance;
    }

    public void getDeviceIds(Context context, final AppIdsUpdater updater) {
        // The listener passes isSupport and the supplier's OAID, VAID and AAID on unchanged.
        int code = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                updater.OnIdsAvalid(isSupport, supplier.getOAID(), supplier.getVAID(), supplier.getAAID());
            }
        });
        // Zero counts as success, so in that case the updater hears only through the listener.
        if (code != 0) {
            updater.OnIdsFail(code);
        }
    }
}
