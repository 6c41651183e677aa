/*
 * Fixed FN ids and tag for this channel, copied into FNConfig by FNAdapterHuanDong.
 */
package com.lanvelor.fnsdk.platform;

public class FNConfigHuanDong {
	public static String fn_gameId = "YOUR_FN_GAME_ID";
	public static String fn_platformId = "1254";
	public static String fn_platformTag = "huandong";
}
