/*
 * Defines the string codes for the supported payment channels and gathers them into one list
 * through getPayList.
 */
package com.rallabex.sdk.base.impl;

import java.util.ArrayList;
import java.util.List;

public class WanPayWay {

    /**
     * 支付宝
     */
    public static final String ALIPAY = "alipay";

    public static final String UNION_PAY = "unionpay";

    public static final String UNION_CHINA_PAY = "chinapay";

    /**
     * 微信网关支付
     */
    public static final String WECHAT_WFT = "wftpay";
    public static final String WECHAT_ZWX = "zwxpay";
    public static final String  WECHAT_XZF= "xzfpay";
    public static final String  WECHAT_OFFICIAL= "wxgfpay";
    public static final String  WECHAT_MIN_PROGRAME="xcxpay";

    public static final String QUICK_YEE_PAY = "yeepay";

    public static final String ALI_CHALIPAY="chalipay";


    /**
     * 如果需要加新的支付方式，在此处添加
     */
    public static List<String> getPayList() {
        // Builds a new ArrayList on each call, so a caller may change it without affecting other
        // callers. It holds all ten codes declared above, in declaration order. A new channel must
        // be declared as a constant and also added here to appear in the list.
        List<String> payList = new ArrayList<>();
        payList.add(WanPayWay.ALIPAY);
        payList.add(WanPayWay.UNION_PAY);
        payList.add(WanPayWay.UNION_CHINA_PAY);
        payList.add(WanPayWay.WECHAT_WFT);
        payList.add(WanPayWay.WECHAT_ZWX);
        payList.add(WanPayWay.WECHAT_XZF);
        payList.add(WanPayWay.WECHAT_OFFICIAL);
        payList.add(WanPayWay.WECHAT_MIN_PROGRAME);
        payList.add(WanPayWay.QUICK_YEE_PAY);

        payList.add(WanPayWay.ALI_CHALIPAY);


        return payList;
    }
}
