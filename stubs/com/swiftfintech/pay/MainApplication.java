// Stand-in for the SwiftPass (swiftfintech) pay SDK's MainApplication (not served by any
// registry): only the trade type constants.
package com.swiftfintech.pay;

public class MainApplication {
    public static final String PAY_WX_WAP = "pay.weixin.wappay";
    public static final String PAY_MINI_PROGRAM = "pay.weixin.miniprogram";
}
