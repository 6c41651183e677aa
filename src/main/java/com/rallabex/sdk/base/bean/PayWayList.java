/*
 * Wraps the list of pay ways offered for an order, each a pay_type and a pay_name; getPay_list
 * returns the held list itself, which is null if never filled.
 */
package com.rallabex.sdk.base.bean;

import java.util.List;

/**
 * The pay ways the server offers for an order.
 */
public class PayWayList {

    private List<PayWay> pay_list;

    public List<PayWay> getPay_list() {
        return pay_list;
    }

    public static class PayWay {

        private String pay_type;
        private String pay_name;

        public String getPay_type() {
            return pay_type;
        }

        public String getPay_name() {
            return pay_name;
        }
    }
}
