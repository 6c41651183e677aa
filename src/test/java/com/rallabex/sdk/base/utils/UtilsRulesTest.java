/*
 * Pins the accept and reject cases of DataCheckUtils, a DesTool encrypt and decrypt round trip
 * plus a tampered sign, and how JsonUtils answers empty or malformed JSON.
 */
package com.rallabex.sdk.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The data checks, DesTool's AES format and JsonUtils' answers. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void dataChecks() {
        // User names: "abc_123" with an underscore passes, while two characters, nineteen
        // characters or Chinese characters fail.
        assertTrue(DataCheckUtils.isUserName("abc_123"));
        assertFalse(DataCheckUtils.isUserName("ab"));
        assertFalse(DataCheckUtils.isUserName("abcdefghij123456789"));
        assertFalse(DataCheckUtils.isUserName("中文名字"));
        assertTrue(DataCheckUtils.isPassword("abc123"));
        // Passwords differ from user names: an underscore is refused, and five characters are too
        // few where six pass.
        assertFalse(DataCheckUtils.isPassword("abc_123"));
        assertFalse(DataCheckUtils.isPassword("abc12"));
        // A phone number needs 11 digits, so 10 fail; a phone code needs 6 digits, so 5 fail.
        assertTrue(DataCheckUtils.isPhoneNumber("13800000000"));
        assertFalse(DataCheckUtils.isPhoneNumber("1380000000"));
        assertTrue(DataCheckUtils.isPhoneCode("123456"));
        assertFalse(DataCheckUtils.isPhoneCode("12345"));
        assertTrue(DataCheckUtils.isName("张三"));
        // A one-character name fails where two Chinese characters pass.
        assertFalse(DataCheckUtils.isName("张"));
        assertTrue(DataCheckUtils.isId("110101199001011234"));
        // 18 digits pass as an ID; 19 digits and the empty string do not.
        assertFalse(DataCheckUtils.isId("1101011990010112345"));
        assertFalse(DataCheckUtils.isId(""));
    }

    @Test
    public void desToolRoundTripAndSignMismatch() throws Exception {
        String secret = DesTool.encrypt("pass1234");
        assertEquals("pass1234", DesTool.decrypt(secret));

        // The cipher text is Base64 of a JSON object with a sign field; after that field is
        // changed and the object re-encoded, decrypt answers with an empty string instead of
        // throwing.
        JSONObject json = new JSONObject(new String(Base64.decode(secret, Base64.DEFAULT)));
        json.put("sign", "bad" + json.getString("sign"));
        String tampered = Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT);
        assertEquals("", DesTool.decrypt(tampered));
    }

    @Test
    public void jsonAnswers() {
        // An empty array and text that is not JSON both give null, not an empty list.
        assertNull(JsonUtils.jsonArrayToStringList("[]"));
        assertNull(JsonUtils.jsonArrayToStringList("not json"));
        // Unreadable input or a missing key gives a default: "" for strings, -1 for ints.
        assertEquals("", JsonUtils.getStringValue("not json", "a"));
        assertEquals(-1, JsonUtils.getIntValue("{\"b\":1}", "a"));
        assertEquals("x", JsonUtils.getStringValue("{\"a\":\"x\"}", "a"));
    }
}
