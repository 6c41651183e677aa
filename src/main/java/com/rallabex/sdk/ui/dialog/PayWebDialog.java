/*
 * Shows a full-screen web page for an H5 payment and turns the page's outcome into PayCallback
 * results. The constructor sets up the WebView clients first and then loads the page in the way
 * the pay type needs: a redirect with a base URL, an encoded POST, or a plain GET. The page
 * reports the result through a JavaScript alert of "success" or "failure". Links with a scheme
 * other than http or https go to the system as an ACTION_VIEW intent. Pressing back asks for
 * confirmation, and confirming reports the payment as cancelled.
 */
package com.rallabex.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.rallabex.sdk.base.bean.PayWayList;
import com.rallabex.sdk.base.callback.DialogClickCallBack;
import com.rallabex.sdk.base.callback.PayCallback;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.web.WebHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * function:webView pay.
 */

public class PayWebDialog extends BaseDialog {

    private Activity activity;
    private String url;
    private ProgressBar progressBar;
    private WebView webView;
    /**
     * Its pay type picks the loading path in showWeb.
     */
    private PayWayList.PayWay payWay;
    /**
     * Extra request data for the chosen pay type: "officialDoMainUrl" for wxgfpay and
     * "unionPayData" for unionpay.
     */
    private Map<String, Object> params;
    private PayCallback payCallback;
    /**
     * Created on the first back press and shown again on later presses.
     */
    private TipsDialog exitDialog;
    /**
     * Exact alert messages that the payment page sends to report its outcome.
     */
    private final String PAY_RESULT_SUCCESS  = "success";
    private final String PAY_RESULT_FAIL  = "failure";

    private PayWebDialog(Activity activity, PayWayList.PayWay payWay,  String url, Map<String, Object> params, PayCallback payCallback) {

        super(activity);

        this.activity = activity;
        this.url = url;
        this.payWay = payWay;
        this.params = params;
        this.payCallback = payCallback;

        LogUtil.i(url);

        setTitle(null);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtil.getLayoutId("wan_dialog_web"));

        progressBar = getViewByName("wan_progress_web_bar");
        webView = getViewByName("wan_web_content");

        // Clients and settings must be in place before showWeb starts loading, or the first
        // alerts, progress updates and redirects would not be caught.
        webViewInit();

        showWeb();

        // The page starts loading even when the dialog is not shown because the activity is
        // finishing.
        if(activity != null && !activity.isFinishing()) {
            show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set on every start so the dialog fills the screen rather than using the theme's wrap
        // size.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    public static PayWebDialog getInstance(Activity activity, PayWayList.PayWay payWay,  String url, Map<String, Object> params, PayCallback payCallback) {
        return new PayWebDialog(activity, payWay, url, params, payCallback);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void webViewInit() {

        webView.requestFocus();

        // The helper may return a different WebView instance, so the field is reassigned and all
        // settings below apply to the returned one.
        webView = WebHelper.init(activity, webView);

        //设置编码
        webView.getSettings().setDefaultTextEncodingName("UTF-8");

        //支持js
        webView.getSettings().setJavaScriptEnabled(true);

        /** 不使用缓存，只从网络获取数据 **/
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        /** 排版适应屏幕**/
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        /** 支持viewport**/
        webView.getSettings().setUseWideViewPort(true);

        //WebViewClient就是帮助WebView去处理一些页面控制和请求通知的
        WebViewClient webViewClient = new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                //证书校验失败时拒绝加载
                handler.cancel();
            }
            // Returning false lets the WebView follow http and https links itself. Any other
            // scheme, such as a payment app's custom link, is passed to openPayIntent and the
            // WebView does not load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(("http:")) && !url.startsWith("https:")) {
                    openPayIntent(url);
                    return true;
                } else {
                    return false;
                }
            }
        };
        webView.setWebViewClient(webViewClient);

        WebChromeClient webChromeClient = new WebChromeClient() {

            // Any alert text other than the two result strings is only logged. Confirming the
            // JsResult and returning true finishes the page's alert() call without showing a
            // native alert box.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

                LogUtil.i("web alert :" + message);

                // 判断H5支付返回过来的状态：成功和失败，来执行相关的操作
                if (message.equals(PAY_RESULT_SUCCESS)) {
                    paySuccess();
                }

                if (message.equals(PAY_RESULT_FAIL)) {
                    payFail("pay fail");
                }

                result.confirm();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                showProgressBar(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        };
        webView.setWebChromeClient(webChromeClient);

    }

    /**
     * Hides the bar once loading reaches 100 and otherwise shows it with the current value; for
     * example, 40 shows the bar at 40.
     */
    private void showProgressBar(int progress) {

        if(progress == 100) {
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
    }

    private void showWeb() {

        String payType = payWay.getPay_type();

        // A null params makes the wxgfpay and unionpay cases return without loading anything,
        // which leaves the page blank.
        switch (payType) {

            case "wxgfpay":{

                if(params == null) {
                    return;
                }

                String officialDomainUrl = params.get("officialDoMainUrl").toString();


                // On KITKAT and later, a small HTML page whose script redirects to url is loaded
                // under officialDomainUrl, so the navigation starts from that domain. Older
                // versions send the domain as an explicit Referer header instead.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {

                    String script = "<script>window.location.href=\"" + url + "\";</script>";
                    webView.loadDataWithBaseURL(officialDomainUrl , script, "text/html", "utf-8",null);

                } else {

                    LogUtil.e("1111");

                    Map<String,String> extraHeaders = new HashMap<>(10);
                    extraHeaders.put("Referer",officialDomainUrl);
                    webView.loadUrl(url,extraHeaders);

                }
            } break;

            case "unionpay": {

                if(params == null) {
                    return;
                }

                String unionPayData = params.get("unionPayData").toString();

                String postData = "";

                //拼装参数
                try {

                    JSONObject jsonObject = new JSONObject(unionPayData);

                    Iterator it = jsonObject.keys();

                    while (it.hasNext()) {
                        String key = it.next().toString();
                        String value = jsonObject.getString(key);

                        postData += "&" + key + "=" + URLEncoder.encode(value, "UTF-8");

                    }

                    postData = postData.substring(1, postData.length());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                webView.postUrl(url, EncodingUtils.getBytes(postData, "base64"));

            }break;

            default:{

                webView.loadUrl(url);

            } break;

        }

    }

    /**
     * Failures such as having no app that can handle the link are only logged, and the dialog
     * stays open.
     */
    private void openPayIntent(String urlNew) {

        try {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNew));
            activity.startActivity(intent);

        } catch (Exception e) {
            LogUtil.i("go to intent error!");
        }
    }

    private void paySuccess() {
        if (payCallback != null) {
            payCallback.onSuccess();
        }
        dismiss();
    }

    private void payFail(String message) {
        if (payCallback != null) {
            payCallback.onError(message);
        }
        dismiss();
    }

    /**
     * The first press builds the confirmation dialog, which shows itself when it is created. Later
     * presses show that same instance again. Confirming reports "pay cancel." to the callback.
     */
    @Override
    public void onBackPressed() {

        if(exitDialog == null) {

            exitDialog = TipsDialog.getInstance(activity, "退出", "取消", "支付尚未完成，是否退出支付？", new DialogClickCallBack() {

                @Override
                public void onOk() {
                    payFail("pay cancel.");
                    dismiss();
                }
            });

        } else {
            exitDialog.show();
        }
    }
}
