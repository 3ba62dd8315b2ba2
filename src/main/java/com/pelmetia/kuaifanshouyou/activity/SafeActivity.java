/*
 * Shows the account-security screen for the current user, choosing by safe_type between an entry
 * form (email, real name, ID card) and a summary of the saved values. Submitting the form passes
 * the three values and a SafeHandler to HttpUtils, and the reply is handled in that handler. A
 * reply code of 3, or a tap on the unset marker in the summary, opens SetProblemActivity and
 * closes this screen. The handler holds the activity weakly and drops replies once the activity is
 * gone.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.CurrentUser;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;

import java.lang.ref.WeakReference;

/**
 * 账号安全界面
 */
public class SafeActivity extends BaseActivity {
	private LinearLayout	mLl_no_set;//未设置安全保护的布局
	private LinearLayout	mLl_set;//设置之后的布局
	private TextView		mTv_kfzh;//快返账号
	private EditText		mEt_email;//电子邮箱
	private EditText		mEt_real_name;//真实姓名
	private EditText		mEt_id_card;//身份证
	private Button			mBtn_next;//下一步
	/**
	 * Receives the reply to setSafeInfo; it is created in onCreate before the button listener is
	 * attached.
	 */
	private SafeHandler		handler;	
	private TextView		mTv_set;	
	private TextView		tv_set_kfzh;
	private TextView		tv_set_email;
	private TextView		tv_set_realname;
	private TextView		tv_set_idcard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_safe);
		setActionBarTitle(R.string.syz_account_safe);
		CurrentUser user = AppContext.getInstance().getCurrentUser();
		// As the branches below read it, 0 means no info saved, 1 means info saved without
		// security questions and 2 means both are set; any other value leaves both layouts as the
		// layout file defines them.
		int safe_type = user.getSafe_type();
		handler = new SafeHandler(this);
		mLl_no_set = (LinearLayout)findViewById(R.id.ll_no_set);
		mTv_kfzh = (TextView)findViewById(R.id.tv_kfzh);
		mEt_email = (EditText)findViewById(R.id.et_email);
		mEt_real_name = (EditText)findViewById(R.id.et_real_name);
		mEt_id_card = (EditText)findViewById(R.id.et_id_card);
		mBtn_next = (Button)findViewById(R.id.btn_next1);
		mBtn_next.setOnClickListener(this);
		
		
		mLl_set = (LinearLayout)findViewById(R.id.ll_set);
		mTv_set = (TextView)findViewById(R.id.tv_set);
		mTv_set.setOnClickListener(this);	
		
		tv_set_kfzh = (TextView) findViewById(R.id.tv_set_kfzh);
		tv_set_email = (TextView) findViewById(R.id.tv_set_email);
		tv_set_realname = (TextView) findViewById(R.id.tv_set_realname);
		tv_set_idcard = (TextView) findViewById(R.id.tv_set_idcard);
				
		mTv_kfzh.setText("您的快返账号:"+user.getUserNameStr());
		if(safe_type==0){//未设置保护信息
			mLl_no_set.setVisibility(View.VISIBLE);
			mLl_set.setVisibility(View.GONE);
		}else{//已经填写资料  .可能未设置密保或者已经设置密保
			// These summary texts are filled for every non-zero safe_type, so a value outside 0 to
			// 2 also fills them.
			tv_set_kfzh.setText("您的快返账号:"+user.getUserNameStr());
			tv_set_email.setText("电子邮箱："+user.getEmailStr());
			tv_set_idcard.setText("身份证号："+user.getIdcardStr());
			tv_set_realname.setText("真实姓名："+user.getRealnameStr());
				if(safe_type==1){//未设置密保
					mLl_no_set.setVisibility(View.GONE);
					mLl_set.setVisibility(View.VISIBLE);
					mTv_set.setText("[未设定]");
					mTv_set.setTextColor(Color.parseColor("#ff0000"));
					mTv_set.setEnabled(true);
				}else if(safe_type==2){//已经设置密保
					// With questions already set, the marker is disabled so onClick never reaches
					// the tv_set case, and its text stays as the layout defines it.
					mTv_set.setEnabled(false);	
					mLl_no_set.setVisibility(View.GONE);
					mLl_set.setVisibility(View.VISIBLE);	
				}
		}
	}
	@Override
	public void onClick(View v) {		
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_next1:
			String idcard = mEt_id_card.getText().toString().trim();
			String email = mEt_email.getText().toString().trim();
			String name = mEt_real_name.getText().toString().trim();
			// Trimming first means a field holding only spaces counts as empty and blocks the
			// request.
			if(TextUtils.isEmpty(idcard)||TextUtils.isEmpty(email)||TextUtils.isEmpty(name)){
				ToastUtils.toastMsg("您需要填写完整的信息！", Toast.LENGTH_SHORT).show();
			}else{
				// The outcome arrives later as a Message in SafeHandler.handleMessage.
				HttpUtils.getInstance().setSafeInfo(handler, idcard, email, name);
			}
			break;
		case R.id.tv_set:
			Intent intent = new Intent(this, SetProblemActivity.class);
			startActivity(intent);
			// Finishing here means Back from the question screen does not return to this one.
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Static with a WeakReference so a queued message does not keep a finished activity reachable.
	 */
	static class SafeHandler extends Handler {
		private WeakReference<SafeActivity> reference;
		SafeHandler(SafeActivity activity) {
			reference = new WeakReference<SafeActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			if (reference != null) {
				SafeActivity activity = reference.get();
				if (activity != null) {
					// Runs for every reply before the code is examined, so any code, including
					// ones not listed below, ends the loading state.
					activity.loadingComplete();
					switch (msg.what) {
						case Msg.netWork.NET_DISCONNECTED:
							ToastUtils.toastBindMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
							break;
						case Msg.netWork.NET_TIMEOUT:
							ToastUtils.toastBindMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
							break;
						case -3:
							ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
							break;
						case -1:
							// Code -1 carries the text to show as a String in msg.obj.
							ToastUtils.toastMsg((String)msg.obj, Toast.LENGTH_SHORT).show();
							break;
						// Code 3 takes the same path as tapping the unset marker: open the
						// question screen and close this one.
						case 0x03:
							Intent intent = new Intent(activity, SetProblemActivity.class);
							activity.startActivity(intent);
							activity.finish();
							break;
					}
				}
			}
		}
	}
}
