/*
 * Lets a signed-in user register a game account under a platform and lists the accounts already
 * registered, so each can be copied or released. A two-page ViewPager holds the bind form on page
 * 0 and the account list on page 1, and tab clicks, swipes and onPageSelected keep the two tab
 * buttons in step. The game picker is a popup with a letter index list beside a name list, filled
 * from a network reply and indexed by regesterPosition. Every HttpUtils request reports to
 * BindHandler, which holds the activity weakly and, keyed on msg.what, refreshes the form, the
 * game names or the account list, or shows a toast. The account list reads the static mRoles,
 * which onResume, updata and handler replies replace or edit.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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

// 绑定快返
public class GameAccountActivity extends BaseActivity implements
		OnDismissListener, OnTouchListener, OnPageChangeListener {

	public static final String TAG = "GameAccountActivity";
	/**
	 * Shared by every instance because it is static. GameAccountAdapter reads it directly, and
	 * null gives an empty list, which onResume sets while logged out.
	 */
	private static List<GameAcount> mRoles = null;// 游戏帐号集合

	protected TextView mPlat_tip;
	private Dialog unBindDlg;
	private EditText et;
	private ListView mNameLV;
	private EditText mGameET;// 选择游戏
	private ListView mIndexLV;
	private PopupWindow gamePopWindow;
	private GameNameListAdapter mNameAdapter;
	private ViewPager mVP;
	private View mTab_BindBtn;
	private View mTab_UnBindBtn;
	private View red_dot;// 解绑提示点
	private EditText mUserNameET;
	private EditText mPwdET;
	private View mBindBtn;
	private TextView mKfUserNameTV;
	private View mSureUnBindBtn;
	private ListView mListView;
	private GameAccountAdapter mAdapter;
	/**
	 * True while the footer holds the expanded tips layout and false while it holds the collapsed
	 * header layout. Clicks on the last list row flip it.
	 */
	private boolean open;
	private View footer;
	private SpannableString tip;
	// 选择游戏时当前的索引字母
	public static String index_letter = "A";

	private List<GameName> gameNames = new ArrayList<GameName>();

	/**
	 * Stays -1 until a game is picked from the popup, and the bind button refuses to send while it
	 * is -1.
	 */
	private int plat_id = -1;// 绑定游戏的平台id
	private String[] indexs;
	private View mGameLayout;
	/**
	 * Maps each index letter to the first position in gameNames that carries it. regesterPosition
	 * rebuilds it whenever gameNames changes.
	 */
	private HashMap<String, Integer> indexPosition = new HashMap<String, Integer>();
	private View[] pages = new View[2];// 两个页面

	/**
	 * One handler receives the replies to every request made here, so msg.what alone tells them
	 * apart.
	 */
	private Handler mHandler = new BindHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.syz_activity_bind);
		setActionBarTitle(R.string.syz_bind_kf_game_account);

		mVP = (ViewPager) findViewById(R.id.bindVP);
		mTab_BindBtn = findViewById(R.id.tabBindBtn);
		mTab_UnBindBtn = findViewById(R.id.tabUnBindBtn);
		mTab_BindBtn.setOnClickListener(this);
		mTab_UnBindBtn.setOnClickListener(this);
		red_dot = findViewById(R.id.syz_red_dot_tips);

		pages[0] = getLayoutInflater().inflate(R.layout.syz_bind_page_1, mVP,
				false);
		pages[1] = getLayoutInflater().inflate(R.layout.syz_my_game_account,
				mVP, false);
		mKfUserNameTV = (TextView) pages[0].findViewById(R.id.kfUserNameTV);
		mListView = (ListView) pages[1].findViewById(R.id.syz_iv_game_account);
		open = true;

		footer = View.inflate(this, R.layout.syz_dialog_my_game_account, null);
		TextView tips1 = (TextView) footer.findViewById(R.id.syz_footer_tips1);
		TextView tips2 = (TextView) footer.findViewById(R.id.syz_footer_tips2);
		TextView tips3 = (TextView) footer.findViewById(R.id.syz_footer_tips3);
		
		tips1.setText(Html.fromHtml("此处记录的游戏账号才可实现<font color='#EC5028'>自动返利</font>."));
		tips2.setText(Html.fromHtml("<font color='#EC5028'>已解除</font>的游戏账号充值后<font color='#EC5028'>无法</font>获得返利."));
		tips3.setText(Html.fromHtml("如需重新绑定,可在<font color='#EC5028'>“注册游戏账号”</font>页面提交原账号内容即可."));

		mListView.addFooterView(footer);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer is added after the account rows, so it is always the last position.
				// With 3 accounts getCount is 4 and a click at position 3 swaps the footer between
				// its collapsed and expanded layouts.
				if (position == mListView.getCount() - 1) {
					if (open) {
						mListView.removeFooterView(footer);
						footer = View.inflate(GameAccountActivity.this,
								R.layout.syz_my_game_account_header, null);
						mListView.addFooterView(footer);
						open = false;

					} else {
						mListView.removeFooterView(footer);
						footer = View.inflate(GameAccountActivity.this,
								R.layout.syz_dialog_my_game_account, null);
						TextView tips1 = (TextView) footer.findViewById(R.id.syz_footer_tips1);
						TextView tips2 = (TextView) footer.findViewById(R.id.syz_footer_tips2);
						TextView tips3 = (TextView) footer.findViewById(R.id.syz_footer_tips3);
						tips1.setText(Html.fromHtml("此处记录的游戏账号才可实现<font color='#EC5028'>自动返利</font>."));
						tips2.setText(Html.fromHtml("<font color='#EC5028'>已解除</font>的游戏账号充值后<font color='#EC5028'>无法</font>获得返利."));
						tips3.setText(Html.fromHtml("如需重新绑定,可在<font color='#EC5028'>“注册游戏账号”</font>页面提交原账号内容即可."));
						mListView.addFooterView(footer);
						open = true;
						// Scrolls to the last account row so the newly expanded tips just below it
						// come into view.
						mListView.setSelection(mAdapter.getCount() - 1);
					}
				}

			}
		});

		// A transparent highlight hides the background when the link is pressed. The movement method is
		// needed for ClickableSpan clicks to reach onClick.
		mKfUserNameTV.setHighlightColor(Color.TRANSPARENT);
		mKfUserNameTV.setMovementMethod(LinkMovementMethod.getInstance());

		mUserNameET = (EditText) pages[0].findViewById(R.id.gameAcountET);
		mPwdET = (EditText) pages[0].findViewById(R.id.gamePwdET);

		mBindBtn = pages[0].findViewById(R.id.bindBtn);
		mPlat_tip = (TextView) pages[0].findViewById(R.id.plat_tip);

		mBindBtn.setOnClickListener(this);

		// Both pages are inflated once in onCreate and reused. instantiateItem attaches the
		// prebuilt view and destroyItem only detaches it, so the typed text and the fields that
		// point into the pages stay valid.
		mVP.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}
		});

		mVP.setOnPageChangeListener(this);

		mGameET = (EditText) pages[0].findViewById(R.id.gameETT);
		mGameET.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Debug.e(TAG, "OnClick");
				showGameList();
			}
		});

		// Gaining focus also opens the picker, so the first tap, which moves focus into the field,
		// brings up the list as well as a later click does.
		mGameET.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					showGameList();
				}
			}
		});

		mGameLayout = getLayoutInflater().inflate(
				R.layout.syz_dialog_choose_game, null);
		mIndexLV = (ListView) mGameLayout.findViewById(R.id.indexLV);
		mNameLV = (ListView) mGameLayout.findViewById(R.id.nameLV);

		// Letters shown in the index column; each must match a GameName index to jump the name
		// list.
		indexs = getResources().getStringArray(R.array.A2Z);

		mIndexLV.setAdapter(new ArrayAdapter<String>(this,
				R.layout.syz_item_letter_index, indexs));
		mIndexLV.setSelection(0);
		// gameNames is still empty here, so this only clears the map until the 995 reply fills the
		// list.
		regesterPosition();

		mNameAdapter = new GameNameListAdapter(this, gameNames);
		mNameLV.setAdapter(mNameAdapter);

		mIndexLV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen letter is kept in the public static field, and the name list is
				// redrawn after it changes. If no game carries that letter, the map has no entry
				// and the list does not scroll.
				index_letter = indexs[position];

				mNameAdapter.notifyDataSetChanged();
				if (indexPosition.get(index_letter) != null)
					mNameLV.setSelection(indexPosition.get(index_letter));
			}
		});

		mNameLV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				gamePopWindow.dismiss();
				GameName gameName = gameNames.get(position);
				boolean has07073 = false;
				boolean hasLhh = false;
				boolean hasLgy = false;
				// Scans the user's roles to learn which of plat_id 1, 2 and 3 the user already
				// holds, so the tip can say so. Any other plat_id leaves the previous tip text in
				// place.
				if (AppContext.getInstance().isLogined()) {
					mRoles = mUser.getRoles();
					for (int i = 0; i < mRoles.size(); i++) {
						if (mRoles.get(i).getPlat_id() == 1) {
							has07073 = true;
						} else if (mRoles.get(i).getPlat_id() == 2) {
							hasLhh = true;
						} else if (mRoles.get(i).getPlat_id() == 3) {
							hasLgy = true;
						}
					}
				}

				mGameET.setText(gameName.getName());
				plat_id = gameName.getPlat_id();
				if (plat_id == 1) {
					if (has07073) {
						mPlat_tip.setText("*该游戏由07073手游中心提供,您已拥有该平台的游戏账号！");
					} else {
						mPlat_tip.setText("*该游戏由07073手游中心提供.");
					}
				} else if (plat_id == 2) {
					if (hasLhh) {
						mPlat_tip.setText("*该游戏由乐嗨嗨手游中心提供,您已拥有该平台的游戏账号！");
					} else {
						mPlat_tip.setText("*该游戏由乐嗨嗨手游中心提供");
					}
				} else if (plat_id == 3) {
					if (hasLgy) {
						mPlat_tip.setText("*该游戏由乐谷鱼H5游戏中心提供,您已拥有该平台的游戏账号！");
					} else {
						mPlat_tip.setText("*该游戏由乐谷鱼H5游戏中心提供");
					}
				}
			}
		});

		// The reply arrives as msg.what 995. showGameList repeats the request, with 0 as the
		// second argument, if the names are still empty when the picker opens.
		HttpUtils.getInstance().getGameNameList(mHandler, 1, "unlimit", "1");
	}

	private void regesterPosition() {

		// Walks from the last game to the first so the earliest position of each index letter is
		// written last and wins. For example, indexes A, A, B at 0, 1, 2 map A to 0 and B to 2.
		// Letters of an earlier list go first.
		indexPosition.clear();
		for (int i = gameNames.size(); i > 0; i--) {
			GameName gameName = gameNames.get(i - 1);
			indexPosition.put(gameName.getIndex(), i - 1);
			Debug.e(TAG, gameName.getName());
		}
	}

	private void showGameList() {
		// The popup still opens at once and fills in when the 995 reply arrives.
		if (gameNames.size() == 0)
			HttpUtils.getInstance().getGameNameList(mHandler, 0, "unlimit", "1");

		// Built on first use, when mGameET has been laid out and its width is known, so the popup
		// matches the field's width and is 310 dp tall. Outside-touchable plus a background
		// drawable lets a tap outside dismiss it.
		if (gamePopWindow == null) {
			gamePopWindow = new PopupWindow(mGameLayout, mGameET.getWidth(),
					DisplayUtil.dip2px(this, 310), true);
			gamePopWindow.setOutsideTouchable(true);
			ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
			gamePopWindow.setBackgroundDrawable(colorDrawable);
			gamePopWindow.setOnDismissListener(this);
		}

		// Each call toggles the popup, so a second tap on the field closes it.
		if (gamePopWindow.isShowing()) {
			gamePopWindow.dismiss();
		} else {
			gamePopWindow.showAsDropDown(mGameET);
		}
	}

	@Override
	public void onDismiss() {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Hides any open keyboard whenever the page changes, for example one left over from typing
		// the password on page 0.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mVP.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);

		// mAdapter is first created in onResume, so it can still be null at this point.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// The tab for the page on show is disabled and the other one enabled, which marks the
		// current page. Opening page 1 also hides the red dot.
		if (position == 0) {
			mTab_BindBtn.setEnabled(false);
			mTab_UnBindBtn.setEnabled(true);
		} else if (position == 1) {
			red_dot.setVisibility(View.INVISIBLE);
			mTab_BindBtn.setEnabled(true);
			mTab_UnBindBtn.setEnabled(false);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.bindBtn:
			// Without a logged-in user there is no username or token to send, so the login screen
			// opens instead.
			if (mUser == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				return;
			}
			String username = mUserNameET.getText().toString();

			// Checks run in order: game chosen, account filled, password filled. The first failure
			// shows a toast and stops.
			if (plat_id == -1) {
				ToastUtils.toastBindMsg("未选择游戏!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(username)) {
				ToastUtils.toastBindMsg("未填写游戏帐号!", Toast.LENGTH_SHORT).show();
				return;
			}

			String pwd = mPwdET.getText().toString();
			// Emptiness is taken before the plat_id 3 prefix is added, so the prefix cannot make
			// an empty password pass the check.
			boolean pwdEmpty = TextUtils.isEmpty(pwd);
			if (plat_id == 3) {
				pwd = "npckR!" + pwd;
			}

			if (pwdEmpty) {
				ToastUtils.toastBindMsg("未填写游戏密码!", Toast.LENGTH_SHORT).show();
				return;
			}

			InputMethodManager imm = (InputMethodManager) getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// The loading indicator stays up until BindHandler calls loadingComplete, which it
			// does for any reply.
			loading(R.string.syz_loading);
			HttpUtils.getInstance().bindKF(mHandler, username, pwd, plat_id,
					mUser.getUsername(), mUser.getToken());
			break;

		case R.id.tabBindBtn:
			mVP.setCurrentItem(0);
			break;

		case R.id.tabUnBindBtn:
			red_dot.setVisibility(View.GONE);
			mVP.setCurrentItem(1);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh adapter each time means that on return from LoginActivity the list and the
		// username line reflect the current login state.
		mAdapter = new GameAccountAdapter();
		mListView.setAdapter(mAdapter);

		if (AppContext.getInstance().isLogined()) {
			mUser = AppContext.getInstance().getCurrentUser();
			if (mUser != null) {
				mKfUserNameTV.setText(Html.fromHtml(getString(
						R.string.syz_you_kf_username, mUser.getUserNameStr())));
				mRoles = mUser.getRoles();
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// The span runs from index 7 to the end of the 10-character text, so only its last
			// three characters are underlined, coloured and open the login screen. It is built
			// once and reused on later resumes.
			if (tip == null) {
				String unLoginStr = "您的快返帐号：未登录";
				tip = new SpannableString(unLoginStr);
				tip.setSpan(new ClickableSpan() {
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setColor(0xffff5b00);
						ds.setUnderlineText(true);
					}

					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(GameAccountActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}, 7, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mKfUserNameTV.setText(tip);
			mRoles = null;
			mAdapter.notifyDataSetChanged();
		}
	}

	private class GameAccountAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Null while logged out, giving zero rows and leaving only the footer.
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
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A new row gets a ViewHolder stored in its tag, and a reused row
			// takes the holder back so findViewById runs once per row.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.syz_my_account_lv_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final GameAcount gameAcount = mRoles.get(position);
			// Appending an empty string turns whatever getAcount returns into text.
			holder.tv_game_account.setText(gameAcount.getAcount() + "");
			switch (gameAcount.getPlat_id()) {
			case 1: {
				holder.iv_icon.setImageResource(R.drawable.syz_logo_07073);
				holder.tv_game_platform.setText("平台：07073手游");
				break;
			}
			case 2: {
				holder.iv_icon.setImageResource(R.drawable.syz_logo_lhh);
				holder.tv_game_platform.setText("平台：乐嗨嗨手游");
				break;
			}
			case 3: {
				holder.iv_icon.setImageResource(R.drawable.syz_logo_lgy);
				holder.tv_game_platform.setText("平台：乐谷鱼H5游戏");
				break;
			}
			default:
				break;
			}

			// Both listeners are set again on every bind so a recycled row acts on its current
			// account and position, not on the one it last showed.
			holder.btn_copy.setOnClickListener(new OnClickListener() {

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View v) {
					ClipboardManager cm = (ClipboardManager) parent
							.getContext().getSystemService(
									Context.CLIPBOARD_SERVICE);
					cm.setText(gameAcount.getAcount() + "");
					Toast.makeText(getApplicationContext(),"已复制到粘贴板！", Toast.LENGTH_SHORT).show();
				}
			});
			holder.btn_relife_bind.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showUnBindDialog(gameAcount, position);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			ImageView iv_icon;
			TextView tv_game_account;
			TextView tv_game_platform;
			TextView btn_copy;
			TextView btn_relife_bind;

			public ViewHolder(View convertView) {
				iv_icon = (ImageView) convertView
						.findViewById(R.id.syz_iv_item_icon);
				tv_game_account = (TextView) convertView
						.findViewById(R.id.syz_tv_item_game_account);
				tv_game_platform = (TextView) convertView
						.findViewById(R.id.syz_tv_item_playform_name);
				btn_copy = (TextView) convertView.findViewById(R.id.syz_btn_copy);
				btn_relife_bind = (TextView) convertView
						.findViewById(R.id.syz_btn_remove_bind);
			}

		}
	}

	private void showUnBindDialog(final GameAcount gameAcount,final int postion) {
		// The dialog is built once and reused. The password field and confirm button are looked up
		// again and the listener replaced on each call, so confirming always acts on the account
		// just chosen.
		if (unBindDlg == null) {
			unBindDlg = DialogUtils.showCustomEditeDlg(this,
					R.layout.syz_dlg_kf_pwd);
		}
		et = (EditText) unBindDlg.findViewById(R.id.kfPwdET);
		mSureUnBindBtn = unBindDlg.findViewById(R.id.sureUnBindBtn);
		mSureUnBindBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getApplicationContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				// The password is trimmed, so input of only spaces counts as empty and nothing is
				// sent.
				String kfPwd = et.getText().toString().trim();
				if (TextUtils.isEmpty(kfPwd)) {
					ToastUtils.toastBindMsg("请输入快返密码!", Toast.LENGTH_SHORT).show();
					return;
				}

				loading(R.string.syz_loading);
				// The row position goes along with the request, and the 993 reply hands it back in
				// msg.obj so the handler knows which row to drop.
				HttpUtils.getInstance().unbindKF2(mHandler,
						gameAcount.getAcount().toString(), gameAcount.getPlat_id(),
						mUser.getUsername(), kfPwd, mUser.getToken(),postion);
			}
		});

		unBindDlg.show();

	}

	/**
	 * Static and holding only a weak reference, so messages still queued do not keep a closed
	 * activity in memory. Once the activity is collected, replies are ignored.
	 */
	static class BindHandler extends Handler {
		private WeakReference<GameAccountActivity> reference;

		BindHandler(GameAccountActivity activity) {
			reference = new WeakReference<GameAccountActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (reference == null)
				return;

			GameAccountActivity activity = reference.get();
			if (activity == null)
				return;

			// Runs before the switch, so the loading indicator is dismissed for every reply,
			// errors included.
			activity.loadingComplete();

			switch (msg.what) {
			case Msg.netWork.NET_DISCONNECTED:
				ToastUtils.toastBindMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
				break;
			case Msg.netWork.NET_TIMEOUT:
				ToastUtils.toastBindMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
				break;

			case 4:
				// Reloads the roles held by mUser into mRoles and redraws the account list.
				activity.updata();

				break;

			case 994:
				// The red dot marks the unbind tab as having something new, and the form is
				// cleared for the next entry. The user info request passes this handler, so its
				// reply comes back here.
				activity.red_dot.setVisibility(View.VISIBLE);
				activity.mGameET.setText("");
				activity.mUserNameET.setText("");
				activity.mPwdET.setText("");
				// 刷新解绑
				HttpUtils.getInstance().getUserInfo(activity.mUser.getUsername(), 
						activity.mUser.getToken(), this);
				ToastUtils.toastBindMsg((String) msg.obj, Toast.LENGTH_SHORT).show();
				break;

			case 995:
				// msg.obj is the parsed list of games. It is copied into gameNames in place, the
				// same list object handed to GameNameListAdapter in onCreate, and the letter map
				// is rebuilt before the redraw.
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
				// msg.obj carries a text message that is shown as is.
				ToastUtils.toastBindMsg((String) msg.obj, Toast.LENGTH_SHORT).show();
				break;

			case 999:
				ToastUtils.toastBindMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
				break;

			case 993:
				// The released row is dropped locally at the position sent with the request, for
				// example position 2 removes the third account. The user info request passes a
				// null handler, so no reply comes back here.
				ToastUtils.toastBindMsg(R.string.syz_unbind_succ, Toast.LENGTH_SHORT).show();
				activity.unBindDlg.dismiss();
				activity.et.setText(null);
				// 刷新中心
				HttpUtils.getInstance().getUserInfo(activity.mUser.getUsername(),
						activity.mUser.getToken(), null);
				// 界面数据刷新
				int postion = (Integer) msg.obj;
				mRoles.remove(postion);
				activity.mAdapter.notifyDataSetChanged();
				break;
			
			}
		}

	}

	/**
	 * Called on msg.what 4; it replaces the shared mRoles with the user's current roles and
	 * redraws the list.
	 */
	private void updata(){
		// 重新获取帐号
		mRoles = mUser.getRoles();
		mAdapter.notifyDataSetChanged();
	}
}
