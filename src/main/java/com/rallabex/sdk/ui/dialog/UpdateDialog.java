/*
 * Shows an app update prompt with release notes, then downloads and installs the package when the
 * user taps the main button. The constructor builds the views and shows the dialog only when both
 * the URL and the notes are present. onClick starts DownloadAsyncTask, whose callbacks post
 * messages to the handler. The handler moves the shared type field from idle to downloading to
 * finished, or back to idle on error, and redraws the buttons and progress bar. A finished
 * download stores apkPath and starts installation, and the URL text copies the address whenever no
 * download is running.
 */
package com.rallabex.sdk.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallabex.sdk.base.thread.DownloadAsyncTask;
import com.rallabex.sdk.base.utils.CommonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.ResourceUtil;

/**
 * Acts as its own click listener for the three tappable views; when mustUpdate is true the cancel
 * view stays hidden, so the dialog can only be left by updating.
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
    private String downloadUrl;
    private String updateContent;
    private boolean mustUpdate;
    private Activity context;
    private TextView tvOk;
    private TextView tvCancel;
    private TextView tvContent;
    private TextView tvDownloadUrl;
    private ProgressBar pbDownload;

    private final String STR_UPDATE = "立即更新";
    private final String STR_INSTALL = "立即安装";
    private final String STR_LOADING = "下载中...";
    private final String STR_COPY_URL = "复制下载地址";
    /**
     * State codes for type; the same values double as handler message codes, where type_default is
     * the message sent when a download starts.
     */
    private final int type_default = 0;
    private final int type_downloading = 1;
    private final int type_download_finish = 2;
    private final int type_download_error = 3;
    /**
     * Read by onClick to decide what the Ok and URL views do; after construction only the handler
     * changes it.
     */
    private int type = type_default;
    private DownloadAsyncTask downloadAsyncTask;
    private String apkPath;

    /**
     * View, style and layout names resolved at run time with getIdentifier against the host app's
     * package, so the resources must exist under exactly these names.
     */
    private static final String ID_TV_OK = "tv_update_dialog_ok";
    private static final String ID_TV_CANCEL = "tv_update_dialog_cancel";
    private static final String ID_TV_CONTENT = "tv_update_dialog_content";
    private static final String ID_TV_URL = "tv_update_dialog_url";
    private static final String ID_PD = "pb_update_dialog_url";
    private static final String STYLE_ID = "wand_style_dialog";
    private static final String LAYOUT_ID = "wan_dialog_update";

    /**
     * Created with no Looper argument, so it handles messages on the thread that built the dialog;
     * the download callbacks use it to get their UI changes onto that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Start message: hides cancel so the download can't be abandoned, resets the bar to 0
            // of 100, and sets the downloading state so further Ok taps are ignored.
            if (msg.what == type_default) {
                setTextColorPick();
                tvCancel.setVisibility(View.GONE);
                type = type_downloading;
                pbDownload.setProgress(0);
                pbDownload.setMax(100);
                pbDownload.setVisibility(View.VISIBLE);
                tvOk.setText(STR_LOADING);
            } else if (msg.what == type_download_error) {
                setTextColorPick();
                type = type_default;
                tvOk.setText(STR_UPDATE);
                pbDownload.setVisibility(View.INVISIBLE);
                if (!mustUpdate)
                    tvCancel.setVisibility(View.VISIBLE);
                LogUtil.e("下载失败:" + msg.obj);
                toast("更新失败，请重试或复制下载地址到浏览器下载");
            } else if (msg.what == type_downloading) {
                tvDownloadUrl.setTextColor(Color.WHITE);
                pbDownload.setProgress(msg.arg1);
                String progress = msg.arg1 + "%";
                tvDownloadUrl.setText(progress);
            } else if (msg.what == type_download_finish) {
                setTextColorPick();
                pbDownload.setVisibility(View.INVISIBLE);
                if (!mustUpdate)
                    tvCancel.setVisibility(View.VISIBLE);
                tvDownloadUrl.setText(STR_COPY_URL);
                type = type_download_finish;
                tvOk.setText(STR_INSTALL);
                installAPK();
            }
        }
    };

    /**
     * Order matters: the content view must be set before initView looks up its children, and
     * setData runs last because it may call show.
     */
    public UpdateDialog(Activity context, String downloadUrl, String updateContent,
                        boolean mustUpdate) {
        // The style is looked up by name; if it is absent, getIdentifier returns 0 and Dialog
        // falls back to its default theme.
        super(context, context.getResources().getIdentifier(STYLE_ID,
                "style", context.getPackageName()));
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.updateContent = updateContent;
        this.mustUpdate = mustUpdate;
        // Neither back nor an outside tap closes it; only the cancel view, when visible, dismisses
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(getLayoutId(LAYOUT_ID));
        setSize();
        initView();
        setData();
    }

    private OnCancelClickListener cancelListener;

    public void setOnCancelClickListener(OnCancelClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    private void setTextColorPick() {
        tvDownloadUrl.setTextColor(context.getResources().getColor(
                ResourceUtil.getResCol("wan_color_origin")));
    }

    /**
     * Sizes the window from the shorter screen side: for 1080x2340 in portrait, w = 1080*9/10 =
     * 972 and h = 972*4/5 = 777; in landscape 2340x1080 the height 1080 is used, giving the same
     * 972x777.
     */
    private void setSize() {
        int width;
        int height;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            width = context.getResources().getDisplayMetrics().widthPixels;
            height = context.getResources().getDisplayMetrics().heightPixels;
        } else {
            Point size;
            size = new Point();
            // getRealSize measures the whole display including system bars; older API levels fall
            // back to getSize.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                wm.getDefaultDisplay().getRealSize(size);
            } else {
                wm.getDefaultDisplay().getSize(size);
            }
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            width = size.x;
            height = size.y;
        }
        if (width != -1 && height != -1) {
            int w;
            int h;
            if (width > height) {
                w = height * 9 / 10;
                h = w * 4 / 5;
            } else {
                w = width * 9 / 10;
                h = w * 4 / 5;
            }
            getWindow().setLayout(w, h);

        }
    }

    private void initView() {
        tvOk = findViewById(getResId(ID_TV_OK));
        tvCancel = findViewById(getResId(ID_TV_CANCEL));
        tvContent = findViewById(getResId(ID_TV_CONTENT));
        tvDownloadUrl = findViewById(getResId(ID_TV_URL));
        pbDownload = findViewById(getResId(ID_PD));
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        tvDownloadUrl.setOnClickListener(this);
    }

    private void setData() {
        // With either string empty the dialog is built but never shown.
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(updateContent)) {
            return;
        }
        tvContent.setText(updateContent);
        if (mustUpdate) {
            tvCancel.setVisibility(View.GONE);
            tvOk.setText(STR_UPDATE);
        }
        show();
    }

    @Override
    public void onClick(View v) {
        // Ids are resolved by name on each tap; while downloading, the Ok view does nothing.
        if (v.getId() == getResId(ID_TV_OK)) {
            if (type == type_default) {
                download();
            } else if (type == type_download_finish) {
                installAPK();
            }
        } else if (v.getId() == getResId(ID_TV_CANCEL)) {
            // The listener runs after dismiss, so it sees the dialog already closed.
            dismiss();
            if (cancelListener != null)
                cancelListener.cancelClick();
        } else if (v.getId() == getResId(ID_TV_URL)) {
            if (type != type_downloading)
                copy(downloadUrl);
        }
    }

    private void copy(String msg) {
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", msg);
        if (cmb != null) {
            cmb.setPrimaryClip(clipData);
        } else {
            cmb.setText(msg);
        }
        toast("下载地址已复制");
    }

    private void download() {
        // Each listener callback only posts a message to handler, so the view changes happen on
        // the handler's thread.
        downloadAsyncTask = DownloadAsyncTask.getInstance(context);
        downloadAsyncTask.setOnDownloadListener(new DownloadAsyncTask.DownloadListener() {
            @Override
            public void onStart() {
                handler.sendEmptyMessage(type_default);
            }

            @Override
            public void onDownload(int progress) {
                Message m = new Message();
                m.arg1 = progress;
                m.what = type_downloading;
                handler.sendMessage(m);
            }

            @Override
            public void onFinish(String filePath) {
                // An empty path posts no message, leaving the dialog in the downloading state.
                if (TextUtils.isEmpty(filePath))
                    return;
                // apkPath is set before the message is posted, so installAPK in the handler reads
                // it.
                apkPath = filePath;
                handler.sendEmptyMessage(type_download_finish);
            }

            @Override
            public void onError(String msg) {
                handler.sendMessage(handler.obtainMessage(type_download_error, msg));
            }
        });
        downloadAsyncTask.execute(downloadUrl);
    }

    private void installAPK() {
        // Reached from the finish message and from Ok in the finished state, by which point
        // apkPath holds the downloaded file.
        CommonUtils.installApk(context, apkPath);
    }

    public interface OnCancelClickListener {
        void cancelClick();
    }

    private void toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param layoutName activity_main
     */
    public int getLayoutId(String layoutName) {
        return getResByType(layoutName, "layout");
    }

    /**
     * @param idStr activity_main
     */
    public int getResId(String idStr) {
        return getResByType(idStr, "id");
    }

    /**
     * Returns 0 when no resource of that name and type exists in the host package.
     */
    private int getResByType(String resName, String type) {
        return context.getResources().getIdentifier(resName,
                type, context.getPackageName());
    }

}
