/*
 * Stores the history of login names locally, in two lists ordered most-recent-first: ordinary
 * accounts and phone accounts. Each list is saved as a JSON array string in SpUtil under the key
 * "account" or "phone". Passwords are saved under the account name itself, and visitor flags under
 * ACCOUNT_TYPE_VISITOR plus the name. When neither list exists locally, getHistoryAccount fetches
 * the history from the server and fills both lists.
 */
package com.rallabex.sdk.base.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.rallabex.sdk.base.callback.HttpCallback;
import com.rallabex.sdk.base.http.WanRequestHelper;
import com.rallabex.sdk.base.utils.JsonUtils;
import com.rallabex.sdk.base.utils.LogUtil;
import com.rallabex.sdk.base.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryAccountImpl {

    /**
     * 普通账号
     */
    public static String TYPE_ACCOUNT = "account";
    /**
     * 手机号账号
     */
    public static String TYPE_PHONE = "phone";
    public static String ACCOUNT_TYPE_VISITOR = "account_type_visitor"; //是否是游客账号
    private static HistoryAccountImpl historyAccount;

    public static HistoryAccountImpl getInstance() {
        if (historyAccount == null) {
            synchronized (LoginImpl.class) {
                if (historyAccount == null) {
                    historyAccount = new HistoryAccountImpl();
                }
            }
        }
        return historyAccount;
    }

    public void getHistoryAccount(Activity activity) {
        LogUtil.showLine();
        LogUtil.i("get account list");
        List<String> accountList = getAccountList();
        List<String> phoneList = getPhoneList();
        // The server is asked only when both lists are missing. If either list exists, even an
        // empty phone list, no request is made.
        if (accountList == null && phoneList == null) {
            LogUtil.i("no account , request account list!");
            WanRequestHelper.getHistoryAccount(activity, new HttpCallback() {
                @Override
                public void onHttpSuccess(String result) {
                    LogUtil.i("request account list success ,save! ");

                    String phones_list = JsonUtils.getStringValue(result, "phones_list");//手机号账号
                    // The phone list is saved as the raw JSON string it arrived in, with no
                    // passwords or visitor flags.
                    saveHistoryData(TYPE_PHONE, phones_list);

                    String accounts_list = JsonUtils.getStringValue(result, "accounts_list");//普通账号
                    String visitor_list = JsonUtils.getStringValue(result, "visitor_list");//游客账号

                    List<String> accounts = JsonUtils.jsonArrayToStringList(accounts_list);//普通账号列表
                    List<String> visitor = JsonUtils.jsonArrayToStringList(visitor_list);//游客账号列表

                    // Each name is added at the front one at a time, so the final order is
                    // reversed, and visitors come ahead of accounts. For example, accounts
                    // ["a","b"] then visitors ["v"] become ["v","b","a"].
                    saveHistoryAccount(accounts, "0");
                    saveHistoryAccount(visitor, "1");
                }

                @Override
                public void onHttpError(String msg) {
                    LogUtil.i("request account list error: " + msg);
                }
            });
        } else {
            LogUtil.i("has account, return");
        }
    }

    private void saveHistoryAccount(List<String> accounts, String isVisitor) {
        if (accounts != null && accounts.size() > 0) {
            for (String account : accounts) {
                addNewAccount(account, "", isVisitor);
            }
        }
    }

    public List<String> getAccountList() {
        return getHisToryAccount(TYPE_ACCOUNT);
    }

    public List<String> getPhoneList() {
        return getHisToryAccount(TYPE_PHONE);
    }

    public void addNewAccount(String accountName, String password, String isVisitor) {
        addAccount(TYPE_ACCOUNT, accountName, password, isVisitor);
    }

    public void addNewPhone(String accountName, String password, String isVisitor) {
        addAccount(TYPE_PHONE, accountName, password, isVisitor);
    }

    /**
     * Moves or inserts the name at the head of the list, removing an earlier copy so it is not
     * listed twice. For example, ["b","a"] plus "a" becomes ["a","b"]. An empty password leaves
     * any saved password untouched, but the visitor flag is always overwritten.
     */
    private void addAccount(String type, String accountName, String password, String isVisitor) {
        if (TextUtils.isEmpty(accountName)) {
            LogUtil.e("add new account fail, name is empty:" + accountName);
            return;
        }
        List<String> temp = new ArrayList<>();
        temp.add(0, accountName.trim());
        if (!TextUtils.isEmpty(password)) {
            SpUtil.put(accountName, password);
        }
        SpUtil.put(ACCOUNT_TYPE_VISITOR + accountName, isVisitor);
        List<String> accountList;
        if (TYPE_ACCOUNT.equals(type)) {
            accountList = getAccountList();
        } else {
            accountList = getPhoneList();
        }
        if (accountList != null) {
            if (accountList.contains(accountName)) {
                accountList.remove(accountName);
            }

            temp.addAll(accountList);
        }
        String jsonStr = JsonUtils.stringListToJsonString(temp);
        saveHistoryData(type, jsonStr);
    }

    /**
     * Returns null rather than an empty list when nothing is saved. Callers such as
     * getHistoryAccount rely on null to mean "no history".
     */
    private List<String> getHisToryAccount(String type) {
        String historyAccount = (String) SpUtil.get(type, "");
        if (TextUtils.isEmpty(historyAccount)) {
            return null;
        } else {
            return JsonUtils.jsonArrayToStringList(historyAccount);
        }
    }

    public void saveHistoryData(String type, String data) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        SpUtil.put(type, data);
    }

    /**
     * Reads the password saved under the most recent account name. It returns "" when there are no
     * accounts or no saved password.
     */
    public String getAccountPwd() {
        List<String> list = getInstance().getAccountList();
        if (list != null && list.size() != 0) {
            return (String) SpUtil.get(list.get(0), "");
        } else {
            return "";
        }
    }

    /**
     * 删除最新的用户信息
     */
    public void clearTopAccount() {
        // Only the head of the account list is dropped. The password and visitor flag saved under
        // that name stay in SpUtil.
        List<String> accountList = getAccountList();
        if (accountList != null && accountList.size() > 0) {
            accountList.remove(0);
            String jsonStr = JsonUtils.stringListToJsonString(accountList);
            saveHistoryData(TYPE_ACCOUNT, jsonStr);
        }
    }
}
