// Stand-in for the FN SDK host (not served by any registry): the named arguments passed to invoke.
package com.lanvelor.fnsdk.core;

import java.util.HashMap;
import java.util.Map;

public class SsjjFNParams {
    private final Map<String, Object> mValues = new HashMap<String, Object>();

    public void put(String key, Object value) {
        mValues.put(key, value);
    }

    public Object getObj(String key) {
        return mValues.get(key);
    }

    /** An Integer value, a number given as text, or def when absent. */
    public Integer get(String key, Integer def) {
        Object v = mValues.get(key);
        if (v == null) {
            return def;
        }
        return v instanceof Integer ? (Integer) v : Integer.valueOf(v.toString().trim());
    }
}
