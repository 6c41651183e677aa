// Stand-in for the FN SDK host (not served by any registry): the ids of the channel in use.
package com.lanvelor.fnsdk.platform;

public class FNConfig {
    public static String fn_gameId = "";
    public static String fn_platformId = "";
    public static String fn_platformTag = "";
}
