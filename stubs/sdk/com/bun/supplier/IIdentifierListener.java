/* Stand-in for the MIIT OAID SDK (com.bun.miitmdid), which no registry serves: only the members the app calls. */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
