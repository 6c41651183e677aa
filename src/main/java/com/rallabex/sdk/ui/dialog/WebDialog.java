/*
 * Hosts a web page in a dialog that sits at the bottom in portrait, at the left in landscape, or
 * fills the screen, and links the page to the SDK. The private constructor loads the page and
 * shows the dialog unless the activity is finishing, and onStart then sizes the window. File
 * chooser requests from the page are kept and passed to an OnChoosePhotoListener, whose owner
 * answers through getPhotoResult. Page script calls AndroidForJs with an action and JSON; the
 * bridge acts only while the current page shares scheme and authority with the SDK base URL, and
 * it replies through callJsMethod.
 */
package com.rallabex.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.download.SystemDownload;
import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.impl.RoleImpl;
import com.rallabex.sdk.base.impl.VisitorImpl;
import com.rallabex.sdk.base.utils.AppUtils;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ScreenUtils;
import com.rallabex.sdk.base.utils.ToastUtil;
import com.rallabex.sdk.base.web.WanWebChromeClient;
import com.rallabex.sdk.base.web.WanWebViewClient;
import com.rallabex.sdk.base.web.WebHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Instances come only from the static factories, and each call builds a new dialog, so
 * showFullScreen stacks a new one over this one.
 */
public class WebDialog extends Dialog {
    // the page shown: the address given, then each page the view starts loading
    private volatile String url;
    private WebView webView;
    private Activity context;
    private boolean isFullScreen = false;
    private AndroidForJs androidForJs;
    private OnChoosePhotoListener choosePhotoListener;
    /**
     * Pending chooser callbacks: the array form comes from onShowFileChooser and the single-Uri
     * form from the openFileChooser overloads; each is cleared once answered.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private ValueCallback<Uri> uploadMessage;
    private ProgressBar progressBar;
    /**
     * True until the first load reaches 100%, so the progress bar appears only for the first page.
     */
    private boolean isFirst = true;
    private RelativeLayout rlTitle;
    private TextView tvTitle;
    private ImageView imgBack;
    private String titleText;

    /**
     * initView must run before initData, because initData loads the URL into the WebView that
     * initView sets up with the bridge already attached.
     */
    private WebDialog(Activity context, String url, boolean fullScreen, String title) {
        super(context, ResourceUtil.getResStyle("wand_style_dialog"));
        this.titleText = title;
        this.url = url;
        this.context = context;
        this.isFullScreen = fullScreen;
        setContentView(ResourceUtil.getLayoutId("wan_dialog_web"));
        initView();
        initData();
        // The window size is applied in onStart, which show triggers.
        if (context != null && !context.isFinishing())
            show();
    }

    /**
     * Bottom or side panel with no title row.
     */
    public static WebDialog getInstance(Activity context, String url) {
        return new WebDialog(context, url, false, "");
    }

    /**
     * Full screen with the title row hidden, since the title is empty.
     */
    public static WebDialog getFullScreenDialog(Activity context, String url) {
        return new WebDialog(context, url, true, "");
    }

    public static WebDialog getFullScreenDialog(Activity context, String url, String title) {
        return new WebDialog(context, url, true, title);
    }

