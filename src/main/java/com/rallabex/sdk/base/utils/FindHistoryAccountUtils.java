/*
 * Imports accounts saved by an older login store into HistoryAccountImpl, once per install.
 * isFristInstallApp reports true until getOldAccountList runs. getOldAccountList clears the flag
 * first, then reads a Base64 string holding a Java-serialized list of maps from the named
 * SharedPreferences file, and adds each username and password as a history account.
 */
package com.rallabex.sdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.rallabex.sdk.base.impl.HistoryAccountImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FindHistoryAccountUtils {
    /**
     * 标记是否进行过老账号导入
     */
    private static final String KEY_FIND_HISTORY_ACCOUNT = "wan_find_history_account";

    public static boolean isFristInstallApp(){
        // Defaults to true when the flag has never been written.
        return (boolean) SpUtil.get(KEY_FIND_HISTORY_ACCOUNT, true);
    }


    /**
     * 查找得到老的历史账号
     */
    public static void getOldAccountList(Context context, String fileName) {
        // The flag is cleared before reading, so a failed or empty import is not retried.
        SpUtil.put(KEY_FIND_HISTORY_ACCOUNT, false);
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        // A missing "userlist" entry means there is nothing to import.
        String userlistStr = sp.getString("userlist", null);
        if (userlistStr != null) {
            List<HashMap<String, String>> userlist = decodeAccountList(userlistStr);
            // Each map's "username" and "userpass" values are passed as they are, or null when a
            // key is absent. The third argument is always "0".
            for (int i = 0; i < userlist.size(); i++) {
                String username = userlist.get(i).get("username");
                String userpass = userlist.get(i).get("userpass");
                HistoryAccountImpl.getInstance().addNewAccount(username, userpass, "0");
            }
        }

    }

    @SuppressWarnings("unchecked")
    private static List<HashMap<String, String>> decodeAccountList(String base64Data) {
        byte[] data = Base64.decode(base64Data.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ObjectInputStream ois;
        // Starts as an empty list, so a caught decoding failure returns an empty list rather than
        // null.
        List<HashMap<String, String>> accountList = new ArrayList<>();
        try {
            ois = new ObjectInputStream(bais);
            // The cast checks only that the object is a List; element types are not verified.
            accountList = (List<HashMap<String, String>>) ois.readObject();
            ois.close();
        } catch (StreamCorruptedException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        } catch (ClassNotFoundException e) {

            e.printStackTrace();
        }

        return accountList;
    }


}
