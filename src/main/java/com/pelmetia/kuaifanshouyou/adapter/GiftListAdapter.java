/*
 * Lists Gift packages and runs the exchange flow through one onClick that handles both row buttons
 * and dialog buttons, chosen by view id. Tapping exchange sends a logged-out user to
 * LoginActivity. Otherwise it opens an exchange dialog, and confirming there disables the confirm
 * button and calls HttpUtils.getCard with mHandler. The handler turns the result into a success
 * dialog with a copyable code, a failure dialog, or a toast. Each dialog is built on its first
 * use, kept in a field and shown again later. State passes between steps through view tags: the
 * confirm button carries the chosen Gift and the copy button carries the code.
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

public class GiftListAdapter extends BaseAdapter implements View.OnClickListener {
	
	private static final String TAG = "GiftListAdapter";
	private List<Gift> mGifts;
	private LayoutInflater mInflater;
	private Context mContext;
	private DisplayImageOptions options;
	//兑换礼包界面
	private Dialog mExchangeDialog;
	//兑换成功界面
	private Dialog mSuccessDialog;
	//兑换失败界面
	private Dialog mFailDialog;
	//礼包详情界面
	private Dialog mUseDialog;
	//兑换礼包界面按钮
	private View mCancelBtn;
	private View mSureToExchangeBtn;
	//兑换失败界面
	private View mSureBtn;
	//兑换成功界面按钮
	private View mCopyBtn;
	
	// 礼包使用方法
	private TextView mUse;
	// 礼包内容
	private TextView mContent;
	// 礼包详情的关闭按钮
	private View mCloseBtn;

	// 是否有详情
	private TextView tv_detail;

	// 使用方法布局
	private View viewmethod;

	private TextView mCodeTV;
	
	private TextView mFailMsgTV;
	
	private TextView mGiftTitleDlg;
	
	private TextView mGiftPriceDlg;
	
	/**
	 * Built with no Looper argument, so it belongs to the thread that constructs the adapter. It
	 * is passed to getCard to receive that request's outcome.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// The confirm button was disabled when the request went out, and it is re-enabled here
			// for every result code.
			mSureToExchangeBtn.setEnabled(true);
			switch (msg.what) {
			case 1:
				if(mSuccessDialog==null){
					mSuccessDialog = DialogUtils.showCustomDlg(mContext, R.layout.syz_dlg_gift_card_succ);
					mCodeTV = ((TextView)mSuccessDialog.findViewById(R.id.cardCodeTV));
					mCopyBtn = mSuccessDialog.findViewById(R.id.copyBtn);
					mCopyBtn.setOnClickListener(GiftListAdapter.this);
				}else{
					mSuccessDialog.show();
				}
				//刷新用户信息
				CurrentUser user = AppContext.getInstance().getCurrentUser();
				HttpUtils.getInstance().getUserInfo(user.getUsername(), user.getToken(), null);
				mCodeTV.setText((CharSequence)msg.obj);
				// The copy button carries the code in its tag. The copyBtn case casts it to
				// CharSequence, so obj must be text.
				mCopyBtn.setTag(msg.obj);
				// Only codes 1 and -1 close the exchange dialog. On the toast-only cases it stays
				// open with the button enabled again, so the user can confirm once more. Reaching
				// here assumes mExchangeDialog exists, which holds because the confirm button that
				// starts the request lives in that dialog.
				mExchangeDialog.dismiss();
				break;
			case -1:
				if(mFailDialog==null){
					mFailDialog = DialogUtils.showCustomDlg(mContext, R.layout.syz_dlg_gift_card_fail);
					mFailMsgTV = ((TextView)mFailDialog.findViewById(R.id.failMsgTV));
					mSureBtn = mFailDialog.findViewById(R.id.sureBtn);
					mSureBtn.setOnClickListener(GiftListAdapter.this);
				}else{
					mFailDialog.show();
				}
				mFailMsgTV.setText((CharSequence)msg.obj);
				mExchangeDialog.dismiss();
				break;
			// Codes -3, NET_DISCONNECTED and NET_TIMEOUT only show a short toast. They open no
			// dialog.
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
		};
	};
	
	public GiftListAdapter(Context context, List<Gift> gifts) {
		this.mGifts = gifts;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
	}

	@Override
	public int getCount() {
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
		Debug.log(TAG,"getView()--------->"+position);
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.syz_item_gift_list, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.giftIconIV);
			holder.name = (TextView) convertView.findViewById(R.id.giftNameTV);
			holder.progress = (ProgressBar) convertView.findViewById(R.id.progressBar);
			holder.count = (TextView) convertView.findViewById(R.id.giftCountTV);
			holder.use = convertView.findViewById(R.id.use);
			holder.price = (TextView) convertView.findViewById(R.id.giftPriceTV);
			holder.btn = (Button) convertView.findViewById(R.id.giftBtn);
			// The listener is attached once, when the row is inflated. onClick reads the gift from
			// the button's tag, so binding only has to refresh that tag.
			holder.btn.setOnClickListener(this);
			convertView.setTag(holder);
		}
		bindView(convertView, position);
		return convertView;
	}
	private void bindView(View v,int position){
		ViewHolder holder = (ViewHolder) v.getTag();
		Gift gift = mGifts.get(position);
		ImageLoader.getInstance().displayImage(gift.getIcon(), holder.icon,options);
		// The background and text are reset on every bind so a recycled button always starts in
		// the same state.
		holder.btn.setBackgroundResource(R.drawable.syz_bg_btn_green);
		holder.btn.setText(R.string.syz_exchange);
		holder.price.setText(Html.fromHtml(gift.getPriceString()));
		holder.btn.setTag(gift);
		holder.name.setText(Html.fromHtml(gift.getGiftTitle()));
		holder.count.setText(Html.fromHtml(gift.getPercentString()));
		// The ProgressBar is given the gift's percent directly, with no conversion.
		holder.progress.setProgress(gift.getPercent());
		// The detail view stores its Gift in its tag so the R.id.use case can open that gift's
		// details.
		holder.use.setTag(gift);
		holder.use.setOnClickListener(this);
	}

	class ViewHolder {
		ProgressBar progress;
		ImageView icon;
		TextView name;
		TextView count;
		Button btn;
		View use;
		TextView price;
	}

	@Override
	public void onClick(View v) {
		// One listener serves row views and dialog views, so the cases below are told apart only
		// by view id.
		switch (v.getId()) {
		case R.id.giftBtn:
			if(!AppContext.getInstance().isLogined()){
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			}else{
				Gift gift = (Gift)v.getTag();
				if(mExchangeDialog == null){
					mExchangeDialog = DialogUtils.showCustomDlg(mContext, R.layout.syz_dlg_gift_card);
					mSureToExchangeBtn = mExchangeDialog.findViewById(R.id.sureToExChangeBtn);
					mSureToExchangeBtn.setOnClickListener(this);
					mCancelBtn = mExchangeDialog.findViewById(R.id.cancelBtn);
					mCancelBtn.setOnClickListener(this);
					mGiftTitleDlg = (TextView)mExchangeDialog.findViewById(R.id.giftTitleDLg);
					mGiftPriceDlg = (TextView)mExchangeDialog.findViewById(R.id.giftPriceDlg);
				}else{
					mExchangeDialog.show();
				}
				// The selected gift travels on the confirm button's tag. The sureToExChangeBtn
				// case reads it back from there.
				mSureToExchangeBtn.setTag(gift);
				mGiftTitleDlg.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_card_title_dlg, gift.getGamename(),gift.getName())));
				// For type 2, the price string shown is for the first balance that covers the
				// price: bind coin, then coin, then gold bean. If none covers it, the bind coin
				// string is shown. For example, with price 10, bind coin 5 and coin 20, the coin
				// price string is chosen.
				if(gift.getType()==2){
					if(AppContext.getInstance().getCurrentUser().getBindCoin()>=gift.getPrice()){
						mGiftPriceDlg.setText(Html.fromHtml(gift.getBindCoinPriceString()));
					}else if(AppContext.getInstance().getCurrentUser().getCoin()>=gift.getPrice()){
						mGiftPriceDlg.setText(Html.fromHtml(gift.getCoinPriceString()));
					}else if(AppContext.getInstance().getCurrentUser().getGoldBean()>=gift.getPrice()){
						mGiftPriceDlg.setText(Html.fromHtml(gift.getGoldBeanPriceString()));
					}else{
						mGiftPriceDlg.setText(Html.fromHtml(gift.getBindCoinPriceString()));
					}
				}else{
					mGiftPriceDlg.setText(Html.fromHtml(gift.getPriceString()));
				}
			}
			break;
		case R.id.cancelBtn:
			// This button only exists inside mExchangeDialog, so that dialog has already been
			// created when this runs.
			mExchangeDialog.dismiss();
			break;
		case R.id.sureBtn:
			mFailDialog.dismiss();
			break;

		case R.id.dlgCloseBtn:
			if(mUseDialog != null){
				mUseDialog.dismiss();
			}
			break;
		case R.id.sureToExChangeBtn:
			Gift gift1 = (Gift)v.getTag();
			// A custom statistics event records the game and gift names along with
			// AppContext.tgid.
			StatService.trackCustomEvent(mContext, "Gift", "name="+gift1.getGamename()+gift1.getName()+"|tgid="+ AppContext.tgid);
			CurrentUser user = AppContext.getInstance().getCurrentUser();
			// The button stays disabled until mHandler handles the reply, which prevents a second
			// request for the same confirmation.
			v.setEnabled(false);
			HttpUtils.getInstance().getCard(user.getUsername(), user.getToken(), gift1.getGid(), mHandler);
			break;
		case R.id.copyBtn:
			ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		    // The tag holds the code that the success case stored from msg.obj.
		    cmb.setText((CharSequence)v.getTag());
		    Toast.makeText(mContext, "兑换码("+v.getTag()+")已复制到您的剪切板", Toast.LENGTH_SHORT).show();
			mSuccessDialog.dismiss();
			break;
		case R.id.use:
			Gift g = (Gift) v.getTag();
			if (mUseDialog == null) {
				mUseDialog =DialogUtils.showCustomDlg(mContext, R.layout.syz_dlg_card_detail);
				mUse = (TextView) mUseDialog.findViewById(R.id.cardUseTV);
				mContent =(TextView) mUseDialog.findViewById(R.id.cardContentTV);
				tv_detail = (TextView) mUseDialog.findViewById(R.id.tv_detail);
				viewmethod =  mUseDialog.findViewById(R.id.ll_methods);
				mCloseBtn = mUseDialog.findViewById(R.id.dlgCloseBtn);
				// 设置关闭按钮
				mCloseBtn.setOnClickListener(this);
			} else {
				mUseDialog.show();
			}
			// 没有使用方法时隐藏使用方法布局
			if("null".equals(g.getUseMethod())||g.getUseMethod() == null||"".equals(g.getUseMethod())){
				tv_detail.setText("1");
				viewmethod.setVisibility(View.GONE);
			}else{
				tv_detail.setText("2");
				viewmethod.setVisibility(View.VISIBLE);
			}
			// 设置礼包信息
			  mUse.setText("使用方法："+g.getUseMethod());
			  mContent.setText("礼包包含："+g.getContent());
			break;
		default:
			break;
		}
	}
}