    /**
     * Example for 1080x2340 portrait: 1080 wide, 2340*65/100 = 1521 high, at the bottom; for
     * 2340x1080 landscape: 2340*40/100 = 936 wide, full height, at the left. Full screen ignores
     * these sizes but still applies the gravity.
     */
    private void setDialogWindow() {
        int width, height, gravity;
        boolean isLandScreen = ScreenUtils.getScreenWidth() > ScreenUtils.getScreenHeight();
        if (!isLandScreen) {
            width = ScreenUtils.getScreenWidth();
            height = ScreenUtils.getScreenHeight() * 65 / 100;
            gravity = Gravity.BOTTOM;
        } else {
            width = ScreenUtils.getScreenWidth() * 40 / 100;
            height = ViewGroup.LayoutParams.MATCH_PARENT;
            gravity = Gravity.LEFT;
        }
        if (isFullScreen) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            getWindow().setLayout(width, height);
        }
        getWindow().getAttributes().gravity = gravity;
        CommonUtils.setDialogAnim(getWindow());
    }

    @Override
    protected void onStart() {
        // Recomputes size and gravity on every showing, so each one uses the screen's current
        // orientation.
        super.onStart();
        setDialogWindow();
    }

    @SuppressLint("AddJavascriptInterface")
    public void initView() {
        webView = findViewById(ResourceUtil.getResId("wan_web_content"));
        progressBar = findViewById(ResourceUtil.getResId("wan_progress_web_bar"));
        // The bridge object is created once and reused if initView runs again.
        if (androidForJs == null) {
            androidForJs = new AndroidForJs();
        }
        WebHelper.init(context, webView);
        // A fully transparent background lets the dialog window show through until the page
        // paints.
        webView.setBackgroundColor(Color.parseColor("#00000000"));
        webView.addJavascriptInterface(androidForJs, WebHelper.JsName);
        webView.setWebViewClient(new WanWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // This runs on the UI thread while the bridge reads url on a WebView thread, which
                // is why the field is volatile.
                WebDialog.this.url = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        //处理下载
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                ToastUtil.showShort("正在下载...");
                // Downloads started by the page go to the system download helper instead of the
                // WebView.
                SystemDownload.startDownload(url);
            }
        });
        webView.setWebChromeClient(new WanWebChromeClient() {
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                uploadMessage = uploadMsg;
                choosePhoto();
            }

            @Override
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                choosePhoto();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                choosePhoto();
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                choosePhoto();
                // Returning true tells the WebView the app will answer filePathCallback itself,
                // which getPhotoResult does.
                return true;
            }

            //设置加载进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (isFirst) {
                    showProgressBar(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

        });

    }

    /**
     * 选择图片 回调
     */
    private void choosePhoto() {
        if (choosePhotoListener != null)
            choosePhotoListener.choosePhoto();
    }

    public void setOnChoosePhotoListener(OnChoosePhotoListener choosePhotoListener) {
        this.choosePhotoListener = choosePhotoListener;
    }

    /**
     * Success goes to the array callback if one is pending, else to the single-Uri one; failure
     * sends null to both. Each is cleared after use, so a later result cannot answer an old
     * request, and a result with nothing pending does nothing.
     */
    public void getPhotoResult(boolean isOk, Uri uri) {
        if (isOk) {
            if (uploadMessageAboveL != null) {
                Uri[] results = new Uri[]{uri};
                uploadMessageAboveL.onReceiveValue(results);
                uploadMessageAboveL = null;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(uri);
                uploadMessage = null;
            }
        } else {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
    }

    private void showProgressBar(int progress) {
        // At 100 the bar hides and isFirst becomes false, so onProgressChanged stops calling this
        // for later loads.
        if (progress == 100) {
            progressBar.setVisibility(View.GONE);//加载完网页进度条消失
            isFirst = false;
        } else {
            progressBar.setProgress(progress);//设置进度值
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void initData() {
        rlTitle = findViewById(ResourceUtil.getResId("wan_rl_web_title"));
        tvTitle = findViewById(ResourceUtil.getResId("wan_tv_web_title"));
        imgBack = findViewById(ResourceUtil.getResId("wan_img_web_title_back"));
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Only the full-screen factory that takes a title shows this row; the others pass an empty
        // title, which hides it.
        if (!TextUtils.isEmpty(titleText)) {
            rlTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(titleText);
        } else {
            rlTitle.setVisibility(View.GONE);
        }

        LogUtil.i(url);
        webView.loadUrl(url);
    }

    /**
     * Its public method is exposed to page script under WebHelper.JsName and is invoked on a
     * WebView thread, not the UI thread; showFullScreen and callJsMethod therefore post their view
     * work to the activity's UI thread.
     */
    public class AndroidForJs {
        @JavascriptInterface
        public void H5GameMutually(String action, String json) {
            LogUtil.i("-----------H5GameMutually-------------");
            LogUtil.i("action : " + action);
            // only the SDK's own pages, those of its server, reach the bridge
            Uri page = Uri.parse(String.valueOf(url));
            Uri sdk = Uri.parse(MetaManager.instance().getSdkBaseUrl());
            if (!TextUtils.equals(page.getScheme(), sdk.getScheme()) || !TextUtils.equals(page.getAuthority(), sdk.getAuthority())) {
                return;
            }

            // Unknown actions reach default and do nothing.
            switch (action) {
                //获取额外信息
                case "getExtraData":
                    getExtraData();
                    break;
                //打开大图
                case "openBigPicture":
                    String imageUrl = JsonUtils.getStringValue(json, "picture_url");
                    showFullScreen(imageUrl);
                    break;
                //打开视频大图
                case "openBigVideo":
                    String videoUrl = JsonUtils.getStringValue(json, "video_url");
                    showFullScreen(videoUrl);
                    break;
                //全屏悬浮窗
                case "toggleFullWindow":
                    // A type of "1" opens the url in a new full-screen dialog; any other value,
                    // including a missing one, closes this dialog.
                    String type = JsonUtils.getStringValue(json, "type");
                    String toggleUrl = JsonUtils.getStringValue(json, "url");
                    if ("1".equals(type)) {
                        showFullScreen(toggleUrl);
                    } else {
                        closeWebView();
                    }
                    break;
                //关闭悬浮窗
                case "closeFloatWindow":
                    closeWebView();
                    break;
                //一键复制
                case "copy":
                    String copyText = JsonUtils.getStringValue(json, "content");
                    CommonUtils.copy(copyText);
                    ToastUtil.showShort("已复制");
                    break;
                //更换头像
                case "uploadAvatar":
                    String path = JsonUtils.getStringValue(json, "avatar_url");
                    CommonUtils.downloadUserAvatar(path);
                    break;
                //玩家实名认证成功回调
                case "setIdCard":
                    String uid = JsonUtils.getStringValue(json, "uid");
                    // The real-name status is set to 1 and the success notice fires only for a
                    // logged-in user.
                    if (LoginImpl.getInstance().isLogin()) {
                        LoginImpl.getInstance().getUserInfo().setIdentify_status(1);
                        LoginImpl.getInstance().accountRealNameSucc();
                    }
                    break;
                //打开QQ
                case "openQQ":
                    String qq = JsonUtils.getStringValue(json, "qq");
                    CommonUtils.openQQ(context, qq);
                    break;
                //打开电话
                case "callHotline":
                    String telephone = JsonUtils.getStringValue(json, "telephone");
                    break;
                //点击修改密码
                case "editPassword":
                    String newPwd = JsonUtils.getStringValue(json, "newPassword");
                    if (TextUtils.isEmpty(newPwd)) {
                        LogUtil.e("web newPassWord is empty");
                        return;
                    }
                    // Login type 1 stores the new password against the first saved account; any
                    // other type stores it against the first saved phone entry.
                    if (LoginImpl.getInstance().getLoginType() == 1) {
                        String account = HistoryAccountImpl.getInstance().getAccountList().get(0);
                        HistoryAccountImpl.getInstance().addNewAccount(account, newPwd, "0");
                    } else {
                        String account = HistoryAccountImpl.getInstance().getPhoneList().get(0);
                        HistoryAccountImpl.getInstance().addNewPhone(account, newPwd, "0");
                    }
                    break;
                //切换账号成功
                case "switchUser":
                    logout();
                    break;
                //重置用户信息
                case "resetUser":
                    String name = JsonUtils.getStringValue(json, "name");
                    String password = JsonUtils.getStringValue(json, "password");
                    // Keeps the stored password, replaces the top history entry with the new name
                    // under that password, and clears the user token.
                    if (LoginImpl.getInstance().isLogin()) {
                        String secretPwd = HistoryAccountImpl.getInstance().getAccountPwd();
                        HistoryAccountImpl.getInstance().clearTopAccount();
                        HistoryAccountImpl.getInstance().addNewAccount(name, secretPwd, "0");
                        LoginImpl.getInstance().setUserToken(null);
                    }
                    break;
                //设置手机号
                case "setPhone":
                    String phone = JsonUtils.getStringValue(json, "phone");
                    String phoneBindType = JsonUtils.getStringValue(json, "type");
                    LogUtil.i("setPhone -- > phoneBindType: " + phoneBindType + " phone:" + phone);
                    break;

                //登录态过期
                case "tokenInvaild":
                    // The session is marked invalid before the page closes.
                    LoginImpl.getInstance().setTokenInVail();
                    closeWebView();
                    break;
                default:
                    break;

            }
        }

        //关闭Web
        private void closeWebView() {
            dismiss();
        }

        //登出
        private void logout() {
            // The dialog closes before the SDK logs out.
            closeWebView();
            LoginImpl.getInstance().logout();
        }

        //获取额外信息
        private void getExtraData() {
            // Seven entries are serialized into one JSON object and passed to the page's own
            // getExtraData function as its single argument.
            Map<String, Object> map = new HashMap<>(10);
            map.put("token", LoginImpl.getInstance().getUserInfoToken());
            map.put("appName", AppUtils.getAppName());
            map.put("roleInfo", RoleImpl.getInstance().getRoleInfo());
            map.put("version", MetaManager.instance().getSdkVersion());
            map.put("appKey", MetaManager.instance().getChannelKey());
            map.put("visitorPwd", VisitorImpl.getInstance().getVisitorPwd());
            map.put("custom", 1);
            String extra = JsonUtils.mapToJsonString(map);
            callJsMethod("getExtraData", extra);
        }

        //打开图片大图 或 视频大图
        private void showFullScreen(String url) {
            // Dialogs must be created on the UI thread, so the new full-screen dialog is built
            // there; it is separate from this one, which stays open.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WebDialog.getFullScreenDialog(context, url);
                }
            });

        }
    }

    //js关联
    private void callJsMethod(String methodName, String... args) {
        // An empty name would build an invalid script, so the call is skipped.
        if (TextUtils.isEmpty(methodName)) {
            LogUtil.e("JsMethod is null!!!");
            return;
        }
        final StringBuilder jsArgs = new StringBuilder();
        // Arguments are joined with commas into one string, e.g. "a" and "b" become
        // javascript:f('a,b'), so the page always receives a single argument.
        if (args != null && args.length > 0) {
            for (int i = 0, length = args.length; i < length; i++) {
                if (i == 0) jsArgs.append(args[i]);
                else jsArgs.append(",").append(args[i]);
            }
        }

        // escape so the arguments stay inside the single-quoted JS string literal
        final String escapedArgs = jsArgs.toString().replace("\\", "\\\\").replace("'", "\\'");

        // WebView calls must run on the UI thread, and this method is reached from the bridge
        // thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String script = String.format("javascript:%s('%s')", methodName, escapedArgs);
                LogUtil.i("javascript:" + methodName);
                webView.loadUrl(script);
            }
        });
    }

    //选择图片
    public interface OnChoosePhotoListener {
        void choosePhoto();
    }
}
