/*
 * The last step of a password reset. It takes the verification code and user name from the intent
 * extras and reads the new password twice. When both entries are non-empty and match, it sends
 * resetPassword through ApiClient, with replies going to a NewPwdHandler bound to this activity.
 * It reports page views under a fixed name.
 */
package com.pelmetia.kuaifanshouyou;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.common.ApiClient;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;

public class SettingNewPwdActivity extends BaseActivity{
	private EditText pwdEdit;
	private EditText pwdSureEdit;
	private View submitButton;
	
	private String newPwd;
	private String confirmPwd;
	/**
	 * The empty default is overwritten in onCreate; getStringExtra returns null when the extra is
	 * missing.
	 */
	private String checkCode = "";
	private String userName;
	private Handler handler = new NewPwdHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.syz_activity_new_pwd);
		setActionBarTitle(R.string.syz_modify_pwd);
		pwdEdit = (EditText) findViewById(R.id.pwdET);
		pwdSureEdit = (EditText) findViewById(R.id.pwdSureET);
		submitButton = findViewById(R.id.submitBtn);
		submitButton.setOnClickListener(this);
		checkCode = getIntent().getStringExtra("checkCode");
		this.userName = getIntent().getStringExtra("userName");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.submitBtn:
			newPwd = pwdEdit.getText().toString();
			// The first failed check shows its toast and returns, so no request is sent.
			if(TextUtils.isEmpty(newPwd)){
				ToastUtils.makeText(R.string.syz_newpwd_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			confirmPwd = pwdSureEdit.getText().toString();
			if(TextUtils.isEmpty(confirmPwd)){
				ToastUtils.makeText(R.string.syz_newpwdsure_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			// The comparison is exact and case-sensitive; "abc" and "abc " count as different.
			if(!newPwd.equals(confirmPwd)){
				ToastUtils.makeText(R.string.syz_newpwd_not_equal, Toast.LENGTH_SHORT).show();
				return;
			}
			// The arguments go in this order: handler, code, user name, new password. The confirm
			// entry is not sent.
			ApiClient.getInstance().resetPassword(handler, checkCode, userName, newPwd);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		com.tencent.stat.StatService.trackEndPage(this, "设置新密码");
	}
	@Override
	protected void onResume() {
		super.onResume();
		com.tencent.stat.StatService.trackBeginPage(this, "设置新密码");
	}
}
