package com.rallabex.sdk;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallabex.sdk.base.bean.User;
import com.rallabex.sdk.base.callback.InitCallback;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.config.Constants;
import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.image.ImageLoader;
import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.impl.VisitorImpl;
import com.rallabex.sdk.base.utils.FileUtils;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.ui.activity.WanInitActivity;
import com.rallabex.sdk.ui.activity.WanLoginActivity;
import com.rallabex.sdk.ui.fragment.WanAccountLoginFragment;
import com.rallabex.sdk.ui.fragment.WanAutoLoginFragment;
import com.rallabex.sdk.ui.fragment.WanVisitorLoginFragment;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import sun.misc.Unsafe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** SDK start, init, and each login view from XdGame.login against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest implements InitCallback, UserCallback {

    /**
     * Ordered record such as "init ok" or "loginError 取消登录"; tests compare its toString.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set by onLoginSuccess. It stays null after a failed login, which accountLogin checks.
     */
    private User user;
    private Activity game;
    /**
     * Login activity built by openLogin; closeLogin destroys it and clears the field.
     */
    private ActivityController<WanLoginActivity> login;

    @Before
    public void setUp() {
        TestSupport.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        XdGame.getInstance().setUserCallback(this);
    }

    @After
    public void tearDown() {
        closeLogin();
        XdGame.getInstance().onDestroy(game);
    }

    /**
     * Init success from InitCallback.
     */
    public void onSuccess() {
        events.add("init ok");
    }

    public void onError(String msg) {
        events.add("init error " + msg);
    }

    /**
     * Logins are checked through user, so no event is recorded here.
     */
    public void onLoginSuccess(User u) {
        user = u;
    }

    public void onLoginError(String msg) {
        events.add("loginError " + msg);
    }

    /**
     * Logout is ignored; no test here looks for it.
     */
    public void onLogout() {
    }

    private void init() {
        XdGame.getInstance().init(game, this);
        // Settles after init, so the callback has run before tests read events or isInit.
        TestSupport.settle();
    }

    /** XdGame.login, then the login activity it asks for. */
    private void openLogin() {
        XdGame.getInstance().login(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WanLoginActivity.class.getName(), intent.getComponent().getClassName());
        login = Robolectric.buildActivity(WanLoginActivity.class, intent).setup();
        TestSupport.settle();
    }

    private void closeLogin() {
        if (login != null) {
            login.pause().stop().destroy();
            login = null;
        }
    }

    private Fragment shown() {
        for (Fragment f : login.get().getSupportFragmentManager().getFragments()) {
            // The first fragment that is added and not hidden is the visible login view; returns
            // null when none is.
            if (f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    private <T extends View> T view(String name) {
        return shown().getView().findViewById(ResourceUtil.getResId(name));
    }

    private Bitmap avatar() {
        // The avatar is read from a BitmapDrawable, so the test can compare the bitmap with the
        // cached one.
        return ((BitmapDrawable) ((ImageView) view("wan_img_user_avatar")).getDrawable()).getBitmap();
    }

    private TextView edit(String box) {
        // Each input view wraps an inner EditText with the id wan_edit_common.
        return view(box).findViewById(ResourceUtil.getResId("wan_edit_common"));
    }

    /** Files in FileUtils' screenshot folder (fixed when the class loads). */
    private static int shots() throws Exception {
        // imgPath is a private static field of FileUtils, read by reflection.
        Field path = FileUtils.class.getDeclaredField("imgPath");
        path.setAccessible(true);
        String[] files = new File((String) path.get(null)).list();
        // A missing folder lists as null and counts as 0 files.
        return files == null ? 0 : files.length;
    }

    private void tap(String name) {
        view(name).performClick();
        TestSupport.settle();
    }

    @Test
    public void startReadsConfigAndImportsOldAccountsOnFirstInstall() throws Exception {
        assertEquals("xdSdk", Constants.SDK_TAG);
        assertEquals("1001", Constants.SDK_CHANNEL_ID);

        // Old account data: a list of maps with username and userpass, Java-serialized,
        // Base64-encoded with flags 0, and stored under xdsdk_info/userlist.
        HashMap<String, String> old = new HashMap<>();
        old.put("username", "olduser");
        old.put("userpass", "oldpass1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(new ArrayList<>(Collections.singletonList(old)));
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("xdsdk_info", 0).edit()
                .putString("userlist", Base64.encodeToString(bytes.toByteArray(), 0)).commit();
        SpUtil.remove("wan_find_history_account"); // as on a fresh install
        // Running the application's onCreate performs the import into the history list and SpUtil.
        app.onCreate();
        assertEquals("olduser", HistoryAccountImpl.getInstance().getAccountList().get(0));
        // The imported password is stored under the account name as its key.
        assertEquals("oldpass1", SpUtil.get("olduser", ""));
    }

    @Test
    public void initErrorSuccessAndPermissionScreen() throws Exception {
        // Constants are read once from the config files: blank the channel id InitImpl reads.
        Field field = Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Unsafe unsafe = (Unsafe) field.get(null);
        Field channel = Constants.class.getField("SDK_CHANNEL_ID");
        // The original value is kept and restored in finally, so later inits read the real channel
        // id even if this init throws.
        Object base = unsafe.staticFieldBase(channel);
        long offset = unsafe.staticFieldOffset(channel);
        Object kept = unsafe.getObject(base, offset);
        unsafe.putObject(base, offset, "");
        try {
            init();
        } finally {
            unsafe.putObject(base, offset, kept);
        }
        // A blank channel id fails init with the configuration error, and the SDK stays
        // uninitialized.
        assertEquals("[init error meta-data parameter configuration error]", events.toString());
        assertFalse(InitImpl.getInstance().isInit());

        init();
        assertTrue(InitImpl.getInstance().isInit() && VisitorImpl.getInstance().isOpenVisitorMode());

        // With READ_PHONE_STATE denied, init opens WanInitActivity to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_PHONE_STATE);
        TestSupport.later(4);
        XdGame.getInstance().init(game, this);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(WanInitActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<WanInitActivity> controller = Robolectric.buildActivity(WanInitActivity.class, intent).setup();
        WanInitActivity screen = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(READ_PHONE_STATE, asked.requestedPermissions[0]);
        // The grant result -1 is PackageManager.PERMISSION_DENIED; the denied screen then
        // finishes.
        screen.onRequestPermissionsResult(1, new String[]{READ_PHONE_STATE}, new int[]{-1});
        TestSupport.settle();
        assertTrue(screen.isFinishing());
        controller.pause().resume(); // the prompt has closed: the finishing screen asks nothing more
        TestSupport.settle();
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
        // Three events: the failure, the plain init, and an init ok reported even after the
        // permission was denied.
        assertEquals("[init error meta-data parameter configuration error, init ok, init ok]", events.toString());
    }

    @Test
    public void loginViewChosenFromTokenAndHistory() {
        init();
        openLogin();
        assertTrue(shown() instanceof WanVisitorLoginFragment);
        login.get().onBackPressed();
        // Backing out of the login screen reports loginError with 取消登录.
        assertEquals("[init ok, loginError 取消登录]", events.toString());
        closeLogin();

        HistoryAccountImpl.getInstance().addNewAccount("someone", "pass123", "0");
        openLogin();
        assertTrue(shown() instanceof WanAccountLoginFragment);
        login.get().onBackPressed();
        closeLogin();

        SpUtil.put("token", "abc");
        SpUtil.put("loginType", 1);
        openLogin();
        assertTrue(shown() instanceof WanAutoLoginFragment);
    }

    @Test
    public void accountLogin() {
        String uid = BackendServer.addAccount("player1", "right123", "");
        init();
        openLogin();
        tap("wan_tv_common_btn_right"); // visitor view: login by account
        assertTrue(shown() instanceof WanAccountLoginFragment);
        edit("wan_view_account_input").setText("player1");
        edit("wan_view_password_input").setText("wrong123");
        tap("wan_tv_theme_big_btn");
        // A wrong password shows the server's message as a toast, and no user is delivered.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(user);

        TestSupport.later(4);
        edit("wan_view_password_input").setText("right123");
        tap("wan_tv_theme_big_btn");
        assertEquals(uid, user.getUid());
        // The sign has the form of an MD5 digest: 32 lowercase hex digits.
        assertTrue(user.getSign().matches("[0-9a-f]{32}"));
        // tstamp is in seconds and must be within 60 of the current time.
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(user.getTstamp()), 60);
        assertTrue(login.get().isFinishing());
        // A successful login puts the account at the head of the history and stores its password.
        assertEquals("player1", HistoryAccountImpl.getInstance().getAccountList().get(0));
        assertEquals("right123", SpUtil.get("player1", ""));
        closeLogin();

        // an account of an earlier install whose name holds a marker word: the history list opens and closes
        HistoryAccountImpl.getInstance().addNewAccount("老用户01", "old123", "0");
        openLogin();
        tap("wan_tv_common_btn_left"); // auto view: switch account
        view("wan_view_account_input").findViewById(ResourceUtil.getResId("wan_img_edit_right")).performClick();
        // While the history list is open, the field shows the entry as "用户 " plus the name;
        // dismissing the list leaves the plain name.
        assertEquals("用户 老用户01", edit("wan_view_account_input").getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertEquals("老用户01", edit("wan_view_account_input").getText().toString());
    }

    @Test
    public void quickRegister() throws Exception {
        init();
        openLogin();
        tap("wan_tv_common_btn_left"); // visitor view: quick register; the server proposes an account
        // Quick register fills both fields with the server's proposal before the user confirms it.
        String name = edit("wan_view_account_input").getText().toString();
        String password = edit("wan_view_password_input").getText().toString();
        int shots = shots();
        // The proposed password has 8 characters.
        assertEquals(8, password.length());
        tap("wan_tv_theme_big_btn");
        assertNotNull(user.getUid());
        assertEquals(name, HistoryAccountImpl.getInstance().getAccountList().get(0));
        assertEquals(password, SpUtil.get(name, ""));
        assertEquals(shots + 1, shots()); // the account's screenshot
    }

    @Test
    public void visitorLogin() {
        init();
        openLogin();
        tap("wan_layout_visitor");
        assertNotNull(user.getUid());
        String name = HistoryAccountImpl.getInstance().getAccountList().get(0);
        // A visitor account is marked by "1" stored under ACCOUNT_TYPE_VISITOR plus its name.
        assertEquals("1", SpUtil.get(HistoryAccountImpl.ACCOUNT_TYPE_VISITOR + name, ""));
    }

    @Test
    public void phonePasswordLogin() {
        String uid = BackendServer.addAccount("phoneman", "phonepw1", "13800000001");
        init();
        openLogin();
        tap("wan_tv_common_btn_right"); // visitor view: account login
        tap("wan_tv_common_btn_right"); // account view: phone login
        edit("wan_view_account_input").setText("13800000001");
        edit("wan_view_password_input").setText("phonepw1");
        tap("wan_tv_theme_big_btn");
        assertEquals(uid, user.getUid());
        // Phone logins are kept in a separate phone history.
        assertEquals("13800000001", HistoryAccountImpl.getInstance().getPhoneList().get(0));
    }

    @Test
    public void phoneCodeLogin() {
        init();
        openLogin();
        tap("wan_tv_common_btn_right");
        tap("wan_tv_common_btn_right");
        tap("wan_tv_account_left_tips"); // phone view: code login
        edit("wan_view_account_input").setText("13800000002");
        tap("wan_tv_get_verification_code");
        assertFalse(view("wan_tv_get_verification_code").isEnabled()); // counting down
        edit("wan_view_verification_code_input").setText(BackendServer.lastCode("13800000002"));
        tap("wan_tv_theme_big_btn");
        assertNotNull(user.getUid());
        assertEquals("13800000002", HistoryAccountImpl.getInstance().getPhoneList().get(0));
    }

    @Test
    public void passwordResetBackToUpdatedLogin() {
        BackendServer.addAccount("forgetful", "oldpass1", "13800000003");
        init();
        HistoryAccountImpl.getInstance().addNewAccount("forgetful", "oldpass1", "0");
        openLogin();
        tap("wan_tv_account_forget_password");
        edit("wan_view_account_input").setText("13800000003");
        tap("wan_tv_get_verification_code");
        edit("wan_view_verification_code_input").setText(BackendServer.lastCode("13800000003"));
        edit("wan_view_password_input").setText("newpass1");
        tap("wan_tv_theme_big_btn");
        // After the reset, the account view is shown again, filled with the saved name and the new
        // password.
        assertTrue(shown() instanceof WanAccountLoginFragment);
        assertEquals("forgetful", edit("wan_view_account_input").getText().toString());
        assertEquals("newpass1", edit("wan_view_password_input").getText().toString());
    }

    @Test
    public void autoLoginAndSwitchAccount() {
        String uid = BackendServer.addAccount("regular", "regular1", "");
        init();
        HistoryAccountImpl.getInstance().addNewAccount("regular", "regular1", "0");
        openLogin();
        // The history account fills the account view, so only the button is tapped.
        tap("wan_tv_theme_big_btn"); // account view, filled from history
        assertEquals(uid, user.getUid());
        closeLogin();

        user = null;
        String fresh = MetaManager.instance().getSdkBaseUrl() + "avatar.png?v=3"; // not yet cached
        SpUtil.put("avatar", fresh);
        openLogin();
        assertTrue(shown() instanceof WanAutoLoginFragment);
        // The avatar not yet cached is downloaded and shown as a different bitmap from the cached
        // image.
        assertNotSame(ImageLoader.getInstance().getMemoryCache().getBitmapFromMemory(fresh), avatar()); // shown round
        // The auto view greets the last account by name.
        assertEquals("用户regular", ((TextView) view("wan_tv_account_left_tips")).getText().toString());
        // After 5 s on the main looper, the auto view logs in by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.settle();
        assertEquals(uid, user.getUid());
        closeLogin();

        String saved = MetaManager.instance().getSdkBaseUrl() + "avatar.png?v=4"; // on disk from an earlier run
        ImageLoader.getInstance().getLocalCache().setBitmapToLocal(saved, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        SpUtil.put("avatar", saved);
        openLogin();
        assertNotSame(ImageLoader.getInstance().getMemoryCache().getBitmapFromMemory(saved), avatar()); // kept whole
        tap("wan_tv_common_btn_left"); // switch account
        assertTrue(shown() instanceof WanAccountLoginFragment);
        // Switching accounts clears the stored user token.
        assertEquals("", LoginImpl.getInstance().getUserToken());
    }
}
