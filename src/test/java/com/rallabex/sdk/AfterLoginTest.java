package com.rallabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;

import com.rallabex.sdk.base.SdkApplication;
import com.rallabex.sdk.base.bean.FloatInfo;
import com.rallabex.sdk.base.bean.LoginParam;
import com.rallabex.sdk.base.bean.RoleInfo;
import com.rallabex.sdk.base.bean.User;
import com.rallabex.sdk.base.callback.AntiCallback;
import com.rallabex.sdk.base.callback.ExitCallback;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.callback.InitCallback;
import com.rallabex.sdk.base.callback.LoginCertificateCallback;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.floatview.FloatMenu;
import com.rallabex.sdk.base.floatview.FloatMenuView;
import com.rallabex.sdk.base.floatview.FloatView;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.image.ImageLoader;
import com.rallabex.sdk.base.impl.AntiAddictionImpl;
import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.impl.LoginCertificationImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.impl.RoleImpl;
import com.rallabex.sdk.base.manager.TimerManager;
import com.rallabex.sdk.base.utils.DesTool;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.ScreenUtils;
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
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** What follows a login, each from its public start; then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AfterLoginTest {

    /**
     * Same layout that idNumber builds: "110101", then the birth date 19900101, then "1234". That
     * birth date makes the holder an adult whatever the current year.
     */
    private static final String ADULT = "110101199001011234";
    /**
     * Tip expected whenever a minor is checked with the clock at 23:00. It is package-private so
     * other tests can compare against it.
     */
    static final String FORBIDDEN = "根据国家规定，22:00-8:00未成年人无法进入游戏";
    private FragmentActivity host;
    /**
     * UserCallback events in the order they arrived. Tests compare its toString, for example
     * "[login, logout]".
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Last user passed to onLoginSuccess. Its uid, tstamp and sign feed the URL and signature
     * checks.
     */
    private User user;
    /**
     * Controller of the login activity opened by the latest login(). It is kept so
     * closeLoginScreen can take that activity through pause, stop and destroy before the next
     * login or in tearDown.
     */
    private ActivityController<WanLoginActivity> loginScreen;

    @Before
    public void setUp() {
        TestSupport.server();
        // Noon lies outside the 22:00-8:00 window, so anti-addiction checks allow play until a
        // test moves the clock with at(23).
        BackendServer.settings.clock = at(12);
        // Both permissions are granted before init. initErrorSuccessAndPermissionScreen in
        // LoginJobsTest shows that with READ_PHONE_STATE denied, init starts WanInitActivity
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity to resumed, so SDK calls that start activities, show dialogs
        // or add windows have a live host.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Registered before any login, so every callback the SDK makes during a test lands in
        // calls.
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
        // Order: the login activity is torn down first, then the session is ended, then the SDK
        // gets onDestroy for the host.
        closeLoginScreen();
        XdGame.getInstance().logout(host);
        XdGame.getInstance().onDestroy(host);
    }

    @Test
    public void payingUserBindsPhoneNamesHimselfAndEnters() {
        BackendServer.addAccount("payer1", "abc123", "");
        BackendServer.markPayUser("payer1");
        BackendServer.settings.antiAddiction = true;
        BackendServer.settings.identifyAsk = 2;
        login("payer1");
        Dialog bind = latest(PhoneBindingDialog.class);
        text(bind, "wan_view_account_input", "13800000001");
        tap(bind, "wan_tv_get_verification_code");
        text(bind, "wan_view_verification_code_input", BackendServer.lastCode("13800000001"));
        tap(bind, "wan_tv_theme_big_btn");
        assertFalse(bind.isShowing());
        // Binding the phone is not enough to enter; the login callback waits for the real-name
        // step.
        assertTrue(calls.isEmpty());
        realName(ADULT);
        assertEquals("[login]", calls.toString());
        // The sign is recomputed here as the MD5 of uid + tstamp + channel key, concatenated in
        // that order.
        assertEquals(DesTool.Md5(user.getUid() + user.getTstamp() + MetaManager.instance().getChannelKey()), user.getSign());
    }

    @Test
    public void minorIsReportedAndForcedOfflineInTheForbiddenHours() {
        BackendServer.settings.antiAddiction = true;
        BackendServer.settings.identifyAsk = 3;
        login(account("minor1"));
        realName(idNumber(LocalDate.now().minusYears(10)));
        assertEquals("[login]", calls.toString());
        BackendServer.settings.clock = at(23);
        idle(Duration.ofMinutes(5)); // upload_interval_time
        tap(latest(TipsDialog.class), "wan_tv_tips_ok"); // 切换账号
        assertEquals("[login, logout]", calls.toString());
    }

    @Test
    public void floatBallSnapsTucksAndOpensItsMenuPages() throws Exception {
        login(account("ball1"));
        FloatView ball = window(FloatView.class);
        touch(ball, MotionEvent.ACTION_DOWN, 10);
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 400, 0));
        // the grab point (100 down the logo) stays under the finger, in window coordinates below the status bar
        assertEquals(400 - ScreenUtils.getStatusBarHeight() - 100, ((WindowManager.LayoutParams) ball.getLayoutParams()).y);
        touch(ball, MotionEvent.ACTION_UP, 300);
        // Released at x = 300, the ball snaps to the side: its window x becomes the full screen
        // width.
        assertEquals(ScreenUtils.getScreenWidth(), ((WindowManager.LayoutParams) ball.getLayoutParams()).x);

        // Without a real name the menu order is 个人, 实名, 礼包, so child 2 is the gift item.
        View gift = openMenu(ball).getChildAt(2);
        // The gift item carries the red dot because its last_gift_time has not been clicked yet.
        assertEquals(View.VISIBLE, gift.findViewById(id("wan_img_float_menu_msg")).getVisibility());
        gift.performClick();
        // Choosing a menu item removes the menu window before the page opens.
        assertNull(window(FloatMenuView.class));
        String url = shadowOf(host).getNextStartedActivity().getStringExtra(WanWebActivity.TAG_URL);
        // The gift page gets the user's uid and the user info token as query parameters.
        assertTrue(url, url.endsWith("/h5/gift?uid=" + user.getUid() + "&token=" + LoginImpl.getInstance().getUserInfoToken()));
        RecyclerView menu = openMenu(ball); // the red dot stays on the real-name item only
        assertEquals(View.VISIBLE, menu.getChildAt(1).findViewById(id("wan_img_float_menu_msg")).getVisibility());
        assertEquals(View.GONE, menu.getChildAt(2).findViewById(id("wan_img_float_menu_msg")).getVisibility());
        menu.getChildAt(0).performClick(); // 个人: the center page of init
        assertEquals(InitImpl.getInstance().getInitParam().getH5_center_url() + "?token=" + LoginImpl.getInstance().getUserInfoToken(),
                shadowOf(host).getNextStartedActivity().getStringExtra(WanWebActivity.TAG_URL));

        Thread.sleep(5500); // the ball's own 5 s executor
        TestSupport.settle();
        assertTrue(ball.isLogoHide);
        assertNull(window(FloatMenuView.class));
    }

    @Test
    public void pageBridgeActions() {
        BackendServer.settings.antiAddiction = true;
        login(account("web1"));
        String base = MetaManager.instance().getSdkBaseUrl();
        WanWebActivity page = openPage(base + "h5/center");
        WebView web = ShadowDialog.getLatestDialog().findViewById(id("wan_web_content"));
        WebDialog.AndroidForJs js = (WebDialog.AndroidForJs) shadowOf(web).getJavascriptInterface("AndroidBox");
        js.H5GameMutually("getExtraData", "{}");
        TestSupport.settle();
        String script = shadowOf(web).getLastLoadedUrl();
        // The reply calls the page's getExtraData function with a JSON argument that holds the
        // user info token.
        assertTrue(script, script.startsWith("javascript:getExtraData('{") && script.contains(LoginImpl.getInstance().getUserInfoToken()));
        web.loadUrl("https://example.com/"); // a link to another site: its calls are not answered
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://example.com/", null);
        js.H5GameMutually("getExtraData", "{}");
        TestSupport.settle();
        // The last loaded URL is still the other site's address, so no javascript: reply was
        // loaded.
        assertEquals("https://example.com/", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, base + "h5/center", null); // back
        js.H5GameMutually("copy", "{\"content\":\"GIFT-1\"}");
        ClipboardManager clip = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-1", clip.getPrimaryClip().getItemAt(0).getText().toString());
        js.H5GameMutually("editPassword", "{\"newPassword\":\"new456\"}");
        // editPassword stores the new password for the current history account.
        assertEquals("new456", HistoryAccountImpl.getInstance().getAccountPwd());
        js.H5GameMutually("openQQ", "{\"qq\":\"800\"}");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800", shadowOf(host).getNextStartedActivity().getDataString());
        js.H5GameMutually("uploadAvatar", "{\"avatar_url\":\"" + base + "avatar.png?v=2\"}");
        TestSupport.settle();
        // uploadAvatar downloads the image into ImageLoader's local cache under its full URL,
        // query included.
        assertNotNull(ImageLoader.getInstance().getLocalCache().getBitmapFromLocal(base + "avatar.png?v=2"));
        js.H5GameMutually("openBigPicture", "{\"picture_url\":\"" + base + "h5/big.png\"}");
        TestSupport.settle();
        Dialog big = ShadowDialog.getLatestDialog();
        // openBigPicture shows a new dialog whose WebView loads the picture URL itself.
        assertEquals(base + "h5/big.png", shadowOf((WebView) big.findViewById(id("wan_web_content"))).getLastLoadedUrl());
        big.dismiss();

        // setIdCard for the logged-in uid marks the session as real-named.
        js.H5GameMutually("setIdCard", "{\"uid\":\"" + user.getUid() + "\"}");
        TestSupport.settle();
        assertTrue(LoginImpl.getInstance().isRealName());
        // resetUser puts the named account at the head of the history list and clears the user
        // token.
        js.H5GameMutually("resetUser", "{\"name\":\"web2\",\"password\":\"x\"}");
        assertEquals("web2", HistoryAccountImpl.getInstance().getAccountList().get(0));
        assertEquals("", LoginImpl.getInstance().getUserToken());
        // tokenInvaild ends the session: the game receives onLogout and the page activity
        // finishes.
        js.H5GameMutually("tokenInvaild", "{}");
        TestSupport.settle();
        assertEquals("[login, logout]", calls.toString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void photoChoiceAndDownload() throws Exception {
        String base = MetaManager.instance().getSdkBaseUrl();
        WanWebActivity page = openPage(base + "h5/service");
        WebView web = ShadowDialog.getLatestDialog().findViewById(id("wan_web_content"));
        final List<Uri> chosen = new ArrayList<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen.add(value[0]);
            }
        }, null);
        File photo = new File(host.getCacheDir(), "me.png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The album pick is the activity started for result by onShowFileChooser; its RESULT_OK
        // data Uri reaches the ValueCallback.
        ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals("[" + Uri.fromFile(photo) + "]", chosen.toString());

        shadowOf(web).getDownloadListener().onDownloadStart(base + "h5/game.apk", "", "", "", 0);
        Cursor download = ((DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        assertTrue(download.moveToFirst());
        // The download is saved under the last path segment of its URL, here game.apk.
        assertTrue(download.getString(download.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).endsWith("/game.apk"));
        long id = download.getLong(download.getColumnIndex(DownloadManager.COLUMN_ID));
        shadowOf(shadowOf((DownloadManager) host.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id))
                .setStatus(DownloadManager.STATUS_SUCCESSFUL); // as the manager marks a download done
        // The status is set to successful before the broadcast, so the SDK's receiver finds a
        // finished download for this id.
        host.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestSupport.settle();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The install intent carries the APK MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void roleCreateIsSavedAndUploadedOthersOnlySaved() {
        RoleInfo role = new RoleInfo();
        role.setRoleName("阿福");
        role.setRoleLevel("1");
        XdGame.getInstance().setRoleInfo(host, RoleImpl.TYPE_ROLE_CREATE, role);
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        login(account("role1"));
        XdGame.getInstance().setRoleInfo(host, RoleImpl.TYPE_ROLE_CREATE, role);
        TestSupport.settle();
        role.setRoleLevel("2");
        XdGame.getInstance().setRoleInfo(host, RoleImpl.TYPE_ROLE_LEVEL_UP, role);
        TestSupport.settle();
        // The server holds one role after both reports, so the level-up was not uploaded.
        assertEquals(1, BackendServer.roleCount("role1"));
        String saved = (String) SpUtil.get("wan_role_info", "");
        // The stored JSON holds the latest data: level 2 from the second report.
        assertTrue(saved, saved.contains("\"roleLevel\":\"2\"") && saved.contains("阿福"));
        XdGame.getInstance().setRoleInfo(host, "delete", role);
        // An unknown type is rejected, and the toast names the type.
        assertEquals("上报信息失败：上报类型有误，delete", ShadowToast.getTextOfLatestToast());
        XdGame.getInstance().setRoleInfo(host, RoleImpl.TYPE_ROLE_ENTER, null);
        assertEquals("上报信息失败：用户信息为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutClearsTimersBallAndTokens() {
        BackendServer.settings.antiAddiction = true;
        login(account("out1"));
        idle(Duration.ofMinutes(2));
        assertEquals(2, TimerManager.getInstance().getTimeMinutes(user.getUid()));
        assertNotNull(window(FloatView.class));
        XdGame.getInstance().logout(host);
        assertEquals("[login, logout]", calls.toString());
        assertNull(window(FloatView.class));
        // Both tokens are concatenated, so a single empty result shows that each was cleared.
        assertEquals("", LoginImpl.getInstance().getUserToken() + LoginImpl.getInstance().getUserInfoToken());
        assertFalse(LoginImpl.getInstance().isLogin());
        idle(Duration.ofMinutes(5));
        // Five more idle minutes after logout leave the count at 2: the timer no longer runs.
        assertEquals(2, TimerManager.getInstance().getTimeMinutes(user.getUid()));
    }

    @Test
    public void exitDialogPagesKeepPlayingAndExit() {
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
        login(account("exit1"));
        XdGame.getInstance().exit(host, exitCallback);
        tap(ShadowDialog.getLatestDialog(), "rl_recommend_game");
        assertEquals(InitImpl.getInstance().getInitParam().getH5_game_url(),
                shadowOf(host).getNextStartedActivity().getStringExtra(WanWebActivity.TAG_URL));
        XdGame.getInstance().exit(host, exitCallback);
        tap(ShadowDialog.getLatestDialog(), "wan_tv_common_btn_left");
        // The ExitCallback fires once, only for the confirmed exit, and the ball window is gone.
        assertEquals("[exit]", exits.toString());
        assertNull(window(FloatView.class));
    }

    @Test
    public void lifecycleAndHotFix() throws Exception {
        BackendServer.settings.patch = new byte[]{'d', 'e', 'x', '\n'};
        XdGame.getInstance().onCreate(host);
        SharedPreferences prefs = host.getSharedPreferences("wan_game_info", Context.MODE_PRIVATE);
        // Polls up to 200 times with 50 ms sleeps, about 10 s in all, until the saved patch path
        // appears in wan_game_info.
        for (int i = 0; i < 200 && prefs.getString("wan_fix_file_name", "").isEmpty(); i++) {
            TestSupport.settle(); // the download is an AsyncTask
            Thread.sleep(50);
        }
        String path = prefs.getString("wan_fix_file_name", "");
        assertTrue(path, prefs.getBoolean("wan_fix_status", false) && new File(path).isFile() && path.endsWith("patch.dex"));
        // attachBaseContext is protected in ContextWrapper, so it is reached by reflection and
        // called on a fresh SdkApplication.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        // The log is cleared first, so entry 0 for WanSDK comes from this attach.
        ShadowLog.clear();
        attach.invoke(new SdkApplication(), RuntimeEnvironment.getApplication().getBaseContext());
        assertTrue(ShadowLog.getLogsForTag("WanSDK").get(0).msg.startsWith("hot fix: class loader")); // HotFix got the file

        BackendServer.settings.antiAddiction = true;
        login(account("life1"));
        // Three minutes pass after onStop and three after onStart. The count of 3 shows that time
        // in between onStop and onStart is not counted.
        XdGame.getInstance().onStop(host);
        idle(Duration.ofMinutes(3));
        XdGame.getInstance().onStart(host);
        idle(Duration.ofMinutes(3));
        assertEquals(3, TimerManager.getInstance().getTimeMinutes(user.getUid()));
        XdGame.getInstance().onPause(host);
        XdGame.getInstance().onResume(host);
        XdGame.getInstance().onDestroy(host);
        // onDestroy on the host ends the login session.
        assertFalse(LoginImpl.getInstance().isLogin());
    }

    // ---- rules ----

    @Test
    public void antiAddictionDecisions() {
        BackendServer.settings.antiAddiction = true;
        login(account("anti1"));
        assertEquals("[true, true, 您是未成年人，每次游戏时间不超过90分钟]", decide()); // not named counts as a minor
        assertTrue(AntiAddictionImpl.getInstance().isNeedOpenAnti());
        BackendServer.settings.clock = at(23);
        // At 23:00 the unnamed user is refused play, with no timer and the forbidden-hours tip.
        assertEquals("[false, false, " + FORBIDDEN + "]", decide());

        // A real-name confirmation with ADULT turns the same session into an adult one.
        WanRequestHelper.realNameConfirm(host, "login", "张三", ADULT, null);
        TestSupport.settle();
        assertEquals("[true, false, ]", decide()); // adult, even in the forbidden hours
        assertFalse(AntiAddictionImpl.getInstance().isNeedOpenAnti());
        LoginImpl.getInstance().setUserInfoToken("expired");
        // A token the server does not accept ends in onError, with no decision.
        assertEquals("[error token invaild]", decide());
    }

    @Test
    public void loginCertificationBranches() {
        BackendServer.settings.antiAddiction = true;
        login(account("kid1"));
        // A LoginParam prefix written with single quotes; certify swaps them to double quotes
        // before parsing. Each case appends the identify_ask fields and closes the object.
        String plain = "{'identify_status':0,'visitor_account':'0','phone':'13900000002','is_pay_user':0,";
        // identify_ask 1 with a bound phone and no pay flag enters at once.
        assertEquals("[enter]", certify(plain + "'identify_ask':1}").toString());
        assertEquals("[enter]", certify(plain.replace("'0'", "'1'") + "'identify_ask':3}").toString()); // visitor

        List<String> steps = certify(plain + "'identify_ask':1,'identify_ask_first':'3'}"); // _first wins
        View later = latest(RealNameRegistrationDialog.class).findViewById(id("wan_tv_real_name_register_cancel"));
        // With identify_ask_first 3 the real-name dialog hides its 稍后填写 button, so the user cannot
        // skip it.
        assertEquals(View.GONE, later.getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        steps = certify(plain + "'identify_ask':2}");
        tap(latest(RealNameRegistrationDialog.class), "wan_tv_real_name_register_cancel"); // 稍后填写
        // With identify_ask 2 the dialog can be skipped, and skipping enters the game.
        assertEquals("[enter]", steps.toString());
        steps = certify(plain.replace("13900000002", "").replace("'is_pay_user':0", "'is_pay_user':1") + "'identify_ask':1}");
        // A paying user with no phone is stopped at the phone binding dialog; nothing happens
        // until it is answered.
        assertEquals("[]", steps.toString());
        tap(latest(PhoneBindingDialog.class), "wan_tv_common_btn_left"); // 以后再说
        assertEquals("[enter]", steps.toString());

        WanRequestHelper.realNameConfirm(host, "login", "李四", idNumber(LocalDate.now().minusYears(12)), null);
        TestSupport.settle();
        BackendServer.settings.clock = at(23);
        steps = certify(plain.replace("'identify_status':0", "'identify_status':1") + "'identify_ask':1}");
        tap(latest(TipsDialog.class), "wan_tv_tips_ok");
        // A real-named twelve-year-old at 23:00 sees the tips, then enterGameFail gets the
        // forbidden-hours message.
        assertEquals("[fail " + FORBIDDEN + "]", steps.toString());
    }

    @Test
    public void trialOfSixtyMinutesInAllForUsersNotRealNamed() {
        BackendServer.settings.antiAddiction = true;
        BackendServer.settings.identifyAsk = 2;
        login(account("trial1"));
        tap(latest(RealNameRegistrationDialog.class), "wan_tv_real_name_register_cancel");
        idle(Duration.ofMinutes(30));
        XdGame.getInstance().logout(host);
        login("trial1");
        Dialog asked = latest(RealNameRegistrationDialog.class);
        tap(asked, "wan_tv_real_name_register_cancel");
        assertEquals("[login, logout, login]", calls.toString());
        idle(Duration.ofMinutes(29));
        // Identity comparison: no new dialog was shown during the 29 minutes.
        assertTrue(ShadowDialog.getLatestDialog() == asked);
        idle(Duration.ofMinutes(1)); // 60 minutes over both sessions
        assertTrue(latest(RealNameRegistrationDialog.class) != asked);
        BackendServer.settings.clock = at(23);
        realName(idNumber(LocalDate.now().minusYears(15)));
        tap(latest(TipsDialog.class), "wan_tv_tips_ok"); // a minor in the forbidden hours: tips, then logout
        assertEquals("[login, logout, login, logout]", calls.toString());
    }

    @Test
    public void floatMenuWithAndWithoutRealName() {
        String info = "{'h5_center_url':'c','h5_gift_url':'g','h5_game_url':'n','h5_service_url':'s','h5_mymess_url':'m',"
                + "'h5_realname_url':'r','last_gift_time':'100','last_msg_time':'0'}";
        FloatInfo floatInfo = new FloatInfo(info.replace('\'', '"'));
        assertEquals("[个人 c, 实名 r, 礼包 g, 新游 n, 客服 s, 消息 m]", menu(floatInfo));
        // A last_gift_time that has not been clicked sets the wan_float_msg flag.
        assertTrue((boolean) SpUtil.get("wan_float_msg", false)); // the gift time is new
        assertTrue(SpUtil.hasFloatMenuMsg("menu_gift", "100"));
        SpUtil.setFloatMenuClick("menu_gift", true);
        // After the gift item is marked clicked, time 100 shows no dot. A newer time, 101, shows
        // it again.
        assertFalse(SpUtil.hasFloatMenuMsg("menu_gift", "100"));
        assertTrue(SpUtil.hasFloatMenuMsg("menu_gift", "101"));
        // The message item with last_msg_time 0 shows no dot.
        assertFalse(SpUtil.hasFloatMenuMsg("menu_message", "0"));
        LoginImpl.getInstance().setRealName(true);
        // Once the session is real-named, the 实名 item drops out. This holds for the FloatInfo
        // built earlier and for a new one.
        assertEquals("[个人 c, 礼包 g, 新游 n, 客服 s, 消息 m]", menu(floatInfo));
        assertEquals("[个人 c, 礼包 g, 新游 n, 客服 s, 消息 m]", menu(new FloatInfo(info.replace('\'', '"'))));
        // Empty info yields a null menu list, not an empty one.
        assertNull(new FloatInfo("").getMenuList()); // no info: no menu
    }

    @Test
    public void floatMenuRefreshedWithTheNewInfo() {
        login(account("ball2"));
        FloatView ball = window(FloatView.class);
        openMenu(ball);
        // another account's login, no logout between: the ball's info is asked for again; a page names him
        TestSupport.later(4);
        WanRequestHelper.register(host, "ball3", "abc123", new HttpCallback() {
            @Override
            public void onHttpSuccess(String data) {
                LoginImpl.getInstance().wanLoginSuccess(data);
            }

            @Override
            public void onHttpError(String msg) {
                throw new AssertionError(msg);
            }
        });
        TestSupport.settle();
        // Marks the new account as real-named, so its menu loses the 实名 item and index 1 becomes
        // 礼包.
        LoginImpl.getInstance().accountRealNameSucc();
        TestSupport.settle();
        // The gift URL must carry the new account's user id, not ball2's.
        String gift = "/h5/gift?uid=" + LoginImpl.getInstance().getUserInfo().getUserid() + "&token=";
        RecyclerView menu = window(FloatMenuView.class).findViewById(id("wan_recycler_float_menu"));
        menu.getChildAt(1).performClick(); // the open menu
        assertTrue(shadowOf(host).getNextStartedActivity().getStringExtra(WanWebActivity.TAG_URL).contains(gift));
        openMenu(ball).getChildAt(1).performClick(); // opened again
        assertTrue(shadowOf(host).getNextStartedActivity().getStringExtra(WanWebActivity.TAG_URL).contains(gift));
    }

    // ---- helpers ----

    static long at(int hour) {
        // Epoch millis of today at hour:00 in the system zone; at(23), for example, is 23:00 local
        // time today.
        return LocalDate.now().atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String idNumber(LocalDate birth) {
        // 18 characters: for a birth date of 2015-03-04 this gives "110101201503041234".
        return "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "1234";
    }

    private static String account(String name) {
        // Every account uses the password abc123, the one login() types in.
        BackendServer.addAccount(name, "abc123", "");
        return name;
    }

    /** XdGame.init and XdGame.login, then the account view's own fields and button. */
    private void login(String name) {
        // Any earlier login activity is destroyed first, so shown() reads the new one.
        closeLoginScreen();
        TestSupport.later(4);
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
        // The login activity is built from the intent XdGame.login started on the host.
        loginScreen = Robolectric.buildActivity(WanLoginActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        // With no history the first view is the visitor view, which has no account field.
        if (shown().findViewById(id("wan_view_account_input")) == null) {
            tap(shown(), "wan_tv_common_btn_right"); // visitor view: account login
        }
        View view = shown();
        ((EditText) view.findViewById(id("wan_view_account_input")).findViewById(id("wan_edit_common"))).setText(name);
        ((EditText) view.findViewById(id("wan_view_password_input")).findViewById(id("wan_edit_common"))).setText("abc123");
        tap(view, "wan_tv_theme_big_btn");
    }

    private void closeLoginScreen() {
        if (loginScreen != null) {
            loginScreen.pause().stop().destroy(); // as the system does once the login finished it
            loginScreen = null;
        }
    }

    private View shown() {
        // Returns the view of the first visible fragment, and fails the test when none is visible.
        for (Fragment f : loginScreen.get().getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no view shown");
    }

    /** Fills in and confirms the real-name dialog now shown. */
    static void realName(String idCard) {
        Dialog dialog = latest(RealNameRegistrationDialog.class);
        // The name is fixed; only the id number decides adult or minor.
        text(dialog, "wan_view_name_input", "张三");
        text(dialog, "wan_view_id_input", idCard);
        tap(dialog, "wan_tv_real_name_register_confirm");
        assertFalse(dialog.isShowing());
    }

    /** WanWebActivity as the float menu and the exit dialog start it. */
    private WanWebActivity openPage(String url) {
        // Starts the page the way the SDK does, with TAG_URL set. Its content lives in a dialog,
        // so the URL is checked on the latest dialog's WebView.
        WanWebActivity page = Robolectric.buildActivity(WanWebActivity.class, new Intent(host, WanWebActivity.class)
                .putExtra(WanWebActivity.TAG_URL, url)).setup().get();
        WebView web = ShadowDialog.getLatestDialog().findViewById(id("wan_web_content"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return page;
    }

    /** The window of this type added to the host's WindowManager, or null. */
    private <T extends View> T window(Class<T> type) {
        // Scans the views added to the host's window manager and returns the first of the given
        // type.
        ShadowWindowManagerImpl wm = Shadow.extract(host.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    private RecyclerView openMenu(FloatView ball) {
        // Down and up at the same x = 300, with no move between, count as a tap that opens the
        // menu.
        touch(ball, MotionEvent.ACTION_DOWN, 300);
        touch(ball, MotionEvent.ACTION_UP, 300);
        TestSupport.settle();
        return window(FloatMenuView.class).findViewById(id("wan_recycler_float_menu"));
    }

    private static void touch(View view, int action, float x) {
        // y is always 100, the grab point used in the drag check above.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 100, 0));
    }

    private String decide() {
        TestSupport.later(4);
        final List<Object> out = new ArrayList<>();
        // The callback's three arguments, or the error text, are collected in call order.
        AntiAddictionImpl.getInstance().getUserAnitInfo(host, new AntiCallback() {
            @Override
            public void onSuccess(boolean allowGame, boolean needTimer, String tips) {
                out.add(allowGame);
                out.add(needTimer);
                out.add(tips);
            }

            @Override
            public void onError(String errorMsg) {
                out.add("error " + errorMsg);
            }
        });
        TestSupport.settle();
        return out.toString();
    }

    private List<String> certify(String loginJson) {
        TestSupport.later(4);
        final List<String> steps = new ArrayList<>();
        // Single quotes are turned into double quotes so the JSON parses into LoginParam.
        LoginParam param = JsonUtils.jsonToClass(loginJson.replace('\'', '"'), LoginParam.class);
        LoginCertificationImpl.getInstance().loginCertificate(host, param, new LoginCertificateCallback() {
            @Override
            public void enterGameSucc() {
                steps.add("enter");
            }

            @Override
            public void enterGameFail(String msg) {
                steps.add("fail " + msg);
            }
        });
        TestSupport.settle();
        return steps;
    }

    private static String menu(FloatInfo floatInfo) {
        List<String> items = new ArrayList<>();
        for (FloatMenu m : floatInfo.getMenuList()) {
            // Each entry reads "title url", for example "礼包 g".
            items.add(m.getTitle() + " " + m.getUrl());
        }
        return items.toString();
    }

    private static Dialog latest(Class<? extends Dialog> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be of the given type and still showing; the message names it when
        // that check fails.
        assertTrue(String.valueOf(dialog), type.isInstance(dialog) && dialog.isShowing());
        return dialog;
    }

    private static void idle(Duration duration) {
        // Advances the main looper's clock by the duration, then settles, so timers due in that
        // span have fired.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        TestSupport.settle();
    }

    private static int id(String name) {
        // Views are looked up by resource name through ResourceUtil.
        return ResourceUtil.getResId(name);
    }

    private static void tap(View view, String name) {
        view.findViewById(id(name)).performClick();
        // Settles after each click, so work the click starts is done before the next assertion.
        TestSupport.settle();
    }

    static void tap(Dialog dialog, String name) {
        // Looks up views through the dialog's decor view.
        tap(dialog.getWindow().getDecorView(), name);
    }

    private static void text(Dialog dialog, String input, String value) {
        ((EditText) dialog.findViewById(id(input)).findViewById(id("wan_edit_common"))).setText(value);
    }
}
