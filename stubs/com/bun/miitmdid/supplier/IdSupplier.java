// Stand-in for the MSA (MIIT) device-id SDK's IdSupplier (not served by any registry).
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();
}
