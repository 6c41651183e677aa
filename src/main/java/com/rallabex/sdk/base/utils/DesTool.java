/*
 * Builds MD5-based request signatures and AES-CBC encrypted payloads, all keyed from the channel
 * key returned by MetaManager. The AES key is the first 16 hex characters of the MD5 of that key.
 * encrypt draws a fresh 16-character IV, Base64-encodes the ciphertext, and signs iv+value+key
 * with MD5. It then wraps value, iv and sign as JSON and Base64-encodes that again. decrypt
 * reverses these steps and checks the signature before decrypting, returning an empty string on a
 * mismatch or failure.
 */
package com.rallabex.sdk.base.utils;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.rallabex.sdk.base.config.MetaManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("TrulyRandom")
public class DesTool {

    /**
     * Three MD5 rounds: the content is hashed, the channel key is appended and the result is
     * hashed, and that hex string is hashed once more.
     */
    public static String getSignV3(String content) {
        return Md5(Md5(Md5(content) + MetaManager.instance().getChannelKey()));
    }


    public static String getSign(String content) {
        // Hashes content plus channel key, then hashes only the last 24 hex characters of that
        // 32-character digest.
        String sign1 = Md5(content + (MetaManager.instance().getChannelKey()));
        return Md5(sign1.substring(8, sign1.length()));
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset.
     */
    public static String Md5(String plainText) {
        StringBuffer buf = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            byte b[] = md.digest();
            int i;
            buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Java bytes are signed, so adding 256 maps -1 to 255 (hex ff).
                if (i < 0)
                    i += 256;
                // Pads single-digit values so each byte yields two characters; for example, 10
                // becomes 0a.
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }


    public static String decrypt(String inputText) {
        // Expects Base64 of a JSON object holding value, iv and sign. Missing fields come back
        // from JsonUtils as empty strings.
        String jsonString = new String(Base64.decode(inputText, Base64.DEFAULT));
        String value = JsonUtils.getStringValue(jsonString, "value");
        String iv = JsonUtils.getStringValue(jsonString, "iv");
        String sign = JsonUtils.getStringValue(jsonString, "sign");
        String key16 = getAppKey();

        String signTmp = Md5(iv + value + key16);
        // The signature must match before any decryption, so a payload that was altered or made
        // with another key yields an empty string.
        if (!signTmp.equals(sign)) {
            LogUtil.e("decrypt error: sign is not match! ");
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // 16 ASCII hex characters give a 16-byte key, which means AES-128.
            SecretKeySpec skeySpec = new SecretKeySpec(key16.getBytes(), "AES");
            // The IV string's bytes are used directly, so they must come to 16 bytes.
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            byte[] cipherText = cipher.doFinal(Base64.decode(value, Base64.DEFAULT));
            return new String(cipherText).trim();
        } catch (Exception e) {
            LogUtil.e("decrypt error：" + e.getMessage());
            return "";
        }
    }

    public static String encrypt(String inputContent) {
        String iv = getIV();
        String key16 = getAppKey();
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");// 算法/模式/补码方式
            SecretKeySpec skeySpec = new SecretKeySpec(key16.getBytes(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);// 使用CBC模式，需要一个向量iv，可增加加密算法的强度
            byte[] encrypted = cipher.doFinal(inputContent.getBytes());
            // Base64.DEFAULT inserts line breaks. trim removes only the trailing one, and the same
            // trimmed string is both signed and sent.
            String value = new String(Base64.encode(encrypted, Base64.DEFAULT)).trim();
            String sign = Md5(iv + value + key16);
            Map<String, String> map = new HashMap<String, String>();
            map.put("value", value);
            map.put("iv", iv);
            map.put("sign", sign);
            return Base64.encodeToString(JsonUtils.mapToJsonString(map).getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    /**
     * 产生随机字符串iv
     *
     * @return
     */
    private static String getIV() {
        // Draws 16 characters from a 36-character alphabet, giving a 16-byte ASCII IV.
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 16; i++) {
            String rand = "abcdefghijklmnopqrstuvwxyz0123456789";
            char c = rand.charAt(random.nextInt(rand.length()));
            sb.append(c);
        }
        return sb.toString();
    }

    private static String getAppKey() {
        // encrypt and decrypt both derive the key here, so both sides must share the same channel
        // key.
        return Md5(MetaManager.instance().getChannelKey()).substring(0, 16);
    }
}
