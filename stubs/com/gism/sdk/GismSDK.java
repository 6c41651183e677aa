// Stand-in for the UC Gism SDK (not served by any registry): only records what it is told in
// EVENTS, for tests to read.
package com.gism.sdk;

import com.gism.sdk.event.IGismEvent;

import java.util.ArrayList;
import java.util.List;

public class GismSDK {
    public static final List<String> EVENTS = new ArrayList<>();

    public static void debug() {
    }

    public static void init(GismConfig config) {
        EVENTS.add("init " + config.appId + " " + config.appName + " " + config.appChannel);
    }

    public static void onEvent(IGismEvent event) {
        EVENTS.add(String.valueOf(event));
    }

    public static void onLaunchApp() {
        EVENTS.add("launchApp");
    }

    public static void onExitApp() {
        EVENTS.add("exitApp");
    }
}
