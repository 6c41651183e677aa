package com.rallabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.rallabex.sdk.base.bean.User;
import com.rallabex.sdk.base.callback.InitCallback;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.floatview.FloatMenuView;
import com.rallabex.sdk.base.floatview.FloatView;
import com.rallabex.sdk.base.utils.ScreenUtils;
import com.rallabex.sdk.base.utils.DesTool;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.image.ImageLoader;
import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.manager.TimerManager;
import com.rallabex.sdk.base.SdkApplication;
import com.rallabex.sdk.base.callback.ExitCallback;
import com.rallabex.sdk.base.impl.RoleImpl;
import com.rallabex.sdk.base.bean.RoleInfo;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.ui.activity.WanLoginActivity;
import com.rallabex.sdk.ui.activity.WanWebActivity;
import com.rallabex.sdk.ui.dialog.PhoneBindingDialog;
import com.rallabex.sdk.ui.dialog.RealNameRegistrationDialog;
import com.rallabex.sdk.ui.dialog.TipsDialog;
import com.rallabex.sdk.ui.dialog.WebDialog;
import com.rallabex.stub.BackendServer;
import com.rallabex.xdsy.XdGame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** J11-J19: what follows a login, each job from its public start. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.rallabex.sdk.base.http") // WanRequest's throttle on Robolectric's clock
public class AfterLoginJobsTest {

    private FragmentActivity host;
    private final List<String> calls = new ArrayList<>();
    private User user;
    private WanWebActivity page;
    private ActivityController<WanLoginActivity> loginScreen;

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.later(4); // Robolectric's clock starts near 0, inside the throttle of a first request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        XdGame.getInstance().setUserCallback(new UserCallback() {
            @Override
            public void onLoginSuccess(User u) {
                user = u;
                calls.add("login");
            }

            @Override
            public void onLoginError(String msg) {
                calls.add("error " + msg);
            }

