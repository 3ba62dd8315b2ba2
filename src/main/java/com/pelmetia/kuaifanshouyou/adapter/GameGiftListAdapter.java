/*
 * Adapts a list of GameName entries to rows showing an index and a name, with an H5 tag shown only
 * when plat_id is 3. The row whose index equals the static GetGiftActivity.index_letter is drawn
 * in a highlight color, and every other row is drawn in gray. The color is applied only inside
 * getView, so a change to that field shows only once the rows are drawn again. Child views are
 * cached in a ViewHolder tag when a row is first inflated.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.activity.GetGiftActivity;
import com.pelmetia.kuaifanshouyou.bean.GameName;

import java.util.List;

public class GameGiftListAdapter extends BaseAdapter {

	public static final String TAG = "GameGiftListAdapter";

	private LayoutInflater mInflater;

	private List<GameName> mNames;

	public GameGiftListAdapter(Context context, List<GameName> names) {
		mNames = names;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mNames == null ? 0 : mNames.size();
	}

	@Override
	public Object getItem(int position) {
		return mNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.syz_item_game_name, parent,
					false);
			holder = new ViewHolder();
			holder.index = (TextView) convertView.findViewById(R.id.indexTV);
			holder.name = (TextView) convertView.findViewById(R.id.nameTV);
			holder.tag_h5 = (TextView) convertView.findViewById(R.id.tag_h5);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GameName gameName = mNames.get(position);

		if (gameName.getPlat_id() == 3) {
			holder.tag_h5.setVisibility(View.VISIBLE);
		} else {
			holder.tag_h5.setVisibility(View.GONE);
		}

		// equals is called on index_letter, so that field must not be null when a row is drawn; a
		// null index on the GameName simply falls to the gray branch.
		if (GetGiftActivity.index_letter.equals(gameName.getIndex())) {
			holder.index.setTextColor(0xfffa9345);
			holder.name.setTextColor(0xfffa9345);
		} else {
			holder.index.setTextColor(0xff999999);
			holder.name.setTextColor(0xff999999);
		}

		holder.index.setText(gameName.getIndex());
		holder.name.setText(gameName.getName());
		return convertView;
	}

	class ViewHolder {
		TextView index;
		TextView name;
		TextView tag_h5;
	}
}
