// Stand-in for the Bytedance AppLog SDK's GameReportHelper (not served by any registry): records
// the events in AppLog.EVENTS.
package com.bytedance.applog;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.EVENTS.add("register " + method + " " + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num,
                                       String channel, String currency, boolean isSuccess, int amount) {
        AppLog.EVENTS.add("purchase " + num + " " + isSuccess + " " + amount);
    }
}