            @Override
            public void onLogout() {
                calls.add("logout");
            }
        });
    }

    @After
    public void tearDown() {
        if (loginScreen != null) {
            loginScreen.pause().stop().destroy(); // finished by the login
        }
        XdGame.getInstance().logout(host);
        XdGame.getInstance().onDestroy(host);
    }

    @Test
    public void j11PayingUserBindsPhoneNamesHimselfAndEnters() {
        BackendServer.addAccount("payer1", "abc123", "", true);
        BackendServer.settings.antiAddiction = true;
        BackendServer.settings.identifyAsk = 2;
        login("payer1", "abc123");

        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof PhoneBindingDialog);
        text(bind, "wan_view_account_input", "13800000001");
        tap(bind, "wan_tv_get_verification_code");
        text(bind, "wan_view_verification_code_input", BackendServer.lastCode("13800000001"));
        tap(bind, "wan_tv_theme_big_btn");
        assertFalse(bind.isShowing());

        Dialog realName = ShadowDialog.getLatestDialog();
        assertTrue(realName instanceof RealNameRegistrationDialog);
        text(realName, "wan_view_name_input", "张三");
        text(realName, "wan_view_id_input", "110101199001011234");
        assertTrue(calls.isEmpty());
        tap(realName, "wan_tv_real_name_register_confirm");

        assertEquals("[login]", calls.toString());
        assertEquals(DesTool.Md5(user.getUid() + user.getTstamp() + MetaManager.instance().getChannelKey()), user.getSign());
    }

    @Test
    public void j12MinorIsReportedAndForcedOfflineInTheForbiddenHours() {
        BackendServer.addAccount("minor1", "abc123", "13800000002", false);
        BackendServer.settings.antiAddiction = true;
        BackendServer.settings.identifyAsk = 3;
        BackendServer.settings.clock = at(12);
        login("minor1", "abc123");
        realName(idNumber(LocalDate.now().minusYears(10)));
        assertEquals("[login]", calls.toString());

        BackendServer.settings.clock = at(23);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        TestSupport.settle();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof TipsDialog && tips.isShowing());
        tap(tips, "wan_tv_tips_ok"); // 切换账号
        assertEquals("[login, logout]", calls.toString());
    }

    @Test
    public void j13FloatBallSnapsTucksAndOpensItsMenuPages() throws Exception {
        BackendServer.addAccount("ball1", "abc123", "13800000003", false);
        login("ball1", "abc123");
        FloatView ball = window(FloatView.class);

        touch(ball, MotionEvent.ACTION_DOWN, 10);
        touch(ball, MotionEvent.ACTION_MOVE, 300);
        touch(ball, MotionEvent.ACTION_UP, 300);
        assertEquals(ScreenUtils.getScreenWidth(), ((WindowManager.LayoutParams) ball.getLayoutParams()).x);

        tapBall(ball);
        RecyclerView menu = window(FloatMenuView.class).findViewById(id("wan_recycler_float_menu"));
        View gift = menu.getChildAt(2);
        assertEquals(View.VISIBLE, gift.findViewById(id("wan_img_float_menu_msg")).getVisibility());
        gift.performClick();
        assertEquals(null, window(FloatMenuView.class));
        String url = shadowOf(host).getNextStartedActivity().getStringExtra(WanWebActivity.TAG_URL);
        assertTrue(url, url.endsWith("/h5/gift?uid=" + user.getUid() + "&token=" + LoginImpl.getInstance().getUserInfoToken()));

        tapBall(ball); // the red dot stays on the real-name item only
        menu = window(FloatMenuView.class).findViewById(id("wan_recycler_float_menu"));
        assertEquals(View.VISIBLE, menu.getChildAt(1).findViewById(id("wan_img_float_menu_msg")).getVisibility());
        assertEquals(View.GONE, menu.getChildAt(2).findViewById(id("wan_img_float_menu_msg")).getVisibility());

        Thread.sleep(5500); // the ball's own 5 s executor
        TestSupport.settle();
        assertTrue(ball.isLogoHide);
        assertEquals(null, window(FloatMenuView.class));
    }

    @Test
    public void j14PageBridgeActions() {
        BackendServer.addAccount("web1", "abc123", "13800000004", false);
        BackendServer.settings.antiAddiction = true;
        BackendServer.settings.clock = at(12);
        login("web1", "abc123");
        String base = MetaManager.instance().getSdkBaseUrl();
        WebView web = openPage(base + "h5/center");
        Dialog pageDialog = ShadowDialog.getLatestDialog();
        WebDialog.AndroidForJs js = (WebDialog.AndroidForJs) shadowOf(web).getJavascriptInterface("AndroidBox");

        js.H5GameMutually("getExtraData", "{}");
        TestSupport.settle();
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:getExtraData('{") && script.contains(LoginImpl.getInstance().getUserInfoToken()));
        js.H5GameMutually("copy", "{\"content\":\"WAN-GIFT-1\"}");
        ClipboardManager clip = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("WAN-GIFT-1", clip.getPrimaryClip().getItemAt(0).getText().toString());
        js.H5GameMutually("editPassword", "{\"newPassword\":\"new456\"}");
        assertEquals("new456", HistoryAccountImpl.getInstance().getAccountPwd());
        js.H5GameMutually("openQQ", "{\"qq\":\"800000000\"}");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800000000", shadowOf(host).getNextStartedActivity().getDataString());
        js.H5GameMutually("uploadAvatar", "{\"avatar_url\":\"" + base + "avatar.png?v=2\"}");
        TestSupport.settle();
        assertNotNull(ImageLoader.getInstance().getLocalCache().getBitmapFromLocal(base + "avatar.png?v=2"));
        js.H5GameMutually("openBigPicture", "{\"picture_url\":\"" + base + "h5/big.png\"}");
        TestSupport.settle();
        WebView big = ShadowDialog.getLatestDialog().findViewById(id("wan_web_content"));
        assertEquals(base + "h5/big.png", shadowOf(big).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().dismiss();

        assertFalse(LoginImpl.getInstance().isRealName());
        js.H5GameMutually("setIdCard", "{\"uid\":\"" + user.getUid() + "\"}");
        TestSupport.settle();
        assertTrue(LoginImpl.getInstance().isRealName());
        js.H5GameMutually("resetUser", "{\"name\":\"web2\",\"password\":\"x\"}");
        assertEquals("web2", HistoryAccountImpl.getInstance().getAccountList().get(0));
        assertEquals("", LoginImpl.getInstance().getUserToken());
        js.H5GameMutually("tokenInvaild", "{}");
        TestSupport.settle();
        assertEquals("[login, logout]", calls.toString());
        assertFalse(pageDialog.isShowing());
        assertTrue(page.isFinishing());
    }

    @Test
    public void j14PhotoChoiceAndDownload() throws Exception {
        String base = MetaManager.instance().getSdkBaseUrl();
        WebView web = openPage(base + "h5/service");
        final List<Uri> chosen = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen.addAll(Arrays.asList(value));
            }
        }, null);
        File photo = new File(host.getCacheDir(), "me.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals("[" + Uri.fromFile(photo) + "]", chosen.toString());

        shadowOf(web).getDownloadListener().onDownloadStart(base + "h5/game.apk", "", "", "application/vnd.android.package-archive", 0);
        Cursor download = ((DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        assertTrue(download.moveToFirst());
        assertTrue(download.getString(download.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).endsWith("/game.apk"));
        long id = download.getLong(download.getColumnIndex(DownloadManager.COLUMN_ID));
        host.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestSupport.settle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void j15RoleCreateIsSavedAndUploadedOthersOnlySaved() {
        RoleInfo role = new RoleInfo();
        role.setRoleName("阿福");
        role.setRoleLevel("1");
        role.setZoneId("7");
        XdGame.getInstance().setRoleInfo(host, RoleImpl.TYPE_ROLE_CREATE, role);
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());

        BackendServer.addAccount("role1", "abc123", "13800000005", false);
        login("role1", "abc123");
        XdGame.getInstance().setRoleInfo(host, RoleImpl.TYPE_ROLE_CREATE, role);
        TestSupport.settle();
        assertEquals(1, BackendServer.roleCount("role1"));
        role.setRoleLevel("2");
        XdGame.getInstance().setRoleInfo(host, RoleImpl.TYPE_ROLE_LEVEL_UP, role);
        TestSupport.settle();
        assertEquals(1, BackendServer.roleCount("role1"));
        String saved = (String) SpUtil.get("wan_role_info", "");
        assertTrue(saved, saved.contains("\"roleLevel\":\"2\"") && saved.contains("阿福"));
        assertEquals("2", RoleImpl.getInstance().getRoleInfo().get("roleLevel"));

        XdGame.getInstance().setRoleInfo(host, "delete", role);
        assertEquals("上报信息失败：上报类型有误，delete", ShadowToast.getTextOfLatestToast());
        XdGame.getInstance().setRoleInfo(host, RoleImpl.TYPE_ROLE_ENTER, null);
        assertEquals("上报信息失败：用户信息为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j17LogoutClearsTimersBallAndTokens() {
        BackendServer.addAccount("out1", "abc123", "13800000006", false);
        BackendServer.settings.antiAddiction = true;
        login("out1", "abc123");
        idle(Duration.ofMinutes(2));
        assertEquals(2, TimerManager.getInstance().getTimeMinutes(user.getUid()));
        assertNotNull(window(FloatView.class));

        XdGame.getInstance().logout(host);
        assertEquals("[login, logout]", calls.toString());
        assertEquals(null, window(FloatView.class));
        assertEquals("", LoginImpl.getInstance().getUserToken());
        assertEquals("", LoginImpl.getInstance().getUserInfoToken());
        assertFalse(LoginImpl.getInstance().isLogin());
        idle(Duration.ofMinutes(5));
        assertEquals(2, TimerManager.getInstance().getTimeMinutes(user.getUid()));
    }

    @Test
    public void j18ExitDialogPagesKeepPlayingAndExit() {
        final List<String> exits = new ArrayList<>();
        ExitCallback exitCallback = new ExitCallback() {
            @Override
            public void onSuccess() {
                exits.add("exit");
            }
        };
        XdGame.getInstance().exit(host, exitCallback);
        Dialog exit = ShadowDialog.getLatestDialog();
        tap(exit, "rl_receive_gift");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        tap(exit, "wan_tv_theme_big_btn"); // 继续游戏
        assertFalse(exit.isShowing());

        BackendServer.addAccount("exit1", "abc123", "13800000007", false);
        login("exit1", "abc123");
        XdGame.getInstance().exit(host, exitCallback);
        tap(ShadowDialog.getLatestDialog(), "rl_recommend_game");
        assertEquals(InitImpl.getInstance().getInitParam().getH5_game_url(),
                shadowOf(host).getNextStartedActivity().getStringExtra(WanWebActivity.TAG_URL));
        assertTrue(exits.isEmpty());
        XdGame.getInstance().exit(host, exitCallback);
        tap(ShadowDialog.getLatestDialog(), "wan_tv_common_btn_left");
        assertEquals("[exit]", exits.toString());
        assertEquals(null, window(FloatView.class));
    }

    @Test
    public void j19LifecycleAndHotFix() throws Exception {
        BackendServer.settings.patch = new byte[]{'d', 'e', 'x', '\n'};
        XdGame.getInstance().onCreate(host);
        SharedPreferences prefs = host.getSharedPreferences("wan_game_info", Context.MODE_PRIVATE);
        for (int i = 0; i < 200 && prefs.getString("wan_fix_file_name", "").isEmpty(); i++) {
            TestSupport.settle();
            Thread.sleep(50);
        }
        String path = prefs.getString("wan_fix_file_name", "");
        assertTrue(prefs.getBoolean("wan_fix_status", false));
        assertTrue(path, path.endsWith("patch.dex") && new File(path).isFile());
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        ShadowLog.clear();
        attach.invoke(new SdkApplication(), RuntimeEnvironment.getApplication().getBaseContext());
        assertTrue(ShadowLog.getLogsForTag("WanSDK").get(0).msg.startsWith("hot fix: class loader"));

        BackendServer.addAccount("life1", "abc123", "13800000008", false);
        BackendServer.settings.antiAddiction = true;
        login("life1", "abc123");
        XdGame.getInstance().onStop(host);
        idle(Duration.ofMinutes(3));
        assertEquals(0, TimerManager.getInstance().getTimeMinutes(user.getUid()));
        XdGame.getInstance().onStart(host);
        idle(Duration.ofMinutes(3));
        assertEquals(3, TimerManager.getInstance().getTimeMinutes(user.getUid()));
        XdGame.getInstance().onPause(host);
        XdGame.getInstance().onResume(host);
        XdGame.getInstance().onDestroy(host);
        assertFalse(LoginImpl.getInstance().isLogin());
    }

    // ---- helpers ----

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        TestSupport.settle();
    }

    /** WanWebActivity as the float menu starts it; returns its page. */
    private WebView openPage(String url) {
        page = Robolectric.buildActivity(WanWebActivity.class, new Intent(host, WanWebActivity.class)
                .putExtra(WanWebActivity.TAG_URL, url)).setup().get();
        WebView web = ShadowDialog.getLatestDialog().findViewById(id("wan_web_content"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    /** The window of this type added to the host's WindowManager, or null. */
    private <T extends View> T window(Class<T> type) {
        ShadowWindowManagerImpl wm = Shadow.extract(host.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    private static void tapBall(FloatView ball) {
        touch(ball, MotionEvent.ACTION_DOWN, 300);
        touch(ball, MotionEvent.ACTION_UP, 300);
        TestSupport.settle();
    }

    private static void touch(View view, int action, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
    }

    static long at(int hour) {
        return LocalDate.now().atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String idNumber(LocalDate birth) {
        return "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
    }

    /** Fills in and confirms the real-name dialog now shown. */
    private void realName(String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RealNameRegistrationDialog);
        text(dialog, "wan_view_name_input", "张三");
        text(dialog, "wan_view_id_input", id);
        tap(dialog, "wan_tv_real_name_register_confirm");
    }

    /** XdGame.init and XdGame.login, then the account view's own fields and button. */
    private void login(String name, String password) {
        XdGame.getInstance().init(host, new InitCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(String msg) {
                throw new AssertionError(msg);
            }
        });
        TestSupport.settle();
        XdGame.getInstance().login(host);
        loginScreen = Robolectric.buildActivity(WanLoginActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        WanLoginActivity login = loginScreen.get();
        tap(shown(login), "wan_tv_common_btn_right");
        View view = shown(login);
        ((EditText) view.findViewById(id("wan_view_account_input")).findViewById(id("wan_edit_common"))).setText(name);
        ((EditText) view.findViewById(id("wan_view_password_input")).findViewById(id("wan_edit_common"))).setText(password);
        tap(view, "wan_tv_theme_big_btn");
    }

    private static View shown(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no view shown");
    }

    private static int id(String name) {
        return ResourceUtil.getResId(name);
    }

    private static void tap(View view, String name) {
        view.findViewById(id(name)).performClick();
        TestSupport.settle();
    }

    private static void tap(Dialog dialog, String name) {
        tap(dialog.getWindow().getDecorView(), name);
    }

    private static void text(Dialog dialog, String input, String value) {
        ((EditText) dialog.findViewById(id(input)).findViewById(id("wan_edit_common"))).setText(value);
    }
}
