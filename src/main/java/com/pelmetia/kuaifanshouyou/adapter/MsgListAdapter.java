/*
 * Binds user messages to list rows, showing the formatted time, title, an unread dot, and an icon
 * and label picked from the message's style code 1 to 4.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.bean.UserMsg;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;

import java.util.List;

/**
 * 我的消息界面（消息列表的数据适配器）
 */
public class MsgListAdapter extends BaseAdapter {

	private List<UserMsg> mMessages;
	private Context mContext;
	private LayoutInflater mInflater;

	public MsgListAdapter(Context context, List<UserMsg> userMsgs) {
		mMessages = userMsgs;
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return mMessages == null ? 0 : mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and cached in the holder; recycled rows
		// reuse that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.syz_item_msg, null);

			holder.msgTv_style = (TextView) convertView
					.findViewById(R.id.tv_style);
			holder.msgData = (TextView) convertView.findViewById(R.id.tv_data);
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);

			holder.msgIv = (ImageView) convertView.findViewById(R.id.iv_style);
			holder.noread_reddot = convertView
					.findViewById(R.id.msg_noread_reddot);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserMsg msg = mMessages.get(position);
		// The time is turned into text by StrUtils.getLocalTimeStr using the format string
		// resource.
		holder.msgData.setText(StrUtils.getLocalTimeStr(msg.getTime(),R.string.syz_msgtime_format_new));
		
		holder.titleTv.setText(msg.getTitle());
		
		int style = msg.getStyle();
		boolean read = msg.isRead();
		if (read) {
			// INVISIBLE rather than GONE keeps the dot's space, so read and unread rows keep the
			// same layout.
			holder.noread_reddot.setVisibility(View.INVISIBLE);
		}else{
			holder.noread_reddot.setVisibility(View.VISIBLE);
		}
		
		// Style 1 is system, 2 activity, 3 exclusive, 4 today's hot; for any other value the icon
		// and label are left as they were, so a recycled row keeps those of the message it showed
		// before.
		if (1 == style) {
			holder.msgIv.setImageResource(R.drawable.msg_pic_system);
			holder.msgTv_style.setText("系统消息");
		}else if(2 == style){
			holder.msgIv.setImageResource(R.drawable.msg_pic_active);
			holder.msgTv_style.setText("活动消息");
		}else if(3 == style){
			holder.msgIv.setImageResource(R.drawable.msg_pic_special);
			holder.msgTv_style.setText("专属消息");
		}else if(4 == style){
			holder.msgIv.setImageResource(R.drawable.msg_pic_today_hot);
			holder.msgTv_style.setText("今日热点");
		}

		return convertView;
	}

	class ViewHolder {
		public TextView msgData;
		public TextView msgTv_style;
		public ImageView msgIv;
		public TextView titleTv;
		public View noread_reddot;
	}

}
