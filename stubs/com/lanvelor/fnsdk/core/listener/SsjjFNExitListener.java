// Stand-in for the FN SDK host (not served by any registry): told when the adapter's exit is done.
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNExitListener {
    void onCompleted();
}
