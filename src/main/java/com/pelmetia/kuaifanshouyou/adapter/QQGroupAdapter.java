/*
 * Shows a list of QQ groups as rows, each with a name, a number and a status button, and reports
 * button taps to a caller-supplied Handler. getView recycles row views through a ViewHolder stored
 * as the view's tag, and bindView fills them. Row names come from a string array resource read
 * once in the constructor, and only the first row is styled as joinable.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.bean.QQGroup;

import java.util.List;

public class QQGroupAdapter extends BaseAdapter {
    private List<QQGroup> mQqGroups;
    private Handler handler;
    private LayoutInflater mInflater;
    /**
     * Row labels from the QQGroupIndex array, indexed in reverse order of list position by
     * bindView.
     */
    private String[] qqGroupIndexs;

    public QQGroupAdapter (Context context, List<QQGroup> qqGroups, Handler handler) {
        mInflater = LayoutInflater.from(context);
        mQqGroups = qqGroups;
        this.handler = handler;
        qqGroupIndexs = context.getResources().getStringArray(R.array.QQGroupIndex);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view never asks getItem or getView for a row.
        return mQqGroups==null ? 0 : mQqGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return mQqGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is passed in, and its holder is
        // attached as the tag that bindView reads back.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.syz_item_qq_group, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        bindView(convertView, position);

        return convertView;
    }

    /**
     * Expects a view made by getView, because the holder is taken from its tag.
     */
    public void bindView(View v, final int position) {
        ViewHolder holder = (ViewHolder)v.getTag();
        QQGroup qqGroup = mQqGroups.get(position);

        // Labels run backwards through the array: with 3 groups, position 0 takes index 2 and
        // position 2 takes index 0, so the array must have at least as many entries as the list.
        holder.name.setText(qqGroupIndexs[mQqGroups.size()-position-1]);
        holder.number.setText(qqGroup.getNumber());

        // Every row is restyled on each bind, since a recycled view may still carry the other
        // style.
        if (position == 0) {
            holder.status.setBackgroundResource(R.drawable.syz_qqgroup_join);
            holder.status.setText("申请加入");
            holder.status.setTextColor(Color.parseColor("#3c63bb"));
        } else {
            holder.status.setBackgroundResource(R.drawable.syz_qqgroup_full_bg);
            holder.status.setText("已满");
            holder.status.setTextColor(Color.parseColor("#b7b7b7"));
        }

        holder.status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a Message whose what field is the row position to the handler, which
                // decides what a tap does.
                handler.obtainMessage(position).sendToTarget();
            }
        });
    }

    class ViewHolder {
        TextView name;
        TextView number;
        Button status;

        public ViewHolder(View convertView) {
            name = (TextView)convertView.findViewById(R.id.qqGroupIndex);
            number = (TextView)convertView.findViewById(R.id.qqGroupTV);
            status = (Button)convertView.findViewById(R.id.qqGroupStatus);
        }
    }
}
