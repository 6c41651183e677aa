// Stand-in for the FN SDK host (not served by any registry): pay result for the game (the adapter reports only failures).
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNPayListener {
    void onFailed(String msg);
}
