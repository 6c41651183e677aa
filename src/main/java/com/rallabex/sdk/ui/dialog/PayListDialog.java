/*
 * Payment-method chooser: shows the order amount and description from PayInfo and a grid of pay
 * ways, and hands the user's choice or the back arrow to an OnPayWaySelectListener. The
 * constructor inflates the layout, runs initView then initData, and shows the dialog, so the
 * listener is set on a dialog already visible; the click handlers read the field at click time, so
 * setting it later still works. PayWayAdapter builds each grid cell from the same list the item
 * click indexes into.
 */
package com.rallabex.sdk.ui.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallabex.sdk.base.bean.PayInfo;
import com.rallabex.sdk.base.bean.PayWayList;
import com.rallabex.sdk.base.utils.ResourceUtil;

import java.util.List;

public class PayListDialog extends BaseDialog {
    private PayInfo payInfo;
    private List<PayWayList.PayWay> payWayList;

    private TextView tvAmount, tvDesc;
    private GridView gridViewPayWay;

    private OnPayWaySelectListener payWaySelectListener;

    public static PayListDialog getInstance(Activity context, PayInfo payInfo, List<PayWayList.PayWay> payWayList) {
        return new PayListDialog(context, payInfo, payWayList);
    }

    private PayListDialog(Activity context, PayInfo payInfo, List<PayWayList.PayWay> payWayList) {
        super(context);
        // Neither the back key nor an outside touch closes it; closing is left to the back arrow
        // and the listener.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        this.payWayList = payWayList;
        this.payInfo = payInfo;
        setContentView(ResourceUtil.getLayoutId("wan_fragment_pay"));
        // initView must run first, as initData writes into the views it finds.
        initView();
        initData();
        if (context != null && !context.isFinishing()) {
            show();
        }
    }


    public void initView() {

        ((TextView) getViewByName("wan_tv_title")).setText("支付中心");
        final ImageView imgLogo = getViewByName("wan_img_logo");
        // The logo slot is reused as a back arrow; with no listener set it does nothing, and on
        // click the dialog is dismissed before onCancel is called.
        imgLogo.setBackgroundResource(ResourceUtil.getResMipmap("wan_icon_arrows_left"));
        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payWaySelectListener != null){
                    dismiss();
                    payWaySelectListener.onCancel();
                }
            }
        });

        tvAmount = getViewByName("wan_tv_pay_amount");
        tvDesc = getViewByName("wan_tv_pay_decs");
        gridViewPayWay = getViewByName("wan_gv_pay_way");
        gridViewPayWay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (payWaySelectListener != null) {
                    // The position maps straight into the list given to the constructor, the same
                    // list the adapter draws, so cell and pay way match; this handler doesn't
                    // close the dialog, leaving that to the listener.
                    payWaySelectListener.onSelect(position, payWayList.get(position));
                }
            }
        });

    }


    public void setOnPayWaySelectListener(OnPayWaySelectListener payWaySelectListener) {
        this.payWaySelectListener = payWaySelectListener;
    }


    public void initData() {

        // For example an amount of 6 shows as "¥ 6 元".
        final String  amount = "¥ " + payInfo.getAmount() + " 元";
        tvAmount.setText(amount);
        tvDesc.setText(payInfo.getDesc());

        PayWayAdapter adapter = new PayWayAdapter(this.payWayList);
        gridViewPayWay.setAdapter(adapter);

    }

    /**
     * Receives either the chosen pay way with its grid position, or a cancel from the back arrow.
     */
    public interface OnPayWaySelectListener {
        void onSelect(int position, PayWayList.PayWay way);

        void onCancel();
    }

    public class PayWayAdapter extends BaseAdapter {
        private List<PayWayList.PayWay> payWayList;

        PayWayAdapter(List<PayWayList.PayWay> payWayList) {
            this.payWayList = payWayList;
        }

        @Override
        public int getCount() {
            // A null list gives an empty grid rather than an error.
            return payWayList == null ? 0 : payWayList.size();
        }

        @Override
        public Object getItem(int position) {
            return payWayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New cells are inflated once and keep their views in a ViewHolder tag; recycled cells
            // reuse it, so each field is reset below for the new position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(ResourceUtil.getLayoutId("wan_item_pay_way"), null);
                holder.imgPayWay = convertView.findViewById(ResourceUtil.getResId("img_item_pay_way_icon"));
                holder.tvPayWay = convertView.findViewById(ResourceUtil.getResId("tv_item_pay_way_name"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final String payName = payWayList.get(position).getPay_name();
            holder.tvPayWay.setText(payName);

            String payType = payWayList.get(position).getPay_type();
            // Pay types map onto four icons: both alipay types share one, the five listed types
            // and any unknown type get the wxpay icon, unionpay and chinapay share one, and yeepay
            // has its own. The type must be non-null, as a switch on a null String throws.
            switch (payType) {
                case "alipay":
                case "chalipay":
                    holder.imgPayWay.setBackgroundResource(ResourceUtil.getResMipmap("wan_pay_icon_alipay"));
                    break;
                case "wftpay":
                case "wxgfpay":
                case "zwxpay":
                case "xzfpay":
                case "xcxpay":
                    holder.imgPayWay.setBackgroundResource(ResourceUtil.getResMipmap("wan_pay_icon_wxpay"));
                    break;
                case "unionpay":
                case "chinapay":
                    holder.imgPayWay.setBackgroundResource(ResourceUtil.getResMipmap("wan_pay_icon_ylpay"));
                    break;
                case "yeepay":
                    holder.imgPayWay.setBackgroundResource(ResourceUtil.getResMipmap("wan_pay_icon_yhpay"));
                    break;
                default:
                    holder.imgPayWay.setBackgroundResource(ResourceUtil.getResMipmap("wan_pay_icon_wxpay"));
                    break;
            }
            return convertView;
        }


        private class ViewHolder {
            ImageView imgPayWay;
            TextView tvPayWay;
        }
    }
}
