// Stand-in for the FN SDK host (not served by any registry): told when the player leaves through the platform's exit dialog.
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNExitDialogListener {
    void onExit();
}
