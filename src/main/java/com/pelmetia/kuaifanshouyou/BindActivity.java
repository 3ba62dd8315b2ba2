/*
 * Runs a two-page bind/unbind screen for linking game accounts to the logged-in user. Page 0
 * collects a game, account and password, and page 1 collects a bound account and a confirmation
 * password. Both pages send their requests through ApiClient, with results going to BindHandler.
 * The fields gameList, gameIndexMap, selectedGame and selectedUnbindGame are package-visible, so
 * the handler and listener classes can fill and read them. Actions that need a login check
 * serverConfig first and open LoginActivity when it is null.
 */
package com.pelmetia.kuaifanshouyou;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.a.AccountAdapter;
import com.pelmetia.kuaifanshouyou.a.GameAdapter;
import com.pelmetia.kuaifanshouyou.app.Logger;
import com.pelmetia.kuaifanshouyou.b.GameInfo;
import com.pelmetia.kuaifanshouyou.e.DensityUtils;
import com.pelmetia.kuaifanshouyou.e.DialogHelper;
import com.pelmetia.kuaifanshouyou.e.ToastUtils;
import com.pelmetia.kuaifanshouyou.f.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BindActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PopupWindow.OnDismissListener {

	public static String currentLetter = "A";
	private ViewPager pager;
	private View tabBindBtn;
	private View tabUnBindBtn;
	protected TextView platTipTV;
	private SpannableString notLoggedText;
	private TextView bindUserNameTV;
	private TextView unbindUserNameTV;
	private EditText bindAccountEdit;
	private EditText bindPwdEdit;
	private View bindBtn;
	private View unBindBtn;
	/**
	 * Receives the results of every ApiClient call made here: both queryBindInfo calls, bindGame
	 * and unbindGame.
	 */
	private Handler handler = new BindHandler (this);
	/**
	 * Index 0 is the bind page and index 1 is the unbind page, which is the order onPageSelected
	 * and the tab clicks rely on.
	 */
	View[] pageViews = new View[2];
	private ListView gameAccountListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.syz_activity_bind);
		setActionBarTitle(R.string.syz_bind_kf);

		pager = (ViewPager) findViewById(R.id.bindVP);
		tabBindBtn = findViewById(R.id.tabBindBtn);
		tabUnBindBtn = findViewById(R.id.tabUnBindBtn);

		tabBindBtn.setOnClickListener(this);
		tabUnBindBtn.setOnClickListener(this);

		// attachToRoot is false, so the pages take layout params from the pager but are not added
		// to it here.
		pageViews[0] = getLayoutInflater().inflate(R.layout.syz_bind_page_1, pager, false);
		pageViews[1] = getLayoutInflater().inflate(R.layout.syz_bind_page_2, pager, false);

		bindUserNameTV = (TextView) pageViews[0].findViewById(R.id.kfUserNameTV);
		unbindUserNameTV = (TextView) pageViews[1].findViewById(R.id.kfUserNameTV);
		bindUserNameTV.setHighlightColor(Color.TRANSPARENT);
		// LinkMovementMethod lets clickable spans respond to taps, such as the one set on the
		// not-logged-in text in onResume, and the transparent highlight hides the press colour.
		bindUserNameTV.setMovementMethod(LinkMovementMethod.getInstance());
		unbindUserNameTV.setHighlightColor(Color.TRANSPARENT);
		unbindUserNameTV.setMovementMethod(LinkMovementMethod.getInstance());
		bindAccountEdit = (EditText) pageViews[0].findViewById(R.id.gameAcountET);
		bindPwdEdit = (EditText) pageViews[0].findViewById(R.id.gamePwdET);
		bindBtn = pageViews[0].findViewById(R.id.bindBtn);
		platTipTV = (TextView) pageViews[0].findViewById(R.id.plat_tip);
		unBindBtn = pageViews[1].findViewById(R.id.unBindBtn);
		bindBtn.setOnClickListener(this);
		unBindBtn.setOnClickListener(this);
		pager.setAdapter(new BindPagerAdapter(this));
		pager.setOnPageChangeListener(this);

		gameEdit = (EditText) pageViews[0].findViewById(R.id.gameETT);
		unbindAccountEdit = (EditText) pageViews[1].findViewById(R.id.gameAcountET);

		gameEdit.setOnClickListener(new GameEditClickListener(this));
		gameEdit.setOnFocusChangeListener(new GameEditFocusListener(this));

		unbindAccountEdit.setOnClickListener(new UnbindEditClickListener(this));

		chooseGameView = getLayoutInflater().inflate(R.layout.syz_dialog_choose_game, null);
		gameAccountListView = (ListView) getLayoutInflater().inflate(R.layout.syz_bind_gameacount_listview, null);

		indexListView = (ListView) chooseGameView.findViewById(R.id.indexLV);
		nameListView = (ListView) chooseGameView.findViewById(R.id.nameLV);

		letters = getResources().getStringArray(R.array.A2Z);
		indexListView.setAdapter(new ArrayAdapter<String>(this, R.layout.syz_item_letter_index, letters));
		indexListView.setSelection(0);

		// gameList was just created empty, so this call adds nothing to gameIndexMap yet.
		buildGameIndex();

		// The adapter is given the same gameList object, so games added to that list later can
		// appear in the name list.
		gameAdapter = new GameAdapter(this, gameList);
		nameListView.setAdapter(gameAdapter);
		indexListView.setOnItemClickListener(new GameIndexItemClickListener(this));
		nameListView.setOnItemClickListener(new GameNameItemClickListener(this));
		gameAccountListView.setOnItemClickListener(new GameAccountItemClickListener(this));

		// Requests bind info as soon as the screen opens; showGamePopup repeats the request with 0
		// instead of 1 as the second argument when no games have arrived.
		ApiClient.getInstance().queryBindInfo(handler, 1, "unlimit", "1");
	}
	
	/**
	 * 选择游戏界面
	 */
	private View chooseGameView;
	/**
	 * 游戏首字母索引列表
	 */
	private ListView indexListView;
	ListView nameListView;

	String[] letters;
	GameAdapter gameAdapter;

	List gameList = new ArrayList();
	HashMap gameIndexMap = new HashMap();
	
	/**
	 * Maps each game name to its position, walking from the end so that with duplicate names the
	 * lowest index wins. For names [X, Y, X], i=3 stores X→2, i=2 stores Y→1, and i=1 overwrites
	 * X→0.
	 */
	final void buildGameIndex() {
		for (int i = gameList.size(); i > 0; i--) {
			GameInfo gameInfo = (GameInfo) gameList.get(i - 1);
			gameIndexMap.put(gameInfo.getName(), i - 1);
			Logger.debug("BindActivity", gameInfo.getTitle());
		}
	}
	
	PopupWindow gamePopup;
	EditText gameEdit;
	
	/**
	 * Toggles the game chooser under gameEdit; when gameList is still empty it asks the server
	 * again but still shows the popup.
	 */
	final void showGamePopup() {
		if (gameList.size() == 0) {
			ApiClient.getInstance().queryBindInfo(handler, 0, "unlimit", "1");
		}
		if (gamePopup == null) {
			// Built once, on first use, so its width is gameEdit's width at that moment; the
			// height is fixed at 310 dp and the popup takes focus.
			gamePopup = new PopupWindow(chooseGameView, gameEdit.getWidth(), DensityUtils.dp2px(this, 310.0F), true);
			gamePopup.setOutsideTouchable(true);
			// The background drawable together with setOutsideTouchable lets a touch outside the
			// popup dismiss it.
			ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
			gamePopup.setBackgroundDrawable(drawable);
			gamePopup.setOnDismissListener(this);
		}
		if (gamePopup.isShowing()) {
			gamePopup.dismiss();
		} else {
			gamePopup.showAsDropDown(gameEdit);
		}
	}

	private PopupWindow accountPopup;
	EditText unbindAccountEdit;
	
	/**
	 * Does nothing when no user is logged in or the user has no bound games, so the account list
	 * only opens when there is something to pick.
	 */
	final void showAccountPopup() {
		if (serverConfig == null || serverConfig.getGames().size() == 0) return;
		if (accountPopup == null) {
			accountPopup = new PopupWindow(gameAccountListView, gameEdit.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			accountPopup.setOutsideTouchable(true);
			ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
			accountPopup.setBackgroundDrawable(drawable);
			accountPopup.setOnDismissListener(this);
		}
		if (accountPopup.isShowing()) {
			accountPopup.dismiss();
		} else {
			accountPopup.showAsDropDown(unbindAccountEdit);
		}
	}

	/**
	 * -1 means no game chosen; the bind click refuses to send while selectedGame is still -1.
	 */
	int selectedGame = -1;
	int selectedUnbindGame = -1;

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Disables the tab of the page being shown, so it reads as selected and cannot be tapped
	 * again; the other tab is re-enabled.
	 */
	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			tabBindBtn.setEnabled(false);
			tabUnBindBtn.setEnabled(true);
		} else if (position == 1) {
			tabBindBtn.setEnabled(true);
			tabUnBindBtn.setEnabled(false);
		}
	}

	@Override
	public void onDismiss() {
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (serverConfig != null) {
			bindUserNameTV.setText(Html.fromHtml(getString(R.string.syz_you_kf_username, serverConfig.getUserName())));
			unbindUserNameTV.setText(Html.fromHtml(getString(R.string.syz_you_kf_username, serverConfig.getUserName())));

			// The account adapter is set only once, so it keeps the games list that serverConfig
			// held on the first resume after login.
			if (gameAccountListView.getAdapter() == null) {
				AccountAdapter accountAdapter = new AccountAdapter(this, serverConfig.getGames());
				gameAccountListView.setAdapter(accountAdapter);
			}

		} else {
			if (notLoggedText == null) {
				// The span runs from index 7 to the end, which covers the last three of the ten
				// characters. Tapping there runs NotLoggedSpan.
				notLoggedText = new SpannableString("您的快返帐号：未登录");
				notLoggedText.setSpan(new NotLoggedSpan(this), 7, notLoggedText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			bindUserNameTV.setText(notLoggedText);
			unbindUserNameTV.setText(notLoggedText);
		}
	}
	private View sureUnBindBtn;
	Dialog kfPwdDialog;
	EditText kfPwdEdit;
	@Override
	public void onClick(View view) {
		// The base class gets the click first, and then the switch handles this screen's own
		// views.
		super.onClick(view);
		switch(view.getId()) {
		case R.id.tabBindBtn:pager.setCurrentItem(0);break;
		case R.id.tabUnBindBtn:pager.setCurrentItem(1);break;
		case R.id.bindBtn:	/* 确定绑定 */
			// Without a login, the bind button opens LoginActivity and returns before any input is
			// checked.
			if (serverConfig == null) {
				startActivity(new Intent(this, LoginActivity.class));
				return;
			}
			String gameAcount = bindAccountEdit.getText().toString();
			// The checks run in order (game, account, password), and only the first missing item
			// is reported.
			if (selectedGame == -1) {
				ToastUtils.makeTipText("未选择游戏!", Toast.LENGTH_SHORT).show();
				break;
			}
			if (TextUtils.isEmpty(gameAcount)) {
				ToastUtils.makeTipText("未填写游戏帐号!", Toast.LENGTH_SHORT).show();
				break;
			}
			String gamePwd = bindPwdEdit.getText().toString();
			if (TextUtils.isEmpty(gamePwd)) {
				ToastUtils.makeTipText("未填写游戏密码!", Toast.LENGTH_SHORT).show();
				break;
			}
			showLoading(R.string.syz_loading);
			ApiClient.getInstance().bindGame(handler, gameAcount,
					gamePwd,selectedGame, serverConfig.getUserId(), serverConfig.getToken());
			break;
		case R.id.unBindBtn: /* 解绑游戏 */

			if (serverConfig == null) {
				startActivity(new Intent(this, LoginActivity.class));
				return;
			}
			String gameAcount1 = unbindAccountEdit.getText().toString();
			if (TextUtils.isEmpty(gameAcount1)) {
				ToastUtils.makeTipText("未选择游戏帐号!", Toast.LENGTH_SHORT).show();
				break;
			}
			// The password dialog is built once and reused. Its confirm button is routed back into
			// this onClick as the sureUnBindBtn case.
			if (kfPwdDialog == null) {
				kfPwdDialog = DialogHelper.createDialog(this, R.layout.syz_dlg_kf_pwd);
				kfPwdEdit = (EditText) kfPwdDialog.findViewById(R.id.kfPwdET);
				sureUnBindBtn = kfPwdDialog.findViewById(R.id.sureUnBindBtn);
				sureUnBindBtn.setOnClickListener(this);
			}
			
			kfPwdDialog.show();
			break;
		// Reached only from the dialog that the unBindBtn case opens after its login check, so
		// serverConfig is expected to be set here.
		case R.id.sureUnBindBtn: /* 确定解绑 */
			String kfPwd = kfPwdEdit.getText().toString();
			if (TextUtils.isEmpty(kfPwd)) {
				ToastUtils.makeTipText("请输入快返密码!", Toast.LENGTH_SHORT).show();
				break;
			}
			showLoading(R.string.syz_loading);
			ApiClient.getInstance().unbindGame(handler, unbindAccountEdit.getText().toString(),
					selectedUnbindGame, serverConfig.getUserId(),kfPwd, serverConfig.getToken());
			break;
		}
	}


}
