/*
 * Runs one payment from start to finish: it stops running timers, reads the pending PayInfo, and
 * checks real-name status only when the anti-addiction switch is on and the user is not
 * real-named. It then checks the amount limit with the server, fetches the pay-way list, shows a
 * picker, places the order and starts the chosen channel through the Alipay helper, the PayPlugin
 * H5 flow, the zwx helper or a web dialog. Each step starts only from the previous step's
 * callback, and every outcome ends in paySuccess or payFail. currentPayType, set in doPay, lets
 * onActivityResult and onResume send returns from external channels to the right handler.
 */
package com.rallabex.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.swiftfintech.pay.MainApplication;
import com.swiftfintech.pay.activity.PayPlugin;
import com.swiftfintech.pay.bean.RequestMsg;
import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.bean.PayWayList;
import com.rallabex.sdk.base.callback.AntiCallback;
import com.rallabex.sdk.base.callback.DialogClickCallBack;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.callback.PayCallback;
import com.rallabex.sdk.base.callback.RealNameCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.AntiAddictionImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.impl.PayImpl;
import com.rallabex.sdk.base.manager.DialogManager;
import com.rallabex.sdk.base.manager.TimerManager;
import com.rallabex.sdk.base.othersdk.AlipayHelper;
import com.rallabex.sdk.base.othersdk.ZwxPayHelper;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.ui.dialog.PayListDialog;
import com.rallabex.sdk.ui.dialog.PayWebDialog;
import com.rallabex.sdk.ui.dialog.TipsDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: WanPayActivity
 * @Description: 支付入口
 */
public class WanPayActivity extends WanBaseActivity {

    /**
     * Created on the first zwxpay launch and then reused; onResume forwards to it only while
     * currentPayType is "zwxpay".
     */
    private ZwxPayHelper zwxPayHelper;
    private Activity context;
    private PayInfo payInfo;
    /**
     * Stays null until doPay picks a channel, so onActivityResult and onResume ignore any return
     * that comes before an order exists.
     */
    private String currentPayType;

    @Override
    public String setLayoutName() {
        return "wan_activity_commom";
    }

    @Override
    public void initView() {
        // Kept as an Activity because every request helper and dialog below needs one.
        context = this;
    }

    @Override
    public void initData() {
        // 关闭之前的计时任务
        TimerManager.getInstance().destroyTimer();

        // Read once per launch; the same object feeds the amount-limit request, the pay list
        // dialog, the order request and the wftpay amount.
        payInfo = PayImpl.getInstance().getPayInfo();

        // 判断开关+实名认证
        if (AntiAddictionImpl.getInstance().isOpenAntiAddiction() && !LoginImpl.getInstance().isRealName()) {
            LogUtil.i("not real-name.");
            // 进行支付前实名判断
            checkRealNameStatus();
        } else {
            LogUtil.i("already real-name.");
            // When the switch is off or the user is already real-named, the server real-name query
            // is skipped entirely.
            checkPayAmountLimit();
        }
    }

    /**
     * Back reports cancellation through payFail, which also restarts the timers stopped in initData.
     */
    @Override
    public void onBackPressed() {
        payFail("取消支付");
        super.onBackPressed();
    }

