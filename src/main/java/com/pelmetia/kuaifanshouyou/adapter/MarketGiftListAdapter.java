/*
 * Fills each gift row from a list of coin-priced gifts and runs the whole exchange through reused
 * dialogs. Every button in the rows and dialogs is wired back to this adapter's onClick, which
 * tells them apart by view id and reads the chosen gift from the clicked view's tag. Tapping a
 * row's button opens the login screen or a confirm dialog. Confirming disables the confirm button,
 * logs a stat event and asks HttpUtils.getCard for a code, passing mHandler for the reply. The
 * handler then shows the code in a success dialog and updates coinTV, shows a failure dialog, or
 * shows a toast; the price field carries the gift price from the click to that reply.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.activity.LoginActivity;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.app.Debug;
import com.pelmetia.kuaifanshouyou.bean.CurrentUser;
import com.pelmetia.kuaifanshouyou.bean.Gift;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;
import com.tencent.stat.StatService;

import java.util.List;

/**
 * 礼包商城列表的数据适配器（兑换礼包码）
 */
@Deprecated
public class MarketGiftListAdapter extends BaseAdapter implements View.OnClickListener {

	private static final String TAG = "GiftListAdapter";
	private List<Gift> mGifts;
	private Context mContext;
	private LayoutInflater mInflater;
	private DisplayImageOptions options;
	private TextView coinTV;
	/**
	 * coinTV belongs to the hosting screen and is only written after a successful exchange;
	 * options is built once here and shared by every row's image load.
	 */
	public MarketGiftListAdapter(Context context, List<Gift> gifts,TextView coinTV) {
		mGifts = gifts;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		this.coinTV = coinTV;
		// 加载图片的options
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				// 网络加载过程中显示的图片
				.showImageForEmptyUri(R.drawable.ic_launcher)
				// 网址为空时显示的图片
				.showImageOnFail(R.drawable.ic_launcher)
				// 加载失败时显示的图片
				.cacheInMemory(true) // 在调用显示图片时是否缓存到内存
				.cacheOnDisk(true) // 在调用显示图片时是否缓存到本地
				.considerExifParams(true).build();// 创建实例
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getItem and rebindView, which index mGifts directly,
		// are only reached with positions below the list size.
		return mGifts == null ? 0 : mGifts.size();
	}

