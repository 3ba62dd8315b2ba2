/*
 * Shows a list of GameName rows, each with an index letter and a name, and highlights the rows
 * whose index equals the letter currently selected in GameAccountActivity. The selected letter is
 * read again on every getView call, so a change to it only shows on rows bound after that, for
 * example after notifyDataSetChanged. Each row also shows its tag_h5 label when the entry's plat
 * id is 3.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.activity.GameAccountActivity;
import com.pelmetia.kuaifanshouyou.bean.GameName;

import java.util.List;

public class GameNameListAdapter extends BaseAdapter {
	public static final String TAG = "GameNameListAdapter";
	/**
	 * Kept as the caller's list, not a copy, so the caller's later changes show after a data-set
	 * refresh. A null list counts as empty in getCount.
	 */
	private List<GameName> mNames;
	private LayoutInflater mInflater;
	
	public GameNameListAdapter(Context context, List<GameName> names) {
		this.mNames = names;
		this.mInflater = LayoutInflater.from(context);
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
		// The id is just the position, so ids do not follow an item when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // A new row is inflated only when there is no recycled view. Its ViewHolder goes into the
        // view's tag, so a reused row skips the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.syz_item_game_name, parent,false);
            holder = new ViewHolder();
            holder.index = (TextView) convertView.findViewById(R.id.indexTV);
            holder.name = (TextView) convertView.findViewById(R.id.nameTV);
            holder.tag_h5=(TextView) convertView.findViewById(R.id.tag_h5);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        GameName gameName = mNames.get(position);
        // Both branches set visibility because a recycled row still has the state from the item it
        // showed before.
        if(gameName.getPlat_id()==3){
        	holder.tag_h5.setVisibility(View.VISIBLE);
        }else{
        	holder.tag_h5.setVisibility(View.GONE);
        }
        
        // indexLetter() must be non-null here. The row whose index equals it
        // gets the distinct color and the others get the second one.
        if(indexLetter().equals(gameName.getIndex())){
        	holder.index.setTextColor(0xff61ab18);
        	holder.name.setTextColor(0xff61ab18);
        }else{
        	holder.index.setTextColor(0xff999999);
        	holder.name.setTextColor(0xff999999);
        }
        // Index and name are written last, after the colors, so each rebinding fully overwrites
        // the recycled row.
        holder.index.setText(gameName.getIndex());
        holder.name.setText(gameName.getName());
		return convertView;
	}

	/** 当前选中的索引字母 */
	protected String indexLetter() {
		return GameAccountActivity.index_letter;
	}
	
	class ViewHolder {
		TextView index;
		TextView name;
		TextView tag_h5;
	}

}
