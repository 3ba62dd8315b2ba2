/*
 * Shows the logged-in user's invite records, the number of invited users and the earned coin
 * total, and offers a button that leads to BindCoinCashActivity. onCreate builds the views once
 * and binds the adapter to mRecords, which stays the same list for the activity's life. Each
 * onResume, if the app reports a login, requests the invite list through HttpUtils and shows a
 * loading indicator. InviteHandler receives the replies, and each reply's what code selects which
 * view it updates or which toast it shows.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.adapter.InviteRecordListAdapter;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.app.Debug;
import com.pelmetia.kuaifanshouyou.bean.InviteRecord;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;
import com.tencent.stat.StatService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InviteRecordActivity extends BaseActivity {
	
	private final static String TAG = "InviteRecordActivity";
	private ListView mListView;
	private InviteRecordListAdapter mAdapter;
	private TextView mUserCount;
	private TextView mCoinCount;
	private List<InviteRecord> mRecords;
	private View mEmpty;
	private Handler mHandler = new InviteHandler(this);
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_goto_bindcash:
			Intent intent = new Intent(this, BindCoinCashActivity.class);
			startActivity(intent);
			// Closing this screen after starting BindCoinCashActivity removes it from the back
			// stack, so going back from there skips it.
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContent(R.layout.syz_activity_invit_record);
		setLoginNeed(true);
		
		setActionBarTitle(R.string.syz_invite_friends);
		
		initView();
	}

	private void initView() {
		View bindcash = findViewById(R.id.btn_goto_bindcash);
		bindcash.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.inviteRecordLV);
		mEmpty = findViewById(R.id.empty);
		// The empty view is shown whenever mRecords has no entries, including before the first
		// reply arrives.
		mListView.setEmptyView(mEmpty);
		mCoinCount = (TextView) findViewById(R.id.inviteIntegralTV);
		mUserCount = (TextView) findViewById(R.id.userCountTV);
		
		// The adapter keeps this exact list instance, and the handler changes it in place with
		// clear and addAll; assigning a new list to mRecords would detach it from the adapter.
		mRecords = new ArrayList<InviteRecord>();
		mAdapter = new InviteRecordListAdapter(this, mRecords);
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.trackBeginPage(this, "邀请记录");
		// Requesting on every resume refreshes the data when the user returns; with no login
		// nothing is requested and no loading indicator appears.
		if (AppContext.getInstance().isLogined()) {
			HttpUtils.getInstance().getInviteList(mUser.getUsername(), mUser.getToken(), mHandler);
			loading(R.string.syz_loading);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.trackEndPage(this, "邀请记录");
	}
	
	/**
	 * Static with a weak reference, so queued messages do not keep a finished activity in memory;
	 * once the activity is collected, messages are dropped without effect.
	 */
	static class InviteHandler extends Handler {
		WeakReference<InviteRecordActivity> reference;
		
		public InviteHandler(InviteRecordActivity r) {
			reference = new WeakReference<InviteRecordActivity>(r);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (reference != null) {
				InviteRecordActivity activity = reference.get();
				if (activity != null) {
					// Runs for every message, including unknown codes, so any reply dismisses the
					// loading indicator shown in onResume.
					activity.loadingComplete();
					switch (msg.what) {
					case Msg.netWork.NET_DISCONNECTED:
						ToastUtils.toastMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
						break;
					case Msg.netWork.NET_TIMEOUT:
						ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
						break;
					// For code -1, obj carries the error text that is shown as is.
					case -1:
						String errMsg = (String) msg.obj;
						ToastUtils.toastMsg(errMsg, Toast.LENGTH_SHORT).show();
						break;
					case -3:
						ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
						break;
					case 1:
						Debug.log(TAG, "getData");
						// The cast is unchecked: code 1 requires obj to be a List of InviteRecord,
						// or a ClassCastException is thrown on the UI thread.
						List<InviteRecord> record = (List<InviteRecord>) msg.obj;
						activity.mRecords.clear();
						activity.mRecords.addAll(record);
						activity.mAdapter.notifyDataSetChanged();
						break;
					case 2:
						int userCount = (Integer) msg.obj;
						// The count is substituted into the syz_invite_count string, and the
						// result is rendered as HTML so markup in that resource takes effect.
						activity.mUserCount.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_invite_count, userCount)));
						break;
					case 3:
						double coinCount = (Double) msg.obj;
						// Rounds to two decimals, for example 12.5 becomes "12.50"; String.format
						// uses the default locale, so the decimal separator may be a comma.
						activity.mCoinCount.setText(String.format("%.2f", coinCount));
						break;
					}
				}
			}
		}
	}
}
