// Stand-in for the Kuaishou TurboAgent SDK (not served by any registry): only records what it is
// told in EVENTS, and keeps the OAID proxy given at init for tests to ask.
package com.kwai.monitor.log;

import java.util.ArrayList;
import java.util.List;

public class TurboAgent {
    public static final List<String> EVENTS = new ArrayList<>();
    /** The OAID proxy given at init, for tests to ask. */
    public static OAIDProxy oaidProxy;

    public static void init(TurboConfig config) {
        oaidProxy = config.oaidProxy;
        EVENTS.add("init " + config.appId + " " + config.appName + " " + config.appChannel);
    }

    public static void onAppActive() {
        EVENTS.add("appActive");
    }

    public static void onRegister() {
        EVENTS.add("register");
    }

    public static void onPay(double amount) {
        EVENTS.add("pay " + amount);
    }
}
