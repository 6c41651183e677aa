// Stand-in for the FN SDK host (not served by any registry): init result for the game.
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNInitListener {
    void onSucceed();

    void onFailed(String msg);
}
