/*
 * Shows a dropdown of stored account names and reports which one the user taps. setData copies the
 * names into a list owned by the popup, and the adapter draws each row from that list. Each row
 * gets a label chosen from a per-account type held in SpUtil. A tap passes that row's string to
 * the listener and then closes the popup.
 */
package com.rallabex.sdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rallabex.sdk.base.impl.HistoryAccountImpl;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountPopView extends PopupWindow {

    private Activity activity;

    private ListView listView;

    private ArrayAdapter<String> adapter;
    private List<String> stringList;

    private OnItemClickListener onItemClickListener;

    public AccountPopView(Activity activity) {
        this.activity = activity;
        // Focusable together with outside-touchable lets a tap outside the popup dismiss it. The
        // transparent drawable gives it a background that draws nothing.
        this.setFocusable(true);
        this.setTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setOutsideTouchable(true);
        update();
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("wan_view_pop_account"), null);
        listView = view.findViewById(ResourceUtil.getResId("wan_lv_account_pop"));

        this.setContentView(view);

        // Rows exist only after setData has created the adapter, so stringList is non-null
        // whenever this fires.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(stringList.get(position));
                }
                // The popup closes even when no listener is registered.
                dismiss();
            }
        });

    }

    /**
     * A null argument leaves the current rows untouched, while an empty list clears them. The
     * caller's list is copied, so later changes to it do not reach the popup.
     */
    public void setData(List<String> historyAccountList) {
        if (historyAccountList == null) {
            return;
        }
        if (stringList == null) {
            stringList = new ArrayList<>();
        }
        stringList.clear();
        stringList.addAll(historyAccountList);
        if (adapter == null) {
            // The adapter is built on the first call and bound to stringList itself. Later calls
            // refill that same list in place and only need notifyDataSetChanged.
            adapter = new ArrayAdapter<String>(activity, ResourceUtil.getLayoutId("wan_item_account"), stringList) {

                @Override
                @NonNull
                public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    String account = stringList.get(position);
                    // The key is the constant prefix joined with the account name. A missing entry
                    // defaults to "0", so accounts without a stored type get the "用户 " label.
                    String type = (String) SpUtil.get(HistoryAccountImpl.ACCOUNT_TYPE_VISITOR + account, "0");
                    TextView textView = view.findViewById(ResourceUtil.getResId("wan_tv_item_account"));
                    SpannableString mSpannableString;
                    if ("0".equals(type)) {
                        int color = Color.parseColor("#DB5138");
                        mSpannableString = new SpannableString("用户 " + account);
                        ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(color);
                        // The span from 0 to 3 covers the two-character label plus its space. For
                        // example, "用户 abc" colours only "用户 " and leaves "abc" in the default
                        // colour.
                        mSpannableString.setSpan(mForegroundColorSpan, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        int color = Color.parseColor("#F4AE2C");
                        mSpannableString = new SpannableString("游客 " + account);
                        ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(color);
                        mSpannableString.setSpan(mForegroundColorSpan, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    textView.setText(mSpannableString);

                    return view;
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(String userName);
    }

}
