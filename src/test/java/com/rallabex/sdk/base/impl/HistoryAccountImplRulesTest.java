/*
 * Checks HistoryAccountImpl's remembered accounts under Robolectric. Adding an account puts it at
 * the front, and a repeat moves it there while keeping its stored password. An empty name is
 * skipped, and the third argument is kept in SpUtil under ACCOUNT_TYPE_VISITOR plus the name.
 * Phones go into a separate list that stays null until the first phone, and clearTopAccount
 * removes the front entry.
 */
package com.rallabex.sdk.base.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rallabex.sdk.base.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** HistoryAccountImpl: newest first, no duplicates, passwords kept, phones apart. */
@RunWith(RobolectricTestRunner.class)
public class HistoryAccountImplRulesTest {

    @Test
    public void newestFirstWithoutDuplicates() {
        HistoryAccountImpl history = HistoryAccountImpl.getInstance();
        history.addNewAccount("anna", "annapw1", "0");
        history.addNewAccount("bert", "", "1");
        history.addNewAccount("anna", "", "0"); // moves to the front, keeps her password
        history.addNewAccount("", "x", "0");    // ignored
        assertEquals(Arrays.asList("anna", "bert"), history.getAccountList());
        assertEquals("annapw1", history.getAccountPwd());
        assertEquals("1", SpUtil.get(HistoryAccountImpl.ACCOUNT_TYPE_VISITOR + "bert", ""));
        assertNull(history.getPhoneList());

        history.addNewPhone("13800000001", "", "0");
        history.addNewPhone("13800000002", "", "0");
        history.addNewPhone("13800000001", "", "0");
        assertEquals(Arrays.asList("13800000001", "13800000002"), history.getPhoneList());

        history.clearTopAccount();
        assertEquals(Arrays.asList("bert"), history.getAccountList());
    }
}
