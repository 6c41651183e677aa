/*
 * Drives the game-facing pay call end to end under Robolectric. setUp initializes the SDK with
 * purchase tracking configured, then registers and logs in an account against BackendServer. Each
 * test calls pay, builds WanPayActivity from the intent that call queued, picks a pay way from the
 * list dialog and records what reaches the PayCallback in the shared results list. Each outcome
 * appends "paid" or "error " plus the message, so comparing the whole list checks both which
 * outcome came and that it came once. tearDown resets the static paid flags and tracking state,
 * since those statics outlive a single test, and later() must run before a second payment in one
 * test so the throttle lets it through.
 */
package com.rallabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.GridView;

import com.alipay.sdk.app.PayTask;
import com.kwai.monitor.log.TurboAgent;
import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.bean.PayWayList;
import com.rallabex.sdk.base.bean.RoleInfo;
import com.rallabex.sdk.base.bean.User;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.callback.InitCallback;
import com.rallabex.sdk.base.callback.PayCallback;
import com.rallabex.sdk.base.callback.UserCallback;
import com.rallabex.sdk.base.config.MetaManager;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.manager.TimerManager;
import com.rallabex.sdk.base.othersdk.EventCountUtil;
import com.rallabex.sdk.base.othersdk.KSHelper;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.ui.activity.WanPayActivity;
import com.rallabex.sdk.ui.dialog.BaseDialog;
import com.rallabex.sdk.ui.dialog.PayListDialog;
import com.rallabex.sdk.ui.dialog.PayWebDialog;
import com.rallabex.sdk.ui.dialog.TipsDialog;
import com.rallabex.stub.BackendServer;
import com.rallabex.xdsy.XdGame;
import com.swiftfintech.pay.activity.PayPlugin;
import com.ulopay.android.h5_library.manager.CheckOderManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** XdGame.pay through WanPayActivity, the pay-way list and each billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Every init, login and pay callback appends here in arrival order; setUp requires it to be
     * empty, so an init or login failure stops the test before any payment.
     */
    private final List<String> results = new ArrayList<>();
    private Activity game;
    /**
     * Controller of the most recently started pay activity; startPay replaces it, so isFinishing
     * checks always refer to the last payment begun.
     */
    private ActivityController<WanPayActivity> pay;

    @Before
    public void setUp() {
        // Starts BackendServer on first use and resets it, so a moneyLimit, antiAddiction or clock
        // setting from one test does not carry into the next.
        TestSupport.server();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Tracking is configured before init so the payment tests can look for the "pay 6.0" event
        // in TurboAgent.EVENTS.
        tracking("{\"sdk\":\"ks\",\"ks_app_id\":\"1\",\"ks_app_name\":\"game\"}");
        XdGame.getInstance().init(game, new InitCallback() {
            public void onSuccess() {
            }

            public void onError(String msg) {
                results.add("init " + msg);
            }
        });
        // Init's requests run on the SDK's thread pool; settle waits for them and for main-looper
        // posts before the login callback is set.
        TestSupport.settle();
        XdGame.getInstance().setUserCallback(new UserCallback() {
            public void onLoginSuccess(User user) {
            }

            public void onLoginError(String msg) {
                results.add("login " + msg);
            }

            public void onLogout() {
            }
        });
        // Instead of driving the login views, the registration below hands the server's answer
        // straight to wanLoginSuccess.
        XdGame.getInstance().login(game);
        // What the account login fragment does with the server's answer.
        WanRequestHelper.register(game, "payer1", "abc123", new HttpCallback() {
            public void onHttpSuccess(String data) {
                LoginImpl.getInstance().wanLoginSuccess(data);
            }

            public void onHttpError(String msg) {
                results.add("login " + msg);
            }
        });
        TestSupport.settle();
        // The list is the failure message, so a failed setUp shows which init or login error
        // arrived.
        assertTrue(results.toString(), results.isEmpty() && LoginImpl.getInstance().isLogin());
        // Drops activities started during login so that startPay's getNextStartedActivity returns
        // the one started by pay.
        shadowOf(game).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        // The paid flags are static; left set, they would make the next test's payment succeed.
        PayTask.setPaidForTest(false);
        PayPlugin.setPaidForTest(false);
        CheckOderManager.setPaidForTest(false);
        // Null clears the tracking config and events so the next setUp applies its own config to a
        // fresh MetaManager.
        tracking(null);
    }

    @Test
    public void alipayPaidReachesTheGameAndTracking() {
        startPay(6);
        // Set after the list shows and before choosing, so the PayTask call that choose triggers
        // reports a completed payment.
        PayTask.setPaidForTest(true);
        choose("alipay");
        // choose's settle can return before the answer comes back from another thread, so this
        // polls for it.
        awaitResult();
        assertEquals(Arrays.asList("paid"), results);
        // The server issued an order before the payment ran, and the tracking event is recorded
        // only on success.
        assertNotNull(BackendServer.lastOrderId());
        assertTrue(TurboAgent.EVENTS.contains("pay 6.0"));
        assertTrue(pay.get().isFinishing());
    }

    @Test
    public void unpaidAlipayGivesOnError() {
        startPay(6);
        choose("alipay");
        awaitResult();
        // The unpaid path reports an empty message, hence the bare "error " entry.
        assertEquals(Arrays.asList("error "), results);
        assertNotNull(BackendServer.lastOrderId());
        assertFalse(TurboAgent.EVENTS.contains("pay 6.0"));
        assertTrue(pay.get().isFinishing());
    }

    @Test
    public void refusalsBeforeThePayView() {
        // A null PayInfo is refused synchronously; remove(0) empties the list for the next check.
        XdGame.getInstance().pay(game, null, callback());
        assertEquals("error pay error : 支付参数为空", results.remove(0));

        startPay(6);
        // A second pay right after startPay falls inside the 3 s throttle, so it is refused and no
        // new activity is queued.
        XdGame.getInstance().pay(game, payInfo(6), callback());
        assertEquals(Arrays.asList("error 支付请求过于频繁，请稍微再试！"), results);
        assertNull(shadowOf(game).getNextStartedActivity());

        results.clear();
        XdGame.getInstance().logout(game);
        // With the session ended, pay refuses with its not-logged-in message and starts nothing.
        XdGame.getInstance().pay(game, payInfo(6), callback());
        assertEquals(Arrays.asList("error 未登录"), results);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void amountLimitRefusedAfterTheTip() {
        // A limit of 5 against an amount of 6 means the server refuses the payment, and the
        // refusal message quotes the 5.
        BackendServer.settings.moneyLimit = 5;
        startPay(6);
        // The tip appears before any callback; results stays empty until its OK is tapped.
        BaseDialog tip = (BaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof TipsDialog && results.isEmpty());
        tip.getViewByName("wan_tv_tips_ok").performClick();
        assertEquals(Arrays.asList("error 超出充值限额，单笔最多5元"), results);
        // No order was created, so the limit is enforced before an order is requested.
        assertNull(BackendServer.lastOrderId());
        assertTrue(pay.get().isFinishing());
    }

    @Test
    public void cancelFromTheList() {
        startPay(6);
        PayListDialog list = (PayListDialog) ShadowDialog.getLatestDialog();
        // Tapping the list dialog's logo cancels: it closes the dialog, reports "pay cancel." and
        // finishes the activity, all before any order exists.
        list.getViewByName("wan_img_logo").performClick();
        assertEquals(Arrays.asList("error pay cancel."), results);
        assertFalse(list.isShowing());
        assertNull(BackendServer.lastOrderId());
        assertTrue(pay.get().isFinishing());
    }

    @Test
    public void webPayAlertResults() {
        WebView web = webPay("yeepay");
        // Stripping everything up to "order_id=" from the loaded URL must leave exactly the order
        // id the server just issued.
        assertEquals(BackendServer.lastOrderId(), shadowOf(web).getLastLoadedUrl().replaceAll(".*order_id=", ""));
        // A "loading" alert is not a result and must not reach the callback.
        alert(web, "loading");
        assertTrue(results.isEmpty());
        alert(web, "success");
        assertEquals(Arrays.asList("paid"), results);
        assertTrue(TurboAgent.EVENTS.contains("pay 6.0") && pay.get().isFinishing());

        results.clear();
        // webPay calls later(5) first, so this second payment in the same test is not throttled.
        alert(webPay("chalipay"), "failure");
        assertEquals(Arrays.asList("error pay fail"), results);

        // back asks first; only the tip's OK cancels
        results.clear();
        webPay("xzfpay");
        // Back on the web dialog opens a TipsDialog asking first, rather than cancelling at once.
        ShadowDialog.getLatestDialog().onBackPressed();
        BaseDialog ask = (BaseDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof TipsDialog && results.isEmpty());
        ask.getViewByName("wan_tv_tips_ok").performClick();
        assertEquals(Arrays.asList("error pay cancel."), results);
        assertTrue(pay.get().isFinishing());
    }

    @Test
    public void wftpayActivityResultCodes() {
        startPay(6);
        // Without the paid flag, the wftpay result comes back as "cancel".
        choose("wftpay");
        assertEquals(Arrays.asList("error cancel"), results);

        results.clear();
        // Moves the stored request times 5 s back so the 3 s throttle admits a new payment.
        TestSupport.later(5);
        PayPlugin.setPaidForTest(true);
        startPay(6);
        // xcxpay is driven by the same PayPlugin paid flag, so it reports success here.
        choose("xcxpay");
        assertEquals(Arrays.asList("paid"), results);
        assertTrue(TurboAgent.EVENTS.contains("pay 6.0") && pay.get().isFinishing());
    }

    @Test
    public void zwxpayChecksOnResume() throws Exception {
        startPay(6);
        choose("zwxpay");
        // Nothing is reported until the activity resumes; the order check starts on resume.
        assertTrue(results.isEmpty());
        pay.pause().resume();
        // Two resumes start overlapping checks, yet the final list must hold a single entry.
        pay.pause().resume(); // back again while the first check is still running
        awaitResult();
        // The sleep and idle let a late second check post its result before the single-entry
        // assertion.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("error NOTPAY"), results);

        results.clear();
        TestSupport.later(5);
        CheckOderManager.setPaidForTest(true);
        startPay(6);
        choose("zwxpay");
        pay.pause().resume();
        awaitResult();
        assertEquals(Arrays.asList("paid"), results);
        // A resume after the result was delivered must not report it again.
        pay.pause().resume();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("paid"), results);
    }

    @Test
    public void antiAddictionBeforePay() {
        BackendServer.settings.antiAddiction = true;
        // Init is repeated with antiAddiction on; later(4) first lets its requests pass the
        // throttle.
        TestSupport.later(4);
        XdGame.getInstance().init(game, new InitCallback() {
            public void onSuccess() {
            }

            public void onError(String msg) {
                results.add("init " + msg);
            }
        });
        TestSupport.settle();
        // back while the real-name dialog asks: cancelled, and the play-time timer runs again
        startPay(6);
        // Back while the real-name dialog is showing cancels the payment with the expected
        // message.
        pay.get().onBackPressed();
        assertEquals(Arrays.asList("error 取消支付"), results);
        // One minute of looper time must add exactly one minute for this user, showing the
        // play-time timer runs again after the cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(1, TimerManager.getInstance().getTimeMinutes(SpUtil.getUserId()));

        // a minor named in the forbidden hours: the tip, then the payment fails and he is logged out
        results.clear();
        TestSupport.later(5);
        // Hour 23 on the server clock, with an ID giving age 10 below, puts a minor inside the
        // forbidden hours.
        BackendServer.settings.clock = AfterLoginTest.at(23);
        startPay(6);
        AfterLoginTest.realName(AfterLoginTest.idNumber(LocalDate.now().minusYears(10)));
        // Only after the tip's OK does the payment fail; the activity then finishes and the user
        // is logged out.
        AfterLoginTest.tap(ShadowDialog.getLatestDialog(), "wan_tv_tips_ok");
        assertEquals(Arrays.asList("error " + AfterLoginTest.FORBIDDEN), results);
        assertTrue(pay.get().isFinishing());
        assertFalse(LoginImpl.getInstance().isLogin());
    }

    // ---- steps ----

    private PayCallback callback() {
        return new PayCallback() {
            public void onSuccess() {
                results.add("paid");
            }

            public void onError(String msg) {
                results.add("error " + msg);
            }
        };
    }

    /**
     * Fixed role and game order id; an amount of 6 shows up in tracking as "pay 6.0".
     */
    private static PayInfo payInfo(int amount) {
        RoleInfo role = new RoleInfo();
        role.setRoleName("hero");
        role.setZoneId("1");
        PayInfo info = new PayInfo();
        info.setAmount(amount);
        info.setOrderId("cp-1");
        info.setDesc("60 gems");
        info.setRoleInfo(role);
        return info;
    }

    /** XdGame.pay, then the pay activity it starts, up to the pay-way list (or the first refusal). */
    private void startPay(int amount) {
        XdGame.getInstance().pay(game, payInfo(amount), callback());
        // Robolectric does not launch started activities, so the test builds WanPayActivity from
        // the queued intent and runs it through setup itself.
        pay = Robolectric.buildActivity(WanPayActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        TestSupport.settle();
    }

    private void choose(String payType) {
        // Clicks every item whose pay_type matches; if none matches, nothing is clicked and only
        // settle runs.
        GridView grid = ((PayListDialog) ShadowDialog.getLatestDialog()).getViewByName("wan_gv_pay_way");
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((PayWayList.PayWay) grid.getAdapter().getItem(i)).getPay_type().equals(payType)) {
                // No item view is needed; the position is also passed as the item id.
                grid.performItemClick(null, i, i);
            }
        }
        TestSupport.settle();
    }

    private WebView webPay(String payType) {
        TestSupport.later(5);
        startPay(6);
        choose(payType);
        // The content WebView of the dialog that the chosen web pay way opens.
        return ((PayWebDialog) ShadowDialog.getLatestDialog()).getViewByName("wan_web_content");
    }

    /** What the page's alert(message) does. */
    private static void alert(WebView web, String message) {
        // A one-element array lets the anonymous receiver record the confirmation.
        final boolean[] confirmed = {false};
        shadowOf(web).getWebChromeClient().onJsAlert(web, web.getUrl(), message,
                new JsResult(new JsResult.ResultReceiver() {
                    public void onJsResultComplete(JsResult result) {
                        confirmed[0] = true;
                    }
                }));
        // The SDK's chrome client must confirm every alert; an unconfirmed JsResult would leave
        // the page waiting.
        assertTrue(confirmed[0]);
    }

    /** AlipayHelper answers from its own thread. */
    private void awaitResult() {
        // Polls for up to 5000 ms, idling the main looper so results posted from another thread
        // are delivered; it returns on the first entry, and on timeout the caller's assertion
        // fails.
        long end = System.currentTimeMillis() + 5000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    /** Purchase tracking through Kuaishou, as an APK's META-INF/package_config would set it; null undoes it. */
    private static void tracking(String packageConfig) {
        // Clearing the singleton and the init flag makes the next call build fresh config and run
        // tracking setup again.
        ReflectionHelpers.setStaticField(MetaManager.class, "metaManager", null);
        ReflectionHelpers.setStaticField(KSHelper.class, "isKSTinit", false);
        TurboAgent.EVENTS.clear();
        if (packageConfig != null) {
            // Sets the config text as if read from the package, then runs the application-start
            // tracking setup with it.
            ReflectionHelpers.setField(MetaManager.instance(), "metaContent", packageConfig);
            EventCountUtil.applicationOnCreate(RuntimeEnvironment.getApplication());
        }
    }
}
