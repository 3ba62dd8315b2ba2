/*
 * Shows the login screen: onCreate wires the register, login and forgot-password buttons and
 * prefills the username with the first stored account from AccountStore. login() requires both
 * fields to be non-empty, showing a toast for the first empty one. It then shows a loading state
 * and hands the account, password and handler to ApiClient.login. onResume finishes the activity
 * whenever userInfo is set, so a logged-in user does not stay on this screen past a resume.
 */
package com.pelmetia.kuaifanshouyou;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.bean.UserInfo;
import com.pelmetia.kuaifanshouyou.db.AccountStore;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.util.ApiClient;
import com.pelmetia.kuaifanshouyou.util.ResourceUtils;

import java.util.ArrayList;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
    private EditText usernameET, pwdET;
    CheckBox rememberCheckBox;
    private TextView forgetPwdBtn;

    /**
     * Refreshed from the input fields on every login attempt and kept in fields.
     */
    String account, password;
    private View registerBtn, loginBtn;

    /**
     * Passed to ApiClient.login as the target for the request.
     */
    private Handler handler = new LoginHandler(this);

    /**
     * 请求登录
     */
    private void login() {
        account = usernameET.getText().toString();
        password = pwdET.getText().toString();

        // The username is checked first, so with both fields empty only the username toast appears
        // and no request is sent.
        if (TextUtils.isEmpty(account)) {
            ToastUtils.makeText(R.string.syz_username_empty, Toast.LENGTH_SHORT)
                    .show();
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.makeText(R.string.syz_pwd_empty, Toast.LENGTH_SHORT).show();
        } else {
            showLoading(R.string.syz_logining);
            ApiClient.getInstance().login(account, password, handler);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registerBtn:
                Intent intent = new Intent(LoginActivity.this,
                        RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.loginBtn:
                login();
                break;
            // The forgot-password link opens the same screen used for changing a password.
            case R.id.forgetPwdBtn:
                intent = new Intent(LoginActivity.this,
                        ModifyPasswordActivity.class);
                startActivity(intent);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.syz_activity_login);
        setTitleText(R.string.syz_my_account);

        registerBtn = findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(this);

        loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);

        usernameET = (EditText) findViewById(R.id.usernameET);
        pwdET = (EditText) findViewById(R.id.pwdET);
        rememberCheckBox = (CheckBox) findViewById(R.id.checkBox);

        ArrayList users = AccountStore.getAccounts();
        // With no saved accounts the field stays blank. Otherwise the first entry's username is
        // used.
        if (users.size() > 0) {
            usernameET.setText(((UserInfo) users.get(0)).getUsername());
        }

        forgetPwdBtn = (TextView) findViewById(R.id.forgetPwdBtn);
        // The forgot-password string is parsed as HTML before display, so markup in the resource
        // is rendered.
        forgetPwdBtn.setText(Html.fromHtml(ResourceUtils
                .getString(R.string.syz_forget_pwd)));
        forgetPwdBtn.setOnClickListener(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        com.tencent.stat.StatService.trackEndPage(this, "登录");
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.tencent.stat.StatService.trackBeginPage(this, "登录");
        // Any non-null userInfo closes this screen on resume.
        if (userInfo != null) {
            finish();
        }
    }
}
