// Stand-in for the device-identifier SDK (com.bun.miitmdid, com.bun.supplier), a device service: not rebuilt.
package com.bun.supplier;

public interface IIdentifierListener {

    void OnSupport(boolean isSupport, IdSupplier supplier);
}