    /**
     * 支付前实名判断
     */
    private void checkRealNameStatus() {
        LogUtil.i("checking should name be real..");
        WanRequestHelper.checkRealNameStatusBeforePay(context, new HttpCallback() {
            @Override
            public void onHttpStart() {
                super.onHttpStart();
                showLoading("校验用户信息...");
            }

            @Override
            public void onHttpEnd() {
                super.onHttpEnd();
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(String result) {
                LogUtil.i("checking success..");
                String askCode = JsonUtils.getStringValue(result, "identify_ask");
                String askMsg = JsonUtils.getStringValue(result, "identify_msg");
                showRealNameResult(askCode, askMsg);
            }

            @Override
            public void onHttpError(String msg) {
                LogUtil.e("check pay real-name error:" + msg);
                // A failed real-name query does not block payment: the flow goes on to the amount
                // check as if no real-name step were needed.
                checkPayAmountLimit();
            }
        });
    }

    private void showRealNameResult(String askCode, String askMsg) {
        // Only "1" skips the dialog; any other value, including a missing key, shows it. For
        // example "2" gives a dialog that is not forced and "3" sets isForce to true.
        if ("1".equals(askCode)) {
            LogUtil.i("no need real-name.");
            checkPayAmountLimit();
        } else {
            LogUtil.i(askCode + ", should real-name : " + askMsg);
            boolean isForce = "3".equals(askCode);
            DialogManager.getInstance().payRealNameDialog(context, isForce, new RealNameCallback() {
                @Override
                public void realNameSucc() {
                    // After the user completes real-name, the adult check runs before the amount
                    // limit.
                    getUserAnitInfo();
                }

                @Override
                public void realNameCancel() {
                    // A declined real-name dialog ends the payment as a failure with this message.
                    payFail("取消实名");
                }
            });

        }
    }

    /**
     * 校验用户信息
     */
    public void getUserAnitInfo() {
        AntiAddictionImpl.getInstance().getUserAnitInfo(context, new AntiCallback() {
            @Override
            public void onSuccess(boolean needAnit, boolean isAdult, String msg) {
                // needAnit is the check's allowGame: when false, the user gets a tip, and on OK the
                // payment fails and the user is logged out.
                if (!needAnit) {
                    TipsDialog.getInstance(context, msg, new DialogClickCallBack() {
                        @Override
                        public void onOk() {
                            // The server message becomes the failure reason; logout follows only
                            // after the result has been reported.
                            payFail(msg);
                            LoginImpl.getInstance().logout();
                        }
                    });
                } else {
                    checkPayAmountLimit();
                }
            }

            @Override
            public void onError(String msg) {
                LogUtil.i("请求账号是否成年出错" + msg);
                // Unlike the real-name query, an error here stops the payment.
                payFail(msg);
            }
        });
    }

    /**
     * 支付前金额限制判断
     */
    private void checkPayAmountLimit() {
        LogUtil.i("checking pay amount limit...");
        WanRequestHelper.checkPayAmountLimit(context, payInfo, new HttpCallback() {
            @Override
            public void onHttpSuccess(String result) {
                LogUtil.i("checking Success.");
                // The response body is ignored; only the success status lets the flow go on.
                payStart();
            }

            @Override
            public void onHttpError(String msg) {
                LogUtil.e("checking error:" + msg);
                //有弹窗后退出
                TipsDialog.getInstance(context, msg, new DialogClickCallBack() {
                    @Override
                    public void onOk() {
                        // Failure is reported only after the user confirms the tip, so the
                        // activity stays open until then.
                        payFail(msg);
                    }
                });
            }

            @Override
            public void onHttpStart() {
                super.onHttpStart();
                showLoading("校验用户信息...");
            }

            @Override
            public void onHttpEnd() {
                super.onHttpEnd();
                dismissLoading();
            }
        });
    }

    /**
     * 开始去支付了
     */
    private void payStart() {
        LogUtil.i("Start paying... ");
        // 下单前，先获取客户端展示的支付方式
        LogUtil.i("get payList... ");
        WanRequestHelper.getPayList(context, new HttpCallback() {
            @Override
            public void onHttpStart() {
                super.onHttpStart();
                showLoading("请求支付中心...");
            }

            @Override
            public void onHttpEnd() {
                super.onHttpEnd();
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(final String result) {
                LogUtil.i("get payList success.");
                // 获取支付列表
                PayWayList payWayList = JsonUtils.jsonToClass(result, PayWayList.class);
                List<PayWayList.PayWay> payList = payWayList.getPay_list();
                // The same response JSON holds both the pay list and any notice, so the whole
                // string is also handed to the notice dialog shown after the picker.
                showPayView(payList);
                // 显示支付相关公告
                DialogManager.getInstance().showNoticeDialog(context, result);
            }

            @Override
            public void onHttpError(String msg) {
                LogUtil.i("get payList error: " + msg);
                payFail("get payList error: " + msg);
            }
        });
    }

    /**
     * 弹出支付方式列表
     *
     * @param payList 支付列表
     */
    private void showPayView(List<PayWayList.PayWay> payList) {
        // 显示支付方式列表给用户选择
        LogUtil.i("show payList... ");
        // Selecting a way starts the order and closes the picker; cancelling reports a failure and
        // finishes the activity.
        final PayListDialog dialog = PayListDialog.getInstance(context, payInfo, payList);
        dialog.setOnPayWaySelectListener(new PayListDialog.OnPayWaySelectListener() {
            @Override
            public void onSelect(int position, PayWayList.PayWay payWay) {
                getOrder(payWay);
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                payFail("pay cancel.");
            }
        });
    }

    /**
     * 确定好支付方式后，下单
     *
     * @param payWay 选择的具体支付方式
     */
    private void getOrder(final PayWayList.PayWay payWay) {
        LogUtil.i("pick pay way: " + payWay.getPay_type());
        LogUtil.i("getting order... ");
        WanRequestHelper.getOrder(context, payInfo, payWay, new HttpCallback() {
            @Override
            public void onHttpStart() {
                super.onHttpStart();
                showLoading("正在下单...");
            }

            @Override
            public void onHttpEnd() {
                super.onHttpEnd();
                dismissLoading();
            }

            @Override
            public void onHttpSuccess(final String result) {
                LogUtil.i("get order success. ");
                // The whole order response goes to doPay, where each channel reads its own keys
                // from it.
                doPay(result, payWay);
            }

            @Override
            public void onHttpError(String msg) {
                LogUtil.i("get order error: " + msg);
                payFail(msg);
            }
        });
    }

    /**
     * 去支付：根据支付方式，拉起支付相关
     *
     * @param result 下单信息，唤起支付需要的参数由下单接口返回
     */
    private void doPay(String result, PayWayList.PayWay payWay) {
        // The order id is only logged here; wftPay reads it again for its own request.
        String orderId = JsonUtils.getStringValue(result, "order_id");
        LogUtil.i("orderId: " + orderId);

        String payType = payWay.getPay_type();
        // Recorded before launch so that the later return handlers know which channel is running.
        currentPayType = payType;
        LogUtil.i("do " + payType + " pay.");
        switch (payType) {
            case "alipay":
                aliPay(result);
                break;
            case "wftpay":
            case "xcxpay":
                // Both types go through PayPlugin, whose result comes back in onActivityResult and
                // not through a callback.
                wftPay(result, payType);
                break;
            case "zwxpay":
                zwxPay(result);
                break;
            case "yeepay":
                // Each web channel reads its URL from its own key; chinapay and chalipay both use
                // "pay_url".
                String yeepayUrl = JsonUtils.getStringValue(result, "yeepay_url");
                showWebPay(yeepayUrl, payWay, null);
                break;
            case "unionpay":
                String unionpayUrl = JsonUtils.getStringValue(result, "unionpay_url");
                String unionpayParams = JsonUtils.getStringValue(result, "unionpay_params");
                Map<String, Object> unionpayExtra = new HashMap<>(1);
                // unionpay also sends its parameter string to the web dialog under "unionPayData".
                unionpayExtra.put("unionPayData", unionpayParams);
                showWebPay(unionpayUrl, payWay, unionpayExtra);
                break;
            case "chinapay":
                String chinapayUrl = JsonUtils.getStringValue(result, "pay_url");
                showWebPay(chinapayUrl, payWay, null);
                break;
            case "xzfpay":
                String xzfpayUrl = JsonUtils.getStringValue(result, "xzfurl");
                showWebPay(xzfpayUrl, payWay, null);
                break;

            case "wxgfpay":
                String wxgfpayUrl = JsonUtils.getStringValue(result, "wxgfurl");
                String domainurl = JsonUtils.getStringValue(result, "domainurl");
                Map<String, Object> wxgfpayExtra = new HashMap<>(1);
                // wxgfpay sends the server's domainurl to the web dialog as "officialDoMainUrl".
                wxgfpayExtra.put("officialDoMainUrl", domainurl);
                showWebPay(wxgfpayUrl, payWay, wxgfpayExtra);
                break;

            case "chalipay":
                String chalipayUrl = JsonUtils.getStringValue(result, "pay_url");
                showWebPay(chalipayUrl, payWay, null);
                break;
            default:
                break;
        }
    }

    /**
     * 支付宝支付
     *
     * @param result 支付宝支付参数
     */
    private void aliPay(String result) {
        String alipayContent = JsonUtils.getStringValue(result, "alipay_content");
        String aliPaySign = JsonUtils.getStringValue(result, "alipay_sign");

        // The Alipay helper reports the outcome through this callback, which ends the activity
        // either way.
        AlipayHelper.pay(context, alipayContent, aliPaySign, new PayCallback() {
            @Override
            public void onSuccess() {
                paySuccess();
            }

            @Override
            public void onError(String msg) {
                payFail(msg);
            }
        });
    }

    /**
     * 威富通H5(微信支付) 常规和小程序
     *
     * @param result 威富通的H5支付参数
     * @param type   常规、小程序
     */
    private void wftPay(String result, String type) {
        RequestMsg msg = new RequestMsg();
        if (type.equals("wftpay")) {
            String orderId = JsonUtils.getStringValue(result, "order_id");
            String wftTokenId = JsonUtils.getStringValue(result, "wft_token_id");
            // The amount is turned into text and parsed, whatever type getAmount returns; a value
            // of 6 becomes 6.0, and text that is not numeric throws NumberFormatException.
            msg.setMoney(Double.parseDouble(String.valueOf(payInfo.getAmount())));
            msg.setTokenId(wftTokenId);
            msg.setOutTradeNo(orderId);
            msg.setTradeType(MainApplication.PAY_WX_WAP);
        } else if (type.equals("xcxpay")) {
            String tokenId = JsonUtils.getStringValue(result, "xcx_token_id");
            String appId = JsonUtils.getStringValue(result, "xcx_app_id");
            String miniProgramId = JsonUtils.getStringValue(result, "xcx_min_program_id");
            msg.setTokenId(tokenId);
            msg.setAppId(appId);
            msg.setMiniProgramId(miniProgramId);
            // The mini-program type is always sent as 0.
            msg.setMiniProgramType(0);
            msg.setTradeType(MainApplication.PAY_MINI_PROGRAM);
        }
        // doPay calls this only with "wftpay" or "xcxpay", so msg always carries one branch's
        // fields before launch.
        PayPlugin.unifiedH5Pay(context, msg);
    }

    /**
     * 微信H5支付
     *
     * @param result 下单信息
     */
    private void zwxPay(String result) {
        String prepayId = JsonUtils.getStringValue(result, "zwx_prepay_id");
        String prepayUrl = JsonUtils.getStringValue(result, "zwx_prepay_url");
        // The helper is kept in a field so that onResume can reach the same instance that started
        // the payment.
        if (null == zwxPayHelper) {
            zwxPayHelper = ZwxPayHelper.getInstance();
        }
        zwxPayHelper.pay(context, prepayId, prepayUrl, new PayCallback() {
            @Override
            public void onSuccess() {
                paySuccess();
            }

            @Override
            public void onError(String msg) {
                payFail(msg);
            }
        });
    }

    /**
     * 利用WebView显示渠道H5来支付
     *
     * @param url   url
     * @param extra 其他参数
     */
    private void showWebPay(String url, PayWayList.PayWay payWay, Map<String, Object> extra) {
        // The web dialog reports the outcome through the callback, which ends the activity either
        // way.
        PayWebDialog.getInstance(context, payWay, url, extra, new PayCallback() {
            @Override
            public void onSuccess() {
                paySuccess();
            }

            @Override
            public void onError(String msg) {
                payFail(msg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two PayPlugin channels are handled here; results for any other channel, or
        // before a channel is chosen, are ignored.
        if ("wftpay".equals(currentPayType) || "xcxpay".equals(currentPayType)) {
            if (data == null || data.getExtras() == null) {
                payFail("getExtas data is null...");
                return;
            }
            String res = data.getExtras().getString("resultCode");
            // The match ignores case, so "SUCCESS" passes; a null or empty code fails with that
            // value as the message.
            if (!TextUtils.isEmpty(res) && "success".equalsIgnoreCase(res)) {
                paySuccess();
            } else {
                payFail(res);
            }
        }
    }

    // zwxpay 返回页面时通知支付助手
    @Override
    protected void onResume() {
        super.onResume();
        // After an external zwxpay step, the helper is told the page is visible again so it can
        // finish its flow.
        if (!TextUtils.isEmpty(currentPayType) && currentPayType.equals("zwxpay") && null != zwxPayHelper) {
            zwxPayHelper.onResume();
        }
    }

    /**
     * 支付成功后的处理：
     */
    private void paySuccess() {
        // 支付结果回调给用户。
        PayImpl.getInstance().paySuccess();
        // 支付成功后，推进触发的事务们
        // 开始游戏时长计时
        LoginImpl.getInstance().startEnjoyTimer();
        // 防沉迷计时
        LoginImpl.getInstance().antiTimerStart();
        // The result is reported and the timers restarted before the activity closes.
        finish();
    }

    private void payFail(String msg) {
        // This is the shared exit for every cancel and error path, including back; like
        // paySuccess, it restarts the play and anti-addiction timers that initData stopped.
        finish();
        // 支付结果回调给用户。
        PayImpl.getInstance().payFail(msg);
        // 支付失败后，推进触发的事务们
        // 开始游戏时长计时
        LoginImpl.getInstance().startEnjoyTimer();
        // 防沉迷计时
        LoginImpl.getInstance().antiTimerStart();
    }

}
