/*
 * Collects a username and password, sends them with HttpUtils.login, and handles the reply in
 * LoginHandler. onCreate fills in the username of the first stored User from UserListDao. On
 * success code 1, the handler saves the checkbox choice as autoLoginNextTime in the "kf_setting"
 * preferences, stores the credentials through UserListDao only when the box is checked, requests
 * the user info with the returned token, and closes. Back and backBtn both open MainActivity and
 * finish instead of simply returning.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.bean.CurrentUser;
import com.pelmetia.kuaifanshouyou.bean.User;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.dao.UserListDao;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;
import com.tencent.stat.StatService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoginActivity extends BaseActivity {
	
	private final static String TAG = "LoginActivity";
	private View mRegisterBtn;
	private EditText mUserNameET;
	private EditText mPwdET;
	/**
	 * mUserName and mPwd are captured in login() and read later by the handler on success, so they
	 * hold the values submitted, not whatever the fields contain when the reply arrives.
	 */
	private String mUserName;
	private String mPwd;
	private View mLoginBtn;
	private CheckBox mChkBox;
	private TextView mForgetPwd;
	
	private Handler mHandler = new LoginHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.syz_activity_login);
		
		setActionBarTitle(R.string.syz_my_account);
		
		mRegisterBtn = findViewById(R.id.registerBtn);
		mRegisterBtn.setOnClickListener(this);
		
		mLoginBtn = findViewById(R.id.loginBtn);
		mLoginBtn.setOnClickListener(this);
		
		mUserNameET = (EditText) findViewById(R.id.usernameET);
		mPwdET = (EditText) findViewById(R.id.pwdET);
		
		mChkBox = (CheckBox) findViewById(R.id.checkBox);
		
		ArrayList<User> mUsers = UserListDao.getUsers();
		// Only the first saved user is used; with no saved users the field stays blank.
		if (mUsers.size() > 0) {
			mUserNameET.setText(mUsers.get(0).getUsername());
		}
		mForgetPwd = (TextView) findViewById(R.id.forgetPwdBtn);
		mForgetPwd.setText(Html.fromHtml(StrUtils.getStringFormResource(R.string.syz_forget_pwd)));
		mForgetPwd.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Own ids are handled first and super.onClick runs only for other ids, so these buttons
		// never reach the base handler.
		switch (v.getId()) {
		case R.id.backBtn:
			toMainActivity();
			break;
		case R.id.registerBtn:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.loginBtn:
			login();
			break;
		case R.id.forgetPwdBtn:
			Intent intent1 = new Intent(this, FindPwdActivity.class);
			startActivity(intent1);
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	private void login() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard before the loading indicator so that it does not cover it.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);	
		mUserName = mUserNameET.getText().toString();
		mPwd = mPwdET.getText().toString();
		// The username is checked before the password, so only one toast appears even when both
		// fields are empty.
		if (TextUtils.isEmpty(mUserName)) {
			ToastUtils.toastMsg(R.string.syz_username_empty, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(mPwd)) {
			ToastUtils.toastMsg(R.string.syz_pwd_empty, Toast.LENGTH_SHORT).show();
		} else {
			// The loading indicator is shown before the request; the handler dismisses it on any
			// reply.
			loading(R.string.syz_logining);
			HttpUtils.getInstance().login(mUserName, mPwd, mHandler);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for BACK consumes the event so that the default back handling does not
		// run; toMainActivity finishes this activity itself.
		boolean ret = true;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			toMainActivity();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	
	private void toMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	private void toMeFragment() {
		Intent intent = new Intent(this, TabActivity.class);
		intent.putExtra("currentTabId", 4);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.trackBeginPage(this, "登录");
		// When mUser is already set on resume, for example after a successful login elsewhere,
		// this screen closes at once.
		if (mUser != null) {
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.trackEndPage(this, "登录");
	}
	
	static class LoginHandler extends Handler {
		WeakReference<LoginActivity> reference;
		
		LoginHandler(LoginActivity activity) {
			reference = new WeakReference<LoginActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (reference != null) {
				LoginActivity activity = reference.get();
				if (activity != null) {
					activity.loadingComplete();
					switch (msg.what) {
					case Msg.netWork.NET_DISCONNECTED:
						ToastUtils.toastMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
						break;
					case Msg.netWork.NET_TIMEOUT:
						ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
						break;
					case -1:
						String errMsg = (String) msg.obj;
						ToastUtils.toastMsg(errMsg, Toast.LENGTH_SHORT).show();
						break;
					case -3:
						ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
						break;
					case 1:
						// Private-mode preferences, so only this app can read the "kf_setting"
						// file.
						SharedPreferences shared = activity.getSharedPreferences("kf_setting", Context.MODE_PRIVATE);
						CurrentUser user = (CurrentUser) msg.obj;
						SharedPreferences.Editor editor = shared.edit();
						// The checkbox is read when the reply arrives, not when login was pressed,
						// so toggling it during the request changes what is saved.
						if (activity.mChkBox.isChecked()) {
							editor.putBoolean("autoLoginNextTime", true);
							
							User u = new User();
							u.setUsername(activity.mUserName);
							u.setPassword(activity.mPwd);
							// Only the checked branch writes credentials; nothing in the unchecked
							// branch deletes a user saved earlier.
							UserListDao.saveUser(u);
						} else {
							editor.putBoolean("autoLoginNextTime", false);
						}
						// commit writes synchronously, so the flag is stored before the activity
						// finishes.
						editor.commit();
						// Uses the username and token from the reply object rather than the typed
						// name, and passes null where the other requests pass a handler.
						HttpUtils.getInstance().getUserInfo(user.getUsername(), user.getToken(), null);
						activity.finish();
						break;
						default:
							break;
					}
				}
			}
		}
		
	}
}
