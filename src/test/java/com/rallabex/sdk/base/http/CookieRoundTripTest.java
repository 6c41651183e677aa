/*
 * Checks, under Robolectric, that a GET through WanRequest saves the backend's cookie in the
 * Android CookieManager and sends it back on a later request. It also checks that
 * CookieUtil.cleanCookie removes the cookie and that CookieUtil.setCookie keeps every Set-Cookie
 * value of one response. The first test fires requests, then calls TestSupport.settle() before
 * each check, so every assertion reads finished calls. The second test needs no server: it hands
 * CookieUtil a connection that only supplies headers.
 */
package com.rallabex.sdk.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.CookieManager;

import com.rallabex.sdk.TestSupport;
import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.utils.DesTool;
import com.rallabex.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** WanRequest.get keeps the server's Set-Cookie and sends it back; a quick repeat is refused; each Set-Cookie is kept. */
@RunWith(RobolectricTestRunner.class)
public class CookieRoundTripTest {

    @Before
    public void setUp() {
        TestSupport.server();
    }

    @Test
    public void cookieSavedAndSentBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gets one entry per answer, "ok" for success or the error text, so the order of answers
        // can be compared as one list at the end.
        final List<String> answers = new ArrayList<>();
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onHttpStart() {
            }

            @Override
            public void onHttpSuccess(String data) {
                answers.add("ok");
            }

            @Override
            public void onHttpError(String msg) {
                answers.add(msg);
            }

            @Override
            public void onHttpEnd() {
            }
        };
        // Both init requests use this same sign, so the second init URL equals the first, and that
        // equality is what makes it count as too frequent.
        String sign = DesTool.getSign("");
        WanRequest.getInstance().get(activity, Api.URL_SDK_INIT + sign, callback);
        TestSupport.settle();
        // The lookup uses the init URL without the appended sign, so the cookie is found for that
        // address, not only for the exact request URL.
        String saved = CookieManager.getInstance().getCookie(Api.URL_SDK_INIT);
        assertTrue(saved.startsWith("sid="));

        // The repeated init URL, sent again at once, is answered with the error 请勿频繁请求; the fix
        // URL is a different URL and goes through, giving ok, the refusal, ok.
        WanRequest.getInstance().get(activity, Api.URL_SDK_INIT + sign, callback);
        WanRequest.getInstance().get(activity, Api.URL_SDK_FIX + sign, callback);
        TestSupport.settle();
        assertEquals(Arrays.asList("ok", "请勿频繁请求", "ok"), answers);
        // Equality with the cookie saved after the first call shows that a later request carried
        // it back unchanged.
        assertEquals(saved, BackendServer.lastCookie());

        CookieUtil.cleanCookie(activity);
        // Once cleaned, the manager holds nothing for the URL, so getCookie gives null rather than
        // an empty string.
        assertNull(CookieManager.getInstance().getCookie(Api.URL_SDK_INIT));
    }

    @Test
    public void everySetCookieHeaderIsKept() throws Exception {
        // A connection that never touches the network: connect and disconnect do nothing, and only
        // getHeaderFields answers, with two Set-Cookie values in one list.
        HttpURLConnection conn = new HttpURLConnection(new URL(Api.URL_SDK_INIT)) {
            @Override
            public Map<String, List<String>> getHeaderFields() {
                return Collections.singletonMap("Set-Cookie", Arrays.asList("a=1; Path=/", "b=2"));
            }

            @Override
            public void connect() {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public boolean usingProxy() {
                return false;
            }
        };
        // Both values are stored; reading back joins the names with "; " and drops the Path
        // attribute, so "a=1; Path=/" and "b=2" come back as "a=1; b=2".
        assertTrue(CookieUtil.setCookie(RuntimeEnvironment.getApplication(), conn));
        assertEquals("a=1; b=2", CookieManager.getInstance().getCookie(Api.URL_SDK_INIT));
    }
}
