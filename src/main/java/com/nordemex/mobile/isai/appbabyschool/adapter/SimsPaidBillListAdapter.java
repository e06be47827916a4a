/*
 * Fills one row per paid bill with the student and bill name, the total, the pay date and way, and
 * three collapsible parts: the fee items, the remark and the filled transfer info. Whether each
 * part shows is kept on the bill item itself (isShowDetail, isShowRemark, isShowFilledInfo), not
 * on the row, so that state follows the data when views are recycled. The detail and remark
 * buttons flip their flag and redraw the whole list. The filled button only hands the item to the
 * Callback; this adapter itself never changes isShowFilledInfo.
 */
package com.nordemex.mobile.isai.appbabyschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nordemex.mobile.isai.appbabyschool.R;
import com.nordemex.mobile.isai.appbabyschool.utils.Tool;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsPaidBillDetail;
import com.nordemex.mobile.isai.appbabyschool.vo.SimsTransferAcc;

/**
 * A row per paid bill. Its detail (fee items), remark and transfer-info parts show by the item's
 * flags; the detail and remark buttons toggle their own part, the filled button is the Callback's.
 */
public class SimsPaidBillListAdapter extends DataListAdapter<SimsPaidBillDetail> {

    public interface Callback {
        void onFilledBtnClick(SimsPaidBillDetail item);
    }

    private final Context mContext;
    private final Callback mCallback;

    public SimsPaidBillListAdapter(Context context, Callback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The ViewHolder is stored as the row view's tag on first inflation, so a recycled view
        // skips the nine findViewById lookups.
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_sims_paid_bill, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The item is final so that the click listeners below act on this row's bill, even after
        // the view is reused for another row.
        final SimsPaidBillDetail item = getItem(position);
        holder.nameTv.setText(mContext.getString(R.string.sims_paid_bill_name_format, item.stud_chi, item.bill_name));
        holder.amountTv.setText(mContext.getString(R.string.sims_bill_total_amount_format, Tool.formatMoney(item.pay_amt)));
        holder.payDateTv.setText(mContext.getString(R.string.sims_paid_bill_pay_date_format, item.pay_date, item.pay_way));

        StringBuilder detail = new StringBuilder();
        if (item.item_list != null) {
            for (SimsPaidBillDetail.Item fee : item.item_list) {
                // A newline goes before every fee line but the first, so two fees give
                // "line1\nline2" with no trailing newline. A null item_list leaves the detail text
                // empty.
                detail.append(detail.length() > 0 ? "\n" : "")
                        .append(mContext.getString(R.string.sims_paid_bill_item_format, fee.item_name, Tool.formatMoney(fee.item_amt)));
            }
        }
        holder.detailTv.setText(detail);
        holder.detailTv.setVisibility(item.isShowDetail ? View.VISIBLE : View.GONE);

        // The remark button hides for a null or empty remark, but remarkTv's own visibility
        // follows isShowRemark alone.
        holder.remarkBtn.setVisibility(TextUtils.isEmpty(item.remark) ? View.GONE : View.VISIBLE);
        holder.remarkTv.setText(item.remark);
        holder.remarkTv.setVisibility(item.isShowRemark ? View.VISIBLE : View.GONE);

        StringBuilder info = new StringBuilder();
        if (item.info_list != null) {
            for (SimsTransferAcc.Info transfer : item.info_list) {
                info.append(info.length() > 0 ? "\n" : "").append(mContext.getString(R.string.sims_bill_transfer_info_format,
                        transfer.transfer_date, Tool.formatMoney(transfer.transfer_amt), transfer.transfer_account));
            }
        }
        // With no transfer entries, whether the list is null or empty, this part shows the no-data
        // text instead of staying blank.
        holder.filledInfoTv.setText(info.length() > 0 ? info : mContext.getString(R.string.no_data));
        holder.filledInfoTv.setVisibility(item.isShowFilledInfo ? View.VISIBLE : View.GONE);

        holder.detailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag lives on the item, and notifyDataSetChanged makes getView run again, so
                // the toggled part shows or hides on the next pass.
                item.isShowDetail = !item.isShowDetail;
                notifyDataSetChanged();
            }
        });
        holder.remarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.isShowRemark = !item.isShowRemark;
                notifyDataSetChanged();
            }
        });
        // This listener is replaced on each getView along with the other two, so a recycled row
        // never reports the bill it showed before.
        holder.filledBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onFilledBtnClick(item);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        final TextView nameTv;
        final TextView amountTv;
        final TextView payDateTv;
        final Button detailBtn;
        final Button remarkBtn;
        final Button filledBtn;
        final TextView detailTv;
        final TextView remarkTv;
        final TextView filledInfoTv;

        ViewHolder(View view) {
            nameTv = (TextView) view.findViewById(R.id.list_item_bill_name_tv);
            amountTv = (TextView) view.findViewById(R.id.list_item_bill_amount_tv);
            payDateTv = (TextView) view.findViewById(R.id.list_item_bill_pay_date_tv);
            detailBtn = (Button) view.findViewById(R.id.list_item_bill_detail_btn);
            remarkBtn = (Button) view.findViewById(R.id.list_item_bill_remark_btn);
            filledBtn = (Button) view.findViewById(R.id.list_item_bill_filled_btn);
            detailTv = (TextView) view.findViewById(R.id.list_item_bill_detail_tv);
            remarkTv = (TextView) view.findViewById(R.id.list_item_bill_remark_tv);
            filledInfoTv = (TextView) view.findViewById(R.id.list_item_bill_filled_info_tv);
        }
    }
}
