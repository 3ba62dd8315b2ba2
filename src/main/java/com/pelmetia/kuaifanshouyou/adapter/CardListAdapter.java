/*
 * Shows a list of cards as rows with an icon loaded by Universal Image Loader, a title and a time
 * parsed as HTML, the code text, a copy button and a marker shown only when isFromMarket is true.
 * getView inflates a row and caches its child views in a ViewHolder tag only when no row is
 * recycled, then bindView fills those views for every row. The adapter itself is each button's
 * click listener. The button's tag carries the card code, which onClick puts on the clipboard and
 * shows in a toast.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.content.Context;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.bean.Card;

import java.util.List;

public class CardListAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater mInflater;

	private Context mContext;

	private List<Card> mCards;

	private DisplayImageOptions options;

	public CardListAdapter(Context context, List<Card> gifts) {
		mCards = gifts;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;

		// Each image shows the launcher icon while loading, for an empty URI and on failure, and
		// is cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	public int getCount() {
		return mCards == null ? 0 : mCards.size();
	}

	@Override
	public Object getItem(int position) {
		return mCards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.syz_item_card, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.cardIconIV);
			holder.title = (TextView) convertView
					.findViewById(R.id.cardTitleTV);
			holder.time = (TextView) convertView.findViewById(R.id.cardTimeTV);
			holder.code = (TextView) convertView.findViewById(R.id.cardCodeTV);
			holder.btn = convertView.findViewById(R.id.copyBtn);
			holder.mark = convertView.findViewById(R.id.fromMarket);
			convertView.setTag(holder);
		}
		// This runs for both new and recycled rows, so every value bindView sets must be set on
		// each call, as the marker's visibility is in both branches.
		bindView(convertView, position);
		return convertView;
	}

	private void bindView(View convertView, int position) {
		Card card = mCards.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		ImageLoader.getInstance().displayImage(card.getCardIcon(), holder.icon,
				options);
		holder.title.setText(Html.fromHtml(card.getCardTitle()));
		holder.time.setText(Html.fromHtml(card.getTimeStr()));
		holder.code.setText(card.getCardCode());
		// The tag is replaced on every bind, so a recycled button copies the code of the card it
		// now shows rather than the one it showed before.
		holder.btn.setTag(card.getCardCode());
		holder.btn.setOnClickListener(this);
		if (card.isFromMarket()) {
			holder.mark.setVisibility(View.VISIBLE);
		} else {
			holder.mark.setVisibility(View.GONE);
		}
	}

	class ViewHolder {
		ImageView icon;
		TextView title;
		TextView time;
		TextView code;
		View btn;
		View mark;
	}

	@Override
	public void onClick(View v) {
		ClipboardManager cmb = (ClipboardManager) mContext
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The tag is cast to CharSequence here, so only the code string set in bindView may be stored
		// on the button.
		cmb.setText((CharSequence) v.getTag());
		Toast.makeText(mContext, "兑换码(" + v.getTag() + ")已复制到您的剪切板",
				Toast.LENGTH_SHORT).show();
	}

}
