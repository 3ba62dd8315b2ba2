/*
 * Help screen with buttons for feedback, about, cache clearing and update checks, and a label for
 * the current version. The update check asks HttpUtils for version data; the reply comes back as a
 * message with what 1 to HelpHandler, which stores it in mVersion and calls upDate. Cache clearing
 * starts the app-wide clear and shows a dialog that switches to a "complete" text after one
 * second. The same dialog is reused on later clicks.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.AboutUsActivity;
import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.Version;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;
import com.tencent.stat.StatService;

import java.lang.ref.WeakReference;

public class HelpActivity extends BaseActivity {

	private View mFeedBackBtn, mCacheClearBtn, mAboutUsBtn, mCheckVersionBtn;
	private TextView mCurrentVersion;
	private Dialog mCacheDlg;
	private TextView mCacheDlgTV;
	private View mDlgSureBtn;

	private Version mVersion;

	/**
	 * The handler reaches the activity through a weak reference, so a reply that arrives after the
	 * screen is gone is dropped.
	 */
	private Handler mHandler = new HelpHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.syz_help_activity);
		setActionBarTitle(R.string.syz_help);

		mFeedBackBtn = findViewById(R.id.feedBackBtn);
		mFeedBackBtn.setOnClickListener(this);
		mCacheClearBtn = findViewById(R.id.cacheClearBtn);
		mCacheClearBtn.setOnClickListener(this);
		mCurrentVersion = (TextView) findViewById(R.id.currentVersionTV);
		mAboutUsBtn = findViewById(R.id.aboutUsBtn);
		mAboutUsBtn.setOnClickListener(this);
		mCheckVersionBtn = findViewById(R.id.checkUpdateBtn);
		mCheckVersionBtn.setOnClickListener(this);

		mCurrentVersion.setText(StrUtils.getStringFormResource(
				R.string.syz_current_version,
				StrUtils.getStringFormResource(R.string.syz_version_name)));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.feedBackBtn:
			intent = new Intent(this, FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.aboutUsBtn:
			intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.cacheClearBtn:
			// The clear runs on AppContext, and this screen does not wait for it; the dialog's
			// "complete" text is shown on a fixed one-second timer.
			AppContext.getInstance().clearCache(new Handler());

			if (mCacheDlg == null) {
				mCacheDlg = DialogUtils.showCustomDlg(this,
						R.layout.syz_dlg_cache_clear);
				mCacheDlgTV = (TextView) mCacheDlg.findViewById(R.id.dlgTV);
				mDlgSureBtn = mCacheDlg.findViewById(R.id.sureBtn);
				mDlgSureBtn.setOnClickListener(this);
			} else {
				// When the dialog is reused, its confirm button is hidden again until the timer
				// below shows it.
				mDlgSureBtn.setVisibility(View.GONE);
				mCacheDlg.show();
			}
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mCacheDlgTV.setText(R.string.syz_clear_cache_complete);
					mDlgSureBtn.setVisibility(View.VISIBLE);
				}
			}, 1000);

			break;
		case R.id.checkUpdateBtn:
			HttpUtils.getInstance().getVersion(mHandler);
			break;
		case R.id.sureBtn:
			// The confirm button lives inside the cache dialog, and this activity is its click
			// listener.
			mCacheDlg.dismiss();
			break;

		default:
			super.onClick(v);
			break;
		}

	}

	private void upDate(){
		
		// Example: a server versionCode of 12 against a local VERSION_CODE of 11 opens the update
		// dialog; 11 or lower shows the "newest version" toast.
		if(mVersion.getVersionCode() > AppContext.VERSION_CODE){
			DialogUtils.versionUpdata(this, mVersion);
		}else{
			Toast.makeText(this, R.string.syz_is_the_newest_version, Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one passed to trackEndPage in onPause so the two calls pair
		// up.
		StatService.trackBeginPage(this,"帮助" );
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.trackEndPage(this,"帮助" );
	}

	static class HelpHandler extends Handler {

		WeakReference<HelpActivity> mReference;

		HelpHandler(HelpActivity act) {
			mReference = new WeakReference<HelpActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, get returns null and the message is
			// ignored.
			if (mReference == null) {
				return;
			}
			final HelpActivity act = mReference.get();
			if (act != null) {
				switch (msg.what) {
				case 1: // version info
					act.mVersion = (Version) msg.obj;
					act.upDate();
					break;
				}
			}

		}

	}
}