	@Override
	public Object getItem(int position) {
		return mGifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Debug.log(TAG, "getView()--------->" + position);
		// A holder and the button listener are attached only when a row is first inflated;
		// recycled rows keep both, and rebindView below refreshes their data on every call.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.syz_item_gift_list, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.giftIconIV);
			holder.name = (TextView) convertView.findViewById(R.id.giftNameTV);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.progressBar);
			holder.count = (TextView) convertView.findViewById(R.id.giftCountTV);
			holder.use = convertView.findViewById(R.id.use);
			holder.price = (TextView) convertView.findViewById(R.id.giftPriceTV);
			holder.btn = (Button) convertView.findViewById(R.id.giftBtn);
			holder.btn.setOnClickListener(this);
			convertView.setTag(holder);
		}
		
			
		rebindView(convertView, position);
		
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
		ProgressBar progress;
		TextView count;
		TextView price;
		View use;
		Button btn;
	}

	/**
	 * Reads the holder stored by getView and writes the current gift into it; the gift is also
	 * stored as the tag of the buy button and the "use" view, which is how onClick finds the gift
	 * of the clicked row.
	 */
	private void rebindView(View v, int position) {
		ViewHolder holder = (ViewHolder) v.getTag();
		Gift gift = mGifts.get(position);
		ImageLoader.getInstance()
				.displayImage(gift.getIcon(), holder.icon, options);
		holder.btn.setTag(gift);
		holder.name.setText(Html.fromHtml(gift.getGiftTitle()));
		holder.count.setText(Html.fromHtml(gift.getPercentString()));
		// getPercent is used directly as the bar value, so it is read against the ProgressBar's
		// max from the layout.
		holder.progress.setProgress(gift.getPercent());
		holder.use.setTag(gift);
		holder.use.setOnClickListener(this);
		holder.price.setText(Html.fromHtml(gift.getMarketPriceString()));
	}

	/**
	 * Dialogs and their views are built lazily on first use and then reused. mExchangeDialog
	 * confirms, mSuccessDialog shows the code, and mFailDialog shows the failure text.
	 */
	private Dialog mExchangeDialog;
	private TextView mGiftTitleDlg;
	private TextView mGiftPriceDlg;
	private View mSureToExchangeBtn;
	private View mCancelBtn;
	private Dialog mSuccessDialog;
	private Dialog mFailDialog;
	private View mCopyBtn;
	private TextView mCodeTV;
	private TextView mFailMsgTV;
	private View mSureBtn;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.giftBtn:
			// Without a login the user is sent to LoginActivity and no dialog is opened.
			if (!AppContext.getInstance().isLogined()) {
				Intent intent = new Intent(mContext,
						LoginActivity.class);
				mContext.startActivity(intent);
			} else {
				Gift gift = (Gift) v.getTag();

				// On the first confirm the dialog is created and its views are looked up and wired
				// once; on later taps the cached dialog is shown again with show().
				if (mExchangeDialog == null) {
					mExchangeDialog = DialogUtils.showCustomDlg(mContext,
							R.layout.syz_dlg_gift_card);
					mSureToExchangeBtn = mExchangeDialog
							.findViewById(R.id.sureToExChangeBtn);
					mSureToExchangeBtn.setOnClickListener(this);
					mCancelBtn = mExchangeDialog.findViewById(R.id.cancelBtn);
					mCancelBtn.setOnClickListener(this);
					mGiftTitleDlg = (TextView) mExchangeDialog
							.findViewById(R.id.giftTitleDLg);
					mGiftPriceDlg = (TextView) mExchangeDialog
							.findViewById(R.id.giftPriceDlg);
				} else {
					mExchangeDialog.show();
				}

				// The confirm button's tag is overwritten on each opening, so confirming always
				// exchanges the gift from the last tapped row.
				mSureToExchangeBtn.setTag(gift);
				mGiftTitleDlg.setText(Html.fromHtml(StrUtils
						.getStringFormResource(R.string.syz_card_title_dlg,
								gift.getGamename(), gift.getName())));
				mGiftPriceDlg.setText(Html.fromHtml(gift.getMarketPriceString()));

			}
			break;
		case R.id.cancelBtn:
			// Reachable only from the exchange dialog's own button, so mExchangeDialog already
			// exists here.
			mExchangeDialog.dismiss();
			break;
		case R.id.sureBtn:
			mFailDialog.dismiss();
			break;
		case R.id.dlgCloseBtn:// 关闭
			if (mUseDialog != null) {
				mUseDialog.dismiss();
			}
			break;
		case R.id.sureToExChangeBtn:
			Gift gift = (Gift) v.getTag();
			// The price is kept in a field because the reply arrives later in mHandler, which
			// subtracts it from the user's coins; for 500 coins and a price of 120 the tip shows
			// 380.
			price = gift.getPrice();
			StatService.trackCustomEvent(mContext, "Gift", "name=" +gift.getGamename()+gift.getName()+"|tgid="+AppContext.tgid);
			CurrentUser user = AppContext.getInstance().getCurrentUser();
			// The confirm button stays disabled while the request is pending; mHandler re-enables
			// it on any reply message.
			v.setEnabled(false);
			HttpUtils.getInstance().getCard(user.getUsername(),
					user.getToken(), gift.getGid(), mHandler);
			
			break;
		case R.id.copyBtn:
			ClipboardManager cmb = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// The tag was set to the received code by mHandler, so the copied text and the toast
			// both show that code; the success dialog is closed after copying.
			cmb.setText((CharSequence) v.getTag());
			Toast.makeText(mContext,
					"兑换码("+v.getTag()+")已复制到您的剪切板", Toast.LENGTH_SHORT).show();
			mSuccessDialog.dismiss();
			break;
		case R.id.use:
			// Shows a detail dialog with the gift's usage method and contents, built on first use
			// and reused afterwards like the exchange dialog.
			Gift g = (Gift) v.getTag();
			if (mUseDialog == null) {
				mUseDialog = DialogUtils.showCustomDlg(mContext,
						R.layout.syz_dlg_card_detail);
				mUse = (TextView) mUseDialog.findViewById(R.id.cardUseTV);
				mContent = (TextView) mUseDialog
						.findViewById(R.id.cardContentTV);
				mCloseBtn = mUseDialog.findViewById(R.id.dlgCloseBtn);
				mCloseBtn.setOnClickListener(this);

			} else {
				mUseDialog.show();
			}
			mUse.setText("使用方法：" + g.getUseMethod());
			mContent.setText("礼包包含：" + g.getContent());
			break;
		}
	}

	private TextView mUse;
	private TextView mContent;
	private View mCloseBtn;
	private Dialog mUseDialog;
	private int price;

	/**
	 * Receives getCard's results: what 1 holds the code in obj, -1 holds a failure text in obj, -3
	 * means a data error, and the network codes give toasts.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch, so the button is enabled again even for codes this switch
			// does not handle.
			mSureToExchangeBtn.setEnabled(true);
			switch (msg.what) {
			case 1:
				CurrentUser user = AppContext.getInstance().getCurrentUser();
				// The balance is computed locally from the cached coin count minus the saved
				// price, then getUserInfo is called with no handler.
				coinTV.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_market_tip1,
						user.getCoin() - price)));
				HttpUtils.getInstance().getUserInfo(user.getUsername(),
						user.getToken(), null);

				if (mSuccessDialog == null) {
					mSuccessDialog = DialogUtils.showCustomDlg(mContext,
							R.layout.syz_dlg_gift_card_succ);
					mCodeTV = (TextView) mSuccessDialog
							.findViewById(R.id.cardCodeTV);
					mCopyBtn = mSuccessDialog.findViewById(R.id.copyBtn);
					mCopyBtn.setOnClickListener(MarketGiftListAdapter.this);
				} else {
					mSuccessDialog.show();
				}
				// Both the dialog text and the copy button's tag get the same code object, which
				// copyBtn later puts on the clipboard.
				mCodeTV.setText((CharSequence) msg.obj);
				mCopyBtn.setTag(msg.obj);
				// The confirm dialog is closed only after a success (1) or failure (-1) reply; for
				// -3 and network errors it stays open so the user can confirm again.
				mExchangeDialog.dismiss();
				break;
			case -1:
				if (mFailDialog == null) {
					mFailDialog = DialogUtils.showCustomDlg(mContext,
							R.layout.syz_dlg_gift_card_fail);
					mFailMsgTV = (TextView) mFailDialog
							.findViewById(R.id.failMsgTV);
					mSureBtn = mFailDialog.findViewById(R.id.sureBtn);
					mSureBtn.setOnClickListener(MarketGiftListAdapter.this);
				} else {
					mFailDialog.show();
				}
				mFailMsgTV.setText((CharSequence) msg.obj);
				mExchangeDialog.dismiss();
				break;
			case -3:
				ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
				break;
			case Msg.netWork.NET_DISCONNECTED:
				ToastUtils.toastMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
				break;
			case Msg.netWork.NET_TIMEOUT:
				ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};
}
