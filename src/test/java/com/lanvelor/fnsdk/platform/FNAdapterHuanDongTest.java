/*
 * Exercises FNAdapterHuanDong the way the FN host calls it. The host's listeners append each
 * callback to events, and initAndLogin runs init, login and a visitor tap on the real login
 * screen. The tests then check the user handed back, a payment, role logging and the adapter's
 * invoke and support answers. TestSupport.settle is called between each step and the check of its
 * result.
 */
package com.lanvelor.fnsdk.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.rallabex.sdk.TestSupport;
import com.rallabex.sdk.base.bean.LoginParam;
import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.impl.PayImpl;
import com.rallabex.sdk.base.impl.RoleImpl;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.ui.activity.WanLoginActivity;
import com.rallabex.sdk.ui.activity.WanPayActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The FN adapter as the FN host calls it. */
@RunWith(RobolectricTestRunner.class)
public class FNAdapterHuanDongTest {

    /**
     * Callbacks as strings such as "init" and "login <uid>", compared as a whole list in the first
     * test.
     */
    private final List<String> events = new ArrayList<String>();
    private final Host host = new Host();
    private Activity game;
    private FNAdapterHuanDong adapter;

    /** The FN host's listeners: each records what it is told. */
    private class Host implements SsjjFNInitListener, SsjjFNUserListener, SsjjFNPayListener {
        /**
         * Kept so the tests can read the logged-in uid and its ext JSON.
         */
        SsjjFNUser user;

        public void onSucceed() {
            events.add("init");
        }

        /**
         * Init and pay failures both land here, so the pay test reads the refusal from events.
         */
        public void onFailed(String msg) {
            events.add("failed " + msg);
        }

        public void onLoginSucceed(SsjjFNUser u) {
            user = u;
            events.add("login " + u.uid);
        }

        public void onLoginFailed(String msg) {
            events.add("loginFailed " + msg);
        }

        public void onLogout() {
            events.add("logout");
        }
    }

    @Before
    public void setUp() {
        TestSupport.server();
        TestSupport.later(4);
        // Grants READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE before any adapter call.
        HostStart.device(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new FNAdapterHuanDong();
    }

    /** init; once it succeeds, as the host does, the user listener, login, and a visitor login tap. */
    private void initAndLogin() {
        adapter.init(game, host);
        TestSupport.settle();
        // The user listener and login come only after init has settled, matching a host that waits
        // for init's success.
        adapter.setUserListener(host);
        adapter.login(game);
        TestSupport.settle();
        // login starts its screen as an intent on the game activity, and the login activity is
        // built from that same intent.
        Intent shown = shadowOf(game).getNextStartedActivity();
        ActivityController<WanLoginActivity> login = Robolectric.buildActivity(WanLoginActivity.class, shown).setup();
        // The visitor entry is found by its resource name through ResourceUtil.
        login.get().findViewById(ResourceUtil.getResId("wan_layout_visitor")).performClick();
        TestSupport.settle();
        // The login screen has finished itself; the system would now destroy it.
        login.pause().stop().destroy();
    }

    @Test
    public void initThenLoginHandsTheHostTheUser() throws Exception {
        initAndLogin();

        // The expected values come from the SDK's own record of the login, so the test checks the
        // hand-off rather than fixed data.
        LoginParam server = LoginImpl.getInstance().getUserInfo();
        // Exactly two callbacks, init then login, with no failure between them.
        assertEquals("[init, login " + server.getUserid() + "]", events.toString());
        JSONObject ext = new JSONObject(host.user.ext);
        assertEquals(server.getUserid(), ext.getString("uid"));
        assertEquals(server.getSign(), ext.getString("sign"));
        assertEquals(server.getTstamp(), ext.getString("tstamp"));
        // fnpid is the one fixed value in ext.
        assertEquals("1254", ext.getString("fnpid"));
    }

    @Test
    public void payRefusesNonWholePriceAndJoinsTheOrderId() {
        initAndLogin();
        String uid = host.user.uid;
        SsjjFNProduct product = new SsjjFNProduct();
        product.uid = uid;
        product.serverId = "s1";
        product.callbackInfo = "cb";
        product.price = "6";
        adapter.pay(game, product, host); // the first payment: the FN order id arrives after the call
        TestSupport.settle();
        // A whole price starts the SDK's pay screen and records an amount of 6.
        assertEquals(WanPayActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        PayInfo info = PayImpl.getInstance().getPayInfo();
        assertEquals(6, info.getAmount());
        // FN order id (digits, its "_uid" dropped) + c__ callbackInfo + s__ server + u__ uid
        assertTrue(info.getOrderId(), info.getOrderId().matches("\\d{17}c__cbs__s1u__" + uid));

        // The same price with decimals is refused with a failure naming the price.
        product.price = "6.00";
        adapter.pay(game, product, host);
        TestSupport.settle();
        assertEquals("failed 金额格式不正确，price=6.00", events.get(events.size() - 1));
        // The earlier getNextStartedActivity call consumed the first pay screen, so null here
        // means the second call started nothing.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void roleLogsReachSetRoleInfoWithTheCreateTime() {
        initAndLogin();
        // No role yet: the create time lookup fails and the role goes on with an empty time.
        adapter.logRoleLevel("2", "s1");
        assertEquals("", RoleImpl.getInstance().getRoleInfo().get("createTime"));
        assertEquals("2", RoleImpl.getInstance().getRoleInfo().get("roleLevel"));

        // Taken just before logCreateRole, so the create time, in whole seconds, is expected to
        // equal it.
        String seconds = String.valueOf(System.currentTimeMillis() / 1000);
        adapter.logCreateRole("r7", "Hero", "s1", "Server 1");
        assertEquals(seconds, RoleImpl.getInstance().getRoleInfo().get("createTime"));
        // TestSupport.later(5) runs between creation and entering the game, and the create time
        // must still be the one set at creation.
        TestSupport.later(5);
        adapter.logEnterGame("r7", "Hero", "3", "s1", "Server 1");
        assertEquals(seconds, RoleImpl.getInstance().getRoleInfo().get("createTime"));
        // Entering the game also passes the zone name into the role info.
        assertEquals("Server 1", RoleImpl.getInstance().getRoleInfo().get("zoneName"));
    }

    @Test
    public void invokeAndSupportedFunctions() {
        SsjjFNParams params = new SsjjFNParams();
        // A permission result for request code 3 with one grant (0 is PERMISSION_GRANTED).
        params.put("requestCode", "3");
        params.put("permissions", new String[]{"android.permission.CAMERA"});
        params.put("grantResults", new int[]{0});
        // invoke answers true for the calls the adapter handles and false for onBackPressed.
        assertTrue(adapter.invoke(game, "onRequestPermissionsResult", params, null));
        assertTrue(adapter.invoke(game, "onConfigurationChanged", new SsjjFNParams(), null));
        assertFalse(adapter.invoke(game, "onBackPressed", new SsjjFNParams(), null));

        // isSurportFunc answers true for these names and false for pay.
        assertTrue(adapter.isSurportFunc("logout"));
        assertTrue(adapter.isSurportFunc("showPlatformExitDialog"));
        assertTrue(adapter.isSurportFunc("onConfigurationChanged"));
        assertFalse(adapter.isSurportFunc("pay"));
    }
}
