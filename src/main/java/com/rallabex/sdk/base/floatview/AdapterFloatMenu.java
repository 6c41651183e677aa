/*
 * Binds FloatMenu items into the horizontal float menu and opens each item's page in
 * WanWebActivity on click. Besides drawing a red dot on items that SpUtil.hasFloatMenuMsg reports,
 * it keeps menuMsgType, the list of types currently showing a dot. That list is rebuilt during a
 * bind pass: it is cleared when position 0 binds and summarized into SpUtil.setFloatMsg when the
 * last position binds, so it relies on items binding from first to last. Clicks update the list
 * and SpUtil so the overall message flag follows the remaining dots.
 */
package com.rallabex.sdk.base.floatview;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallabex.sdk.base.impl.InitImpl;
import com.rallabex.sdk.base.impl.LoginImpl;
import com.rallabex.sdk.base.utils.ResourceUtil;
import com.rallabex.sdk.base.utils.SpUtil;
import com.rallabex.sdk.base.utils.ToastUtil;
import com.rallabex.sdk.ui.activity.WanWebActivity;

import java.util.ArrayList;
import java.util.List;

public class AdapterFloatMenu extends RecyclerView.Adapter<AdapterFloatMenu.ViewHolder> {
    /**
     * The list passed in by FloatMenuView is the same object it holds, so removals made here
     * change it too.
     */
    private List<FloatMenu> menuList;
    private Context context;
    private List<String> menuMsgType;

    public AdapterFloatMenu(Context context, List<FloatMenu> menuList) {
        this.context = context;
        this.menuList = menuList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId("wan_item_float_menu"), parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (menuList == null) {
            return;
        }
        final FloatMenu menu = menuList.get(position);
        holder.imgMenu.setImageResource(menu.getIcon());
        holder.imgMenuTxt.setText(menu.getTitle());
        final String time = menu.getTime();
        final String type = menu.getType();
        // Position 0 starts a new pass, so types left over from the previous binding are dropped.
        if (position == 0) {
            if (menuMsgType == null) {
                menuMsgType = new ArrayList<>();
            }
            menuMsgType.clear();
        }

        if (SpUtil.hasFloatMenuMsg(type, time)) {
            menuMsgType.add(type);
            holder.imgMenuMsg.setVisibility(View.VISIBLE);
        } else {
            holder.imgMenuMsg.setVisibility(View.GONE);
        }

        // Once the last item is bound, the overall float message flag is set from whether any
        // bound item showed a dot.
        if (position == menuList.size() - 1) {
            if (menuMsgType.size() > 0) {
                SpUtil.setFloatMsg(true);
            } else {
                SpUtil.setFloatMsg(false);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu before acting on the click; FloatManager restarts its timer
                // after doing so.
                FloatManager.removeMenuView();
                String url;
                if (TextUtils.isEmpty(menu.getUrl())) {
                    ToastUtil.showLong("developing...");
                } else {
                    Intent intent;
                    if (position == 0) {
                        // The first item always opens the centre URL from the init parameters and
                        // starts the token query with "?".
                        url = InitImpl.getInstance().getInitParam().getH5_center_url() + "?token=" + LoginImpl.getInstance().getUserInfoToken();
                        intent = new Intent(context, WanWebActivity.class);
                        intent.putExtra(WanWebActivity.TAG_URL, url);
                        context.startActivity(intent);
                    } else {
                        // Other items append the token with "&", so their menu URLs must already
                        // contain a query string.
                        url = menu.getUrl() + "&token=" + LoginImpl.getInstance().getUserInfoToken();
                        intent = new Intent(context, WanWebActivity.class);
                        intent.putExtra(WanWebActivity.TAG_URL, url);
                        context.startActivity(intent);

                        if (menuMsgType.contains(type)) {
                            // 未实名时保留实名菜单的提示
                            if (type.equals("menu_real_name") && !LoginImpl.getInstance().isRealName()) {
                                // For an unverified user this returns before the click is
                                // recorded, so the real-name dot and flag stay on.
                                return;
                            }
                            menuMsgType.remove(type);
                        }
                        if ("menu_message".equals(type)) {
                            // The message item disappears after being opened.
                            // notifyItemRangeChanged rebinds the following items so their click
                            // listeners capture their new positions.
                            menuList.remove(position);
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, menuList.size());
                        }
                        SpUtil.setFloatMenuClick(menu.getType(), true);
                        // The overall flag stays on while any other type still has a dot.
                        SpUtil.setFloatMsg(menuMsgType.size() != 0);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return menuList == null ? 0 : menuList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgMenu;
        ImageView imgMenuMsg;
        TextView imgMenuTxt;

        ViewHolder(View view) {
            super(view);
            // Views are looked up by resource name at run time through ResourceUtil.
            imgMenu = view.findViewById(ResourceUtil.getResId("wan_img_float_menu"));
            imgMenuMsg = view.findViewById(ResourceUtil.getResId("wan_img_float_menu_msg"));
            imgMenuTxt = view.findViewById(ResourceUtil.getResId("wan_img_float_menu_txt"));
        }
    }
}
