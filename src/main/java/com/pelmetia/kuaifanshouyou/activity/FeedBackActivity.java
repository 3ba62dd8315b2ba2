/*
 * Collects feedback text plus an optional QQ number and phone number and sends them through
 * HttpUtils.feedBack. The activity watches the content field to update a characters-left counter
 * and enables submit only once the text is long enough. The request reports back to AHandler,
 * whose message code decides between a success toast that closes the screen and one of several
 * error toasts. StatService is told when the page starts and ends.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;
import com.tencent.stat.StatService;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class FeedBackActivity extends BaseActivity implements TextWatcher {
	private EditText mContentET;
	private EditText mQQET;
	private EditText mPhoneET;
	private View mSubmit;
	private TextView mEnableTextNumTV;
	
	/**
	 * The handler is passed to HttpUtils.feedBack, which is how the request result comes back to
	 * this screen.
	 */
	private Handler mHandler = new AHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContent(R.layout.syz_activity_feedback);
		setActionBarTitle(R.string.syz_feedback);
		
		mContentET = (EditText) findViewById(R.id.contentET);
		mQQET = (EditText) findViewById(R.id.qqET);
		mPhoneET = (EditText) findViewById(R.id.phoneET);
		mSubmit = findViewById(R.id.submitBtn);
		mSubmit.setOnClickListener(this);
		mEnableTextNumTV = (TextView) findViewById(R.id.enableNumberET);
		mContentET.addTextChangedListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		int len = s.length();
		// The counter is 140 minus the current length: with 20 characters it shows 120 and submit
		// is enabled, while at 14 characters submit stays disabled because the test is strictly
		// greater than 14.
		mEnableTextNumTV.setText(StrUtils.getStringFormResource(R.string.syz_typein_number, 140-len));
		if(len > 14) {
			mSubmit.setEnabled(true);
		} else {
			mSubmit.setEnabled(false);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.submitBtn:
			String content = mContentET.getText().toString();
			String phone = mPhoneET.getText().toString();
			String qq = mQQET.getText().toString();
			// Only the content is URL-encoded; phone and QQ are sent exactly as typed, and if
			// UTF-8 is unsupported the content goes out unencoded.
			try {
				content = URLEncoder.encode(content,"utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HttpUtils.getInstance().feedBack(content, phone, qq, mHandler);
			break;
		default:
			break;
		}
		// Every click, submit included, is also passed on to BaseActivity.onClick after the
		// switch.
		super.onClick(v);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The same page name is used in onPause, so each begin is paired with an end.
		StatService.trackBeginPage(this, "反馈");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.trackEndPage(this, "反馈");
	}
	
	/**
	 * Static with a weak reference, so a reply that arrives late does not keep a closed activity
	 * in memory.
	 */
	static class AHandler extends Handler{
		WeakReference<FeedBackActivity> reference;
		
		AHandler(FeedBackActivity a){
			reference = new WeakReference<FeedBackActivity>(a);
		}

		@Override
		public void handleMessage(Message msg) {
			if(reference == null) return;
			FeedBackActivity a = reference.get();
			// If the activity has already been collected, the reply is dropped without a toast.
			if(a == null) return;
			switch (msg.what) {
				case 0:
					ToastUtils.toastMsg(R.string.syz_share_feedback_succ, Toast.LENGTH_LONG).show();
					a.finish();
					break;
				// For code -1 the message object must be a String, which is shown directly as the
				// error text.
				case -1:
					ToastUtils.toastMsg((String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case -3:
					ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
					break;
				case Msg.netWork.NET_DISCONNECTED://no net
					ToastUtils.toastMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
					break;
				case Msg.netWork.NET_TIMEOUT://timeout
					ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
		
	}
}
