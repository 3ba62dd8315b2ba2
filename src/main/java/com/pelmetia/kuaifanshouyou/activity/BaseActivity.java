/*
 * Provides the common screen shell that subclasses fill in. onCreate installs a base layout with
 * an action bar, tab buttons and a content frame, so a subclass must call super.onCreate before
 * setContent or setActionBarTitle. Clicks on the back and tab buttons route through onClick, and
 * touches on the window's decor view drive a drag-right-to-close gesture. One lazily built loading
 * dialog is shared by loading and loadingComplete. onResume refreshes mUser and, when
 * setLoginNeed(true) was called, shows a tip and opens the login screen after a second for a user
 * who is not logged in.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.ShareActivity;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.CurrentUser;
import com.pelmetia.kuaifanshouyou.dao.GameDao;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;
import com.pelmetia.kuaifanshouyou.view.SY_FrameLayout;

public abstract class BaseActivity extends Activity implements
		View.OnClickListener, View.OnTouchListener {

	/**
	 * Set in initView and used by setContent to inflate subclass layouts.
	 */
	protected LayoutInflater mInflater;

	protected CurrentUser mUser;

	private TextView title;

	private SY_FrameLayout mLayout;

	private View backBtn;

	private View indexBtn;
	private View marketBtn;
	private View giftBtn;
	private View shareBtn;
	private View meBtn;

	// 添加点击以后的下载按钮
	private ImageButton ib_download;
	private View backBtnTV;

	private Dialog mLoadingDlg;

	/**
	 * Read only in onResume; left false, no login check is made.
	 */
	private boolean isNeedLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syz_activity_base);

		initView();
	}

	private void initView() {

		mInflater = getLayoutInflater();
		mLayout = (SY_FrameLayout) findViewById(R.id.content);
		title = (TextView) findViewById(R.id.actionBarTitleTV);
		backBtn = findViewById(R.id.backBtn);
		indexBtn = findViewById(R.id.indexTabBtn);
		marketBtn = findViewById(R.id.marketTabBtn);
		giftBtn = findViewById(R.id.giftTabBtn);
		shareBtn = findViewById(R.id.shareTabBtn);
		meBtn = findViewById(R.id.meTabBtn);

		ib_download = (ImageButton) findViewById(R.id.ib_download);
		backBtnTV = findViewById(R.id.backBtnTV);

		backBtn.setOnClickListener(this);

		indexBtn.setOnClickListener(this);
		marketBtn.setOnClickListener(this);
		giftBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		meBtn.setOnClickListener(this);
		ib_download.setOnClickListener(this);

		// 左滑返回
		View root = getWindow().getDecorView();
		root.setOnTouchListener(this);
	}

	/**
	 * Shows the download button and the title, using the red-dot icon when GameDao reports a
	 * nonzero count of items not yet downloaded.
	 */
	public void showFlbzBtn() {
		ib_download.setVisibility(View.VISIBLE);
		if (GameDao.getNotDownNum() != 0) {
			ib_download.setImageResource(R.drawable.download_base_tab);
		} else {
			ib_download.setImageResource(R.drawable.download_base_tab_none);
		}
		title.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the red-dot icon without checking the count.
	 */
	public void showDownloadRedDot() {
		ib_download.setImageResource(R.drawable.download_base_tab);
	}

	protected void setLoginNeed(boolean needLogin) {
		this.isNeedLogin = needLogin;
	}

	/**
	 * Each call adds another child to the content frame, so calling it twice stacks both layouts;
	 * with a null parent the inflated root's layout attributes are not applied.
	 */
	protected void setContent(int layoutID) {
		mLayout.addView(mInflater.inflate(layoutID, null));
	}

	public void setActionBarTitle(int titleID) {
		title.setText(titleID);
	}

	public void loading(int tipStrID) {
		loading(StrUtils.getStringFormResource(tipStrID));
	}

	/**
	 * The first call builds the dialog; later calls reuse it, replace the text of loadingTV and
	 * show it again.
	 */
	public void loading(String tipStr) {
		if (mLoadingDlg == null) {
			mLoadingDlg = DialogUtils.showCustomDlg(this, tipStr);
		} else {
			TextView tv = (TextView) mLoadingDlg.findViewById(R.id.loadingTV);
			tv.setText(tipStr);
			mLoadingDlg.show();
		}
	}

	/**
	 * Does nothing if loading was never called; dismiss keeps the dialog for the next loading
	 * call.
	 */
	public void loadingComplete() {
		if (mLoadingDlg != null) {
			mLoadingDlg.dismiss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUser = AppContext.getInstance().getCurrentUser();
		if (isNeedLogin) {
			if (mUser == null) {
				loading(R.string.syz_unlogin_tip);
				// The one-second delay lets the not-logged-in tip show before LoginActivity opens;
				// the tip dialog stays up until a later resume finds a user.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						Intent intent = new Intent(BaseActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}, 1000);
			} else {
				// A user is now present, so the tip shown on an earlier resume is hidden.
				loadingComplete();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// IDs not listed here are ignored, which lets subclasses call super.onClick first and then
		// handle their own views.
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.indexTabBtn:
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			break;
		case R.id.marketTabBtn:
			// The currentTabId extra picks the tab: 1 for market, 2 for gift.
			intent = new Intent(this, TabActivity.class);
			intent.putExtra("currentTabId", 1);
			startActivity(intent);
			break;
		case R.id.giftTabBtn:
			intent = new Intent(this, TabActivity.class);
			intent.putExtra("currentTabId", 2);
			startActivity(intent);
			break;
		case R.id.shareTabBtn:
			intent = new Intent(this, ShareActivity.class);
			startActivity(intent);
			break;
		case R.id.meTabBtn:
			intent = new Intent(this, MeActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing before the activity is destroyed keeps the dialog's window from outliving it.
		loadingComplete();
		super.onDestroy();
	}

	/**
	 * X position of the previous DOWN or MOVE event, used to turn each move into a scroll step.
	 */
	float x = 0;

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			x = event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// dx is negative when the finger moves right; the scroll is applied only while scrollX
			// stays at or below 0. For example, at scrollX 0 a move from 100 to 130 gives dx -30
			// and shifts the content 30 pixels right.
			int dx = (int) (x - event.getX());
			if (v.getScrollX() + dx <= 0) {
				v.scrollBy(dx, 0);
			}
			x = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			// Finishes once the content has been dragged right by more than a quarter of the
			// width: width 1080 at scrollX -300 gives 1080-1200 < 0, so the screen closes; at -200
			// it gives 280 and snaps back.
			if (v.getWidth() + v.getScrollX() * 4 < 0) {
				finish();
			} else {
				v.scrollTo(0, 0);
			}
			break;
		}
		// Returning false leaves the event unconsumed by this listener.
		return false;
	}
}
