/*
 * Shows a list of coin balance records with time, change, balance and type, and opens a small
 * popup with a record's note when its type text is tapped. getView recycles rows through a
 * ViewHolder kept in the view tag. Each type view carries its record's mark as its tag and uses
 * the adapter as its click listener. onClick reads that tag and passes it to showRecordTip, which
 * builds one popup on first use and reuses it for later taps.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.bean.Record;

import java.util.List;

public class RecordListAdapter extends BaseAdapter implements View.OnClickListener {
    private List<Record> records;

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Created on the first tap and kept, so later taps only change its text and position.
     */
    private PopupWindow tipPopWindow;
    private TextView tipTV;

    public RecordListAdapter (Context context, List<Record> records) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.records = records;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.syz_item_coin_detail, parent, false);
            holder.time = (TextView)convertView.findViewById(R.id.timeTV);
            holder.change = (TextView)convertView.findViewById(R.id.changeTV);
            holder.balance = (TextView)convertView.findViewById(R.id.balanceTV);
            holder.type = (TextView)convertView.findViewById(R.id.detailTV);
            convertView.setTag(holder);
        }

        // Rows alternate backgrounds, with even positions such as 0 and 2 getting bg_2 and odd
        // ones bg_1. This is set on every bind because recycled views keep their old background.
        if (position%2 == 0) {
            convertView.setBackgroundResource(R.color.syz_gray_list_item_bg_2);
        } else {
            convertView.setBackgroundResource(R.color.syz_gray_list_item_bg_1);
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();
        Record record = records.get(position);
        holder.time.setText(record.getTimeStr());
        // The empty-string concatenation turns the numeric value into text, so setText shows the
        // number itself.
        holder.change.setText(record.getChange()+"");
        holder.balance.setText(record.getBalance()+"");
        holder.type.setText(record.getType());
        // The record's mark is kept as the view tag, so one shared listener can show the right
        // note without a separate click handler for each row.
        holder.type.setTag(record.getMark());
        holder.type.setOnClickListener(RecordListAdapter.this);
        Drawable right = mContext.getResources().getDrawable(R.drawable.syz_ic_record_more);
        right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());

        return convertView;
    }

    class ViewHolder {
        public TextView time;
        public TextView change;
        public TextView balance;
        public TextView type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which keeps getItem and getView from being called on it.
        return records==null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onClick(View view) {
        // The cast relies on the tag having been set from a record's mark in getView.
        String tip = (String)view.getTag();
        showRecordTip(tip, view);
    }

    private void showRecordTip(String tip, View anchor) {
        if (tipPopWindow == null) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tipTV = (TextView)inflater.inflate(R.layout.syz_pop_record_tip, null);

            // Focusable popup sized to its text content.
            tipPopWindow = new PopupWindow(tipTV, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    true);
            tipPopWindow.setOutsideTouchable(true);
            // A fully transparent background is set together with outside-touchable, so touching
            // outside the popup dismisses it.
            ColorDrawable dw = new ColorDrawable(0x00000000);
            tipPopWindow.setBackgroundDrawable(dw);
        }

        tipTV.setText(tip);
        // Shown directly below the tapped type text. The same popup moves to whichever row was
        // tapped last.
        tipPopWindow.showAsDropDown(anchor);
    }
}
