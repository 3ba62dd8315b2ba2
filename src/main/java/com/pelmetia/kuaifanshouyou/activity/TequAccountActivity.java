/*
 * Lets a logged-in user pick a game from a popup list indexed by letter, bind a game account and
 * password to it over HTTP, and view, copy or unbind accounts already bound. initView builds the
 * popup and requests the game name list; replies arrive on BindHandler, which fills gameNames,
 * rebuilds the letter-to-position map and refreshes the adapters. onResume reads the current user
 * and its bound roles into the static mRoles list, which GameAccountAdapter draws. plat_id stays
 * -1 until a game is chosen, and the bind button refuses to send before that.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.adapter.GameNameListAdapter;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.app.Debug;
import com.pelmetia.kuaifanshouyou.bean.GameAcount;
import com.pelmetia.kuaifanshouyou.bean.GameName;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.ui.DisplayUtil;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TequAccountActivity extends BaseActivity{
	public static final String TAG = "TequAccountActivity";
	/**
	 * Game list shared by the popup and the index map; handlers refill it in place with clear and
	 * add, so mNameAdapter, built on this same list, sees the new contents.
	 */
	private List<GameName> gameNames = new ArrayList<GameName>();
	private EditText et;
	private Dialog unBindDlg;
	private View mSureUnBindBtn;
	private GameAccountAdapter mAdapter;
	/**
	 * Static, so it is shared by every instance of this activity; null means nothing to show, and
	 * getCount then returns 0.
	 */
	private static List<GameAcount> mRoles = null;
	private View mGameLayout;
	private GameNameListAdapter mNameAdapter;
	private ListView mIndexLV;
	private ListView mNameLV;
	public static String index_letter = "A";
	private String[] indexs;
	private PopupWindow gamePopWindow;
	/**
	 * Maps an index letter to the first position in gameNames with that letter; rebuilt by
	 * regesterPosition whenever gameNames changes.
	 */
	private HashMap<String, Integer> indexPosition = new HashMap<String, Integer>();
	/**
	 * -1 means no game chosen yet; otherwise the chosen game's platform, sent with the bind
	 * request.
	 */
	private int plat_id = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_tequ_account);
		setActionBarTitle(R.string.tequzhanghao);
		initView();
	}

	/**
	 * Field initializers run before onCreate, so this handler already exists when initView passes
	 * it to HttpUtils.
	 */
	private Handler mHandler = new BindHandler(this);

	TextView kfUserNameTV;
	EditText gameETT;
	EditText gameAcountET;
	EditText gamePwdET;
	Button bindBtn;
	ListView lvtequaccount;
	TextView plattip;
	protected TextView mPlat_tip;

	private void initView() {
		kfUserNameTV = (TextView) findViewById(R.id.kfUserNameTV);
		gameETT = (EditText) findViewById(R.id.gameETT);
		mPlat_tip = (TextView) findViewById(R.id.plat_tip);
		gameAcountET = (EditText) findViewById(R.id.gameAcountET);
		gamePwdET = (EditText) findViewById(R.id.gamePwdET);
		bindBtn = (Button) findViewById(R.id.bindBtn);
		lvtequaccount = (ListView) findViewById(R.id.lv_tequ_account);
		// A transparent highlight and LinkMovementMethod let the ClickableSpan set in onResume
		// take taps without a coloured flash.
		kfUserNameTV.setHighlightColor(Color.TRANSPARENT);
		kfUserNameTV.setMovementMethod(LinkMovementMethod.getInstance());
		bindBtn.setOnClickListener(this);

		gameETT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Debug.e(TAG, "OnClick");
				showGameList();
			}
		});
		// Focus gain also opens the popup, so the first tap that focuses the field shows the list
		// too.
		gameETT.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showGameList();
				}
			}
		});
		// Inflated once here and reused by the popup that showGameList creates on first use.
		mGameLayout = getLayoutInflater().inflate(R.layout.syz_dialog_choose_game, null);
		mIndexLV = (ListView) mGameLayout.findViewById(R.id.indexLV);
		mNameLV = (ListView) mGameLayout.findViewById(R.id.nameLV);
		indexs = getResources().getStringArray(R.array.A2Z);
		mIndexLV.setAdapter(new ArrayAdapter<String>(this, R.layout.syz_item_letter_index, indexs));
		mIndexLV.setSelection(0);
		// gameNames is still empty here, so this only clears the map; the real fill comes when the
		// game list reply reaches the handler.
		regesterPosition();
		mNameAdapter = new GameNameListAdapter(this, gameNames);
		mNameLV.setAdapter(mNameAdapter);
		mIndexLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				index_letter = indexs[position];
				mNameAdapter.notifyDataSetChanged();

				// Letters with no game have no entry, so the list does not move for them.
				if (indexPosition.get(index_letter) != null) {
					mNameLV.setSelection(indexPosition.get(index_letter));
				}
			}
		});
		mNameLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gamePopWindow.dismiss();
				GameName gameName = gameNames.get(position);// 用户选择的游戏
				boolean has07073 = false;
				boolean hasLhh = false;
				boolean hasLgy= false;
				// Scans the user's bound roles for platforms 1 to 3 so the tip can say an account
				// on that platform already exists; when not logged in all three flags stay false.
				if (AppContext.getInstance().isLogined()) {
					mRoles = mUser.getTequRoles();
					for (int i = 0; i < mRoles.size(); i++) {
						if (mRoles.get(i).getPlat_id() == 1) {
							has07073 = true;
						} 
						else if(mRoles.get(i).getPlat_id() == 2){
							hasLhh=true;
						}
						else if(mRoles.get(i).getPlat_id() == 3){
							hasLgy=true;
						}
					}
				}
				gameETT.setText(gameName.getName());
				// A plat_id other than 1, 2 or 3 leaves the tip text as it was.
				plat_id = gameName.getPlat_id();
				//1:07073,2:乐嗨嗨,3:乐谷鱼,
				if (plat_id == 1) {
					if (has07073) {

						mPlat_tip.setText("*该游戏由07073手游中心提供,您已拥有该平台的游戏账号！");
					}else{
						mPlat_tip.setText("*该游戏由07073手游中心提供.");
					}
				} else if(plat_id==2) {
					if (hasLhh) {
						mPlat_tip.setText("*该游戏由乐嗨嗨手游中心提供,您已拥有该平台的游戏账号！");
					}else{
						mPlat_tip.setText("*该游戏由乐嗨嗨手游中心提供");
					}
				}
				else if(plat_id==3) {
					if (hasLgy) {
						mPlat_tip.setText("*该游戏由乐谷鱼H5游戏中心提供,您已拥有该平台的游戏账号！");
					}else{
						mPlat_tip.setText("*该游戏由乐谷鱼H5游戏中心提供");
					}
				}



			}
		});
		// The reply is handled by BindHandler.
		HttpUtils.getInstance().getTequGameNameList(mHandler);
	}

	private void regesterPosition() {
		// Walks the list from the end, so for each index letter the lowest position is written
		// last and kept. For example, indices A, A, B at 0, 1, 2 give A→0 and B→2, so tapping a
		// letter jumps to the first game with that letter. Letters of an earlier list go first.
		indexPosition.clear();
		for (int i = gameNames.size(); i > 0; i--) {
			GameName gameName = gameNames.get(i - 1);
			indexPosition.put(gameName.getIndex(), (i - 1));
			Debug.e(TAG, gameName.getName());
		}
	}

	private void showGameList() {
		// An empty list triggers a fetch each time the popup opens; the popup still shows and
		// fills once the reply arrives.
		if (gameNames.size() == 0) {
			HttpUtils.getInstance().getGameNameList(mHandler, 0, "unlimit", "1");
		}
		if (gamePopWindow == null) {
			// Width is taken from gameETT on first open only, height is 310 dp, and the window is
			// focusable.
			gamePopWindow = new PopupWindow(mGameLayout, gameETT.getWidth(), DisplayUtil.dip2px(this, 310), true);
			gamePopWindow.setOutsideTouchable(true);
			// The popup gets a transparent background.
			ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
			gamePopWindow.setBackgroundDrawable(colorDrawable);
		}
		// Each call toggles the popup: it closes if open and drops below gameETT if closed.
		if (gamePopWindow.isShowing()) {
			gamePopWindow.dismiss();
		} else {
			gamePopWindow.showAsDropDown(gameETT);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.bindBtn:

			// Without a logged-in user, the login screen opens and nothing is sent.
			if (mUser == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				return;
			}

			String username = gameAcountET.getText().toString();

			// Checks run in order game, account, password; the first failing one shows a toast and
			// stops.
			if (plat_id == -1) {
				ToastUtils.toastBindMsg("未选择游戏!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(username)) {
				ToastUtils.toastBindMsg("未填写游戏帐号!", Toast.LENGTH_SHORT).show();
				return;
			}
			String pwd = gamePwdET.getText().toString();
			if (TextUtils.isEmpty(pwd)) {
				ToastUtils.toastBindMsg("未填写游戏密码!", Toast.LENGTH_SHORT).show();
				return;
			}
			// 乐谷鱼H5密码使用组合方式“npckR!原始密码”
			if (plat_id == 3) {
				// Applied after the emptiness check, so an empty raw password is still rejected
				// rather than sent as the bare prefix.
				pwd = "npckR!" + pwd;
			}

			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// BindHandler calls loadingComplete on every message it handles, which ends this
			// loading state.
			loading(R.string.syz_loading);
			HttpUtils.getInstance().bindKF(mHandler, username, pwd, plat_id, mUser.getUsername(), mUser.getToken(), "1");
			break;

		default:
			break;
		}
	}

	/**
	 * Built once on the first logged-out resume and reused on later ones.
	 */
	private SpannableString tip;

	@Override
	protected void onResume() {
		super.onResume();

		// A fresh adapter on every resume, so the list always reflects the mRoles set just below.
		mAdapter = new GameAccountAdapter();
		lvtequaccount.setAdapter(mAdapter);

		if (AppContext.getInstance().isLogined()) {
			mUser = AppContext.getInstance().getCurrentUser();
			if (mUser != null) {
				kfUserNameTV.setText(Html.fromHtml(getString(R.string.syz_you_kf_username, mUser.getUserNameStr())));
				// Re-reading roles here picks up changes made while another screen was in front.
				mRoles = mUser.getTequRoles();
				mAdapter.notifyDataSetChanged();
			}
		} else {

			if (tip == null) {				
				String unLoginStr = "您的快返帐号：未登录";
				tip = new SpannableString(unLoginStr);
				tip.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(0xFFFF5B00); // 设置文字颜色
						ds.setUnderlineText(true);
					}

					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(TequAccountActivity.this, LoginActivity.class);
						startActivity(intent);
					}

				}, 7, tip.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			kfUserNameTV.setText(tip);
			// Clearing mRoles empties the account list for a logged-out user.
			mRoles = null;
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * The dialog is created once, but the click listener is set again on every call, so it
	 * captures the account and position of the row just tapped.
	 */
	private void showUnBindDialog(final GameAcount gameAcount, final int position) {
		if (unBindDlg == null) {
			unBindDlg = DialogUtils.showCustomEditeDlg(TequAccountActivity.this, R.layout.syz_dlg_kf_pwd);
		}
		et = (EditText) unBindDlg.findViewById(R.id.kfPwdET);
		mSureUnBindBtn = unBindDlg.findViewById(R.id.sureUnBindBtn);
		mSureUnBindBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard's state rather than forcing it hidden.
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				// Trimmed first, so input made only of spaces is rejected.
				String kfPwd = et.getText().toString().trim();
				if (TextUtils.isEmpty(kfPwd)) {
					ToastUtils.toastBindMsg("请输入快返密码!", Toast.LENGTH_SHORT).show();
					return;
				}
				loading(R.string.syz_loading);
				// The row position travels with the request and comes back as msg.obj on success,
				// where it picks the row to remove.
				HttpUtils.getInstance().unbindKF2(mHandler, gameAcount.getAcount().toString(), gameAcount.getPlat_id(), mUser.getUsername(), kfPwd, mUser.getToken(), position);
			}
		});
		unBindDlg.show();

	}

	/**
	 * Holds the activity through a WeakReference so pending replies do not keep it alive; messages
	 * arriving after it is collected are dropped.
	 */
	static class BindHandler extends Handler {
		private WeakReference<TequAccountActivity> reference;

		BindHandler(TequAccountActivity activity) {
			reference = new WeakReference<TequAccountActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (reference != null) {
				TequAccountActivity activity = reference.get();
				if (activity != null) {

					activity.loadingComplete();

					switch (msg.what) {
					// The server's own message text, carried as a String in msg.obj.
					case 997:
						ToastUtils.toastBindMsg((String) msg.obj, Toast.LENGTH_SHORT).show();
						break;
					// Unbind succeeded: the position in msg.obj removes that row from the static
					// mRoles, so it must still match the list shown when the dialog opened.
					case 993:
						ToastUtils.toastBindMsg(R.string.syz_unbind_succ, Toast.LENGTH_SHORT).show();
						activity.unBindDlg.dismiss();
						activity.et.setText(null);
						// A null handler means no reply to this refresh comes back here.
						HttpUtils.getInstance().getUserInfo(activity.mUser.getUsername(), activity.mUser.getToken(), null);
						int postion = (Integer) msg.obj;
						mRoles.remove(postion);
						activity.mAdapter.notifyDataSetChanged();
						break;
					case 4:
						// 不再请求网络,直接用本地用户数据刷新
						activity.updata();
						break;
					// Bind succeeded: the form fields are cleared and the user info is fetched
					// again with this handler, with a loading state shown meanwhile.
					case 994:
						activity.gameETT.setText("");
						activity.gameAcountET.setText("");
						activity.gamePwdET.setText("");
						activity.loading(R.string.syz_loading);
						HttpUtils.getInstance().getUserInfo(activity.mUser.getUsername(), activity.mUser.getToken(), this);
						ToastUtils.toastBindMsg((String) msg.obj, Toast.LENGTH_SHORT).show();
						break;
					case 995:
						// Copied into the existing gameNames list rather than replacing it, since
						// mNameAdapter holds that same list.
						List<GameName> names = (List<GameName>) msg.obj;
						activity.gameNames.clear();
						for (GameName gameName : names) {
							Debug.log(TAG, gameName.getName());
							activity.gameNames.add(gameName);
						}
						activity.regesterPosition();
						activity.mNameAdapter.notifyDataSetChanged();
						break;
					case Msg.netWork.NET_DISCONNECTED:
						ToastUtils.toastBindMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
						break;
					case Msg.netWork.NET_TIMEOUT:
						ToastUtils.toastBindMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
						break;
					case 999:
						ToastUtils.toastBindMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
				}
			}
		}
	}

	// 不再请求网络,直接用本地用户数据刷新
	private void updata() {
		// Needs mUser to be non-null; it reads the roles already held by the local user object.
		Debug.log("HttpUtils", "updata");
		mRoles = mUser.getTequRoles();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the static mRoles on every call, so notifyDataSetChanged after mRoles changes is
	 * enough to redraw.
	 */
	private class GameAccountAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mRoles == null ? 0 : mRoles.size();
		}

		@Override
		public GameAcount getItem(int position) {
			return mRoles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			
			// Rows are recycled: a new view and holder are made only when none is passed in, and
			// the holder is kept in the view's tag.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),R.layout.syz_my_account_lv_item, null);
								
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Final so the copy and unbind listeners below capture this row's account.
			final GameAcount gameAcount = mRoles.get(position);

			holder.tv_game_account.setText(gameAcount.getAcount() +"");//游戏帐号
			// For platform values other than 1, 2 or 3 the icon and platform text keep whatever
			// the recycled row showed before.
			switch (gameAcount.getPlat_id()) {
			case 1:
				holder.iv_icon.setImageResource(R.drawable.syz_logo_07073);
				holder.tv_game_platform.setText("平台：07073手游");
				break;
			case 2:
				holder.iv_icon.setImageResource(R.drawable.syz_logo_lhh);
				holder.tv_game_platform.setText("平台：乐嗨嗨手游");
				break;
			case 3:
				holder.iv_icon.setImageResource(R.drawable.syz_logo_lgy);
				holder.tv_game_platform.setText("平台：乐谷鱼H5游戏");
				break;

			default:
				break;
			}
			
			// Listeners are set again on each bind, so a recycled row never acts on the account it
			// showed earlier.
			holder.btn_copy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					ClipboardManager cm = (ClipboardManager) parent.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
					// Copies the account as text; the concatenation with "" turns it into a
					// String.
					cm.setText(gameAcount.getAcount() + "");
					Toast.makeText(getApplicationContext(), "已复制到粘贴板！", Toast.LENGTH_SHORT).show();
				}
			});
			holder.btn_relife_bind.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showUnBindDialog(gameAcount, position);
				}
			});
			
			return convertView;
		}
		
		private class ViewHolder{
			ImageView iv_icon;
			TextView tv_game_account;
			TextView tv_game_platform;
			TextView btn_copy;
			TextView btn_relife_bind;
			
			public ViewHolder(View convertView){
				iv_icon = (ImageView) convertView.findViewById(R.id.syz_iv_item_icon);
				tv_game_account = (TextView) convertView.findViewById(R.id.syz_tv_item_game_account);
				tv_game_platform = (TextView) convertView.findViewById(R.id.syz_tv_item_playform_name);
				btn_copy = (TextView) convertView.findViewById(R.id.syz_btn_copy);
				btn_relife_bind = (TextView) convertView.findViewById(R.id.syz_btn_remove_bind);
			}
		}

	}

	/**
	 * Handles the same game list and error codes as BindHandler but none of the bind or unbind
	 * results, also ending the loading state on every message.
	 */
	static class GameNameHandler extends Handler {
		private WeakReference<TequAccountActivity> reference;

		GameNameHandler(TequAccountActivity activity) {
			reference = new WeakReference<TequAccountActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (reference != null) {
				TequAccountActivity activity = reference.get();
				if (activity != null) {

					activity.loadingComplete();

					switch (msg.what) {
					case 995:
						List<GameName> names = (List<GameName>) msg.obj;
						activity.gameNames.clear();
						for (GameName gameName : names) {
							Debug.log(TAG, gameName.getName());
							activity.gameNames.add(gameName);
						}
						activity.regesterPosition();
						activity.mNameAdapter.notifyDataSetChanged();
						break;
					case 997:
						ToastUtils.toastBindMsg((String) msg.obj, Toast.LENGTH_SHORT).show();
						break;
					case Msg.netWork.NET_DISCONNECTED:
						ToastUtils.toastBindMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
						break;
					case Msg.netWork.NET_TIMEOUT:
						ToastUtils.toastBindMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
						break;
					case 999:
						ToastUtils.toastBindMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
						break;

					default:
						break;
					}
				}
			}
		}
	}
}
