/*
 * Binds each Record into a striped row showing time, change amount, balance and type, and reuses
 * recycled rows through a ViewHolder kept in the view tag. The list is held by reference, so
 * changes to it appear after the caller notifies the adapter.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.bean.Record;

import java.util.List;

/**
 * Shows the same record rows as RecordListAdapter with its own item layout. Tapping the type text
 * does nothing.
 */
public class CashRecordListAdapter extends BaseAdapter {
    private List<Record> records;

    private Context mContext;
    private LayoutInflater mInflater;

    private PopupWindow tipPopWindow;
    private TextView tipTV;

    public CashRecordListAdapter (Context context, List<Record> records) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.records = records;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views and the holder are created only for a fresh row; a recycled row already carries
        // its holder, and the getTag call below reads it in both cases.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            // Passing parent with attachToRoot false gives the row its layout parameters without
            // adding it; the ListView adds the row itself.
            convertView = mInflater.inflate(R.layout.syz_item_coin_detail1, parent, false);
            holder.time = (TextView)convertView.findViewById(R.id.timeTV);
            holder.change = (TextView)convertView.findViewById(R.id.changeTV);
            holder.balance = (TextView)convertView.findViewById(R.id.balanceTV);
            holder.type = (TextView)convertView.findViewById(R.id.detailTV);
            convertView.setTag(holder);
        }

        // The stripe is reapplied on each bind because recycled rows keep their old background.
        // Even positions use bg_2.
        if (position%2 == 0) {
            // For example, position 0 gets bg_2, position 1 gets bg_1 and position 2 gets bg_2
            // again.
            convertView.setBackgroundResource(R.color.syz_gray_list_item_bg_2);
        } else {
            convertView.setBackgroundResource(R.color.syz_gray_list_item_bg_1);
        }

        ViewHolder holder = (ViewHolder)convertView.getTag();
        // A null list reports a count of zero, so this line only runs with a non-null list and a
        // position below its size.
        Record record = records.get(position);
        holder.time.setText(record.getTimeStr());
        // Appending "" forces setText(CharSequence); passing the int directly would be looked up
        // as a resource id.
        holder.change.setText(record.getChange()+"");
        holder.balance.setText(record.getBalance()+"");
        holder.type.setText(record.getType());

        return convertView;
    }

    /**
     * Caches the four TextViews so that findViewById runs only once per inflated row.
     */
    class ViewHolder {
        public TextView time;
        public TextView change;
        public TextView balance;
        public TextView type;
    }

    @Override
    public int getCount() {
        return records==null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not stay with a record when the list changes.
        return position;
    }
}
