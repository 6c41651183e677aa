/*
 * Receives the fragment list together with the fragment that was selected.
 */
package com.rallabex.sdk.base.callback;

import android.support.v4.app.Fragment;

import java.util.List;

public interface OnFragmentSelectListener {

    void onSelect(List<Fragment> list, Fragment currentFragment);
}
