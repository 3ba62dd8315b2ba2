/*
 * Runs the phone registration form: a phone number, a verification code and a password. The code
 * button and the register button send requests through the ApiClient singleton. Replies arrive on
 * a RegisterHandler bound to this activity. The agree checkbox enables or disables the register
 * button, and a toggle shows or masks the password. startCountdown runs the countdown task on the
 * code button.
 */
package com.pelmetia.kuaifanshouyou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pelmetia.kuaifanshouyou.common.ApiClient;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;

public class RegisterActivity extends BaseActivity implements
ToggleButton.OnCheckedChangeListener{
	private EditText phoneEdit;
	private EditText pwdEdit;
	private EditText checkCodeEdit;
	private View getCodeButton;
	private View registerButton;
	private View protocolView;
	private ToggleButton showPwdToggle;
	private CheckBox agreeBox;
	private String checkCode;
	private String phone;
	private String password;
	private Handler handler = new RegisterHandler(this);
	/**
	 * Package-private, so other classes in this package can call it. The same button is passed
	 * both to the task's constructor and to execute.
	 */
	final void startCountdown(){
		new CheckCodeCountdownTask(this, (TextView)getCodeButton).execute((TextView)getCodeButton);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Views are matched with equals against the stored fields, so a listener on any other view
		// does nothing here.
		if(buttonView.equals(agreeBox)){
			if(isChecked){
				// Register stays enabled only while the agree box is checked; its state before the
				// first change comes from the layout.
				registerButton.setEnabled(true);
			}else{
				registerButton.setEnabled(false);
			}
		}else if(buttonView.equals(showPwdToggle)){
			if(isChecked){
				// HideReturnsTransformationMethod shows the password as plain text; the password
				// method masks it again.
				pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}else{
				pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.getCheckCodeBtn:
			// The phone number is sent as typed, even when it is empty. The literal 2 is passed
			// through unchanged.
			ApiClient.getInstance().getCheckCode(phoneEdit.getText().toString(), handler,2);
			break;
		case R.id.registerBtn:
			phone = phoneEdit.getText().toString();
			// The fields are checked in the order phone, code, password. The first empty one shows
			// its toast and stops the click, so no request is sent.
			if(TextUtils.isEmpty(phone)){
				ToastUtils.makeText(R.string.syz_phone_null, Toast.LENGTH_SHORT).show();
				return;
			}
			checkCode = checkCodeEdit.getText().toString();
			if(TextUtils.isEmpty(checkCode)){
				ToastUtils.makeText(R.string.syz_code_null, Toast.LENGTH_SHORT).show();
				return;
			}
			password = pwdEdit.getText().toString();
			if(TextUtils.isEmpty(password)){
				ToastUtils.makeText(R.string.syz_pwd_null, Toast.LENGTH_SHORT).show();
				return;
			}
			checkCode = checkCodeEdit.getText().toString();
			password = pwdEdit.getText().toString();
			// The values are also kept in the fields phone, password and checkCode, so they are
			// still there after the request.
			ApiClient.getInstance().register(phone, password, checkCode ,handler);
			break;
		case R.id.kf_protocol:
			// Opens the user agreement screen; this does not change the agree box.
			startActivity(new Intent(RegisterActivity.this,UserProtoclAcitivity.class));
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.syz_activity_register);
		setActionBarTitle(R.string.syz_my_account);
		phoneEdit = (EditText) findViewById(R.id.phoneET);
		showPwdToggle = (ToggleButton) findViewById(R.id.tgBtn);
		showPwdToggle.setOnCheckedChangeListener(this);
		checkCodeEdit = (EditText) findViewById(R.id.checkCodeET);
		pwdEdit = (EditText) findViewById(R.id.pwdET);
		getCodeButton = findViewById(R.id.getCheckCodeBtn);
		getCodeButton.setOnClickListener(this);
		registerButton = findViewById(R.id.registerBtn);
		registerButton.setOnClickListener(this);
		agreeBox = (CheckBox) findViewById(R.id.checkBox);
		agreeBox.setOnCheckedChangeListener(this);
		protocolView=findViewById(R.id.kf_protocol);
		protocolView.setOnClickListener(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		com.tencent.stat.StatService.trackEndPage(this,"注册");
	}
	@Override
	protected void onResume() {
		super.onResume();
		com.tencent.stat.StatService.trackBeginPage(this,"注册");
	}
}
