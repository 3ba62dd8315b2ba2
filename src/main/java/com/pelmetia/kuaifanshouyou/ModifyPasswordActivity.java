/*
 * Handles both changing the password for a logged-in user and recovering it for a logged-out one,
 * chosen in onCreate from AppContext's login state. Logged-in users see their bound phone, and
 * others get a phone input instead. The get-code button calls ApiClient.sendCheckCode and the
 * next-step button calls verifyCheckCode, both passing the handler. The activity watches the code
 * field and enables next-step only while it has text. requestCheckCode runs a CheckCodeTask on the
 * get-code button.
 */
package com.pelmetia.kuaifanshouyou;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.util.ApiClient;
import com.pelmetia.kuaifanshouyou.util.ResourceUtils;

/**
 * 修改密码/找回密码页面
 */
public class ModifyPasswordActivity extends BaseActivity implements
        TextWatcher {
    EditText checkCodeET;
    private View phoneETContainer, nextStepBtn;
    private TextView boundPhoneTV, getCheckCodeBtn;
    private EditText phoneET;

    /**
     * Set in onCreate only when logged in. On the logged-out path it stays null until next-step
     * reads the phone field.
     */
    String account; // 用户账号
    String newCode;

    /**
     * Passed to both sendCheckCode and verifyCheckCode.
     */
    private Handler handler = new ModifyPwdHandler(this);

    /**
     * 在获取验证码按钮上启动验证码任务
     */
    final void requestCheckCode() {
        new CheckCodeTask(this, getCheckCodeBtn)
                .execute(getCheckCodeBtn);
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
        // Empty text disables the button. For example, deleting the last digit turns next-step
        // off.
        if (s.length() > 0) {
            nextStepBtn.setEnabled(true);
        } else {
            nextStepBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click before the switch runs.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.getCheckCodeBtn:
                // The branch depends on userInfo, not on AppContext.isLogin as in onCreate. The
                // last argument is 0 when userInfo is set and 1 otherwise.
                if (userInfo != null) {// 用户已登录
                    ApiClient.getInstance().sendCheckCode(userInfo.getPhone(), handler, 0);
                } else {// 用户未登录
                    // Sends whatever is typed in the phone field, including an empty string.
                    ApiClient.getInstance().sendCheckCode(phoneET.getText().toString(), handler, 1);
                }
                break;
            case R.id.nextStepBtn:
                newCode = checkCodeET.getText().toString();
                if (userInfo == null) {//未登录情况下
                    account = phoneET.getText().toString();
                    // An empty phone number shows a toast and sends no verification request.
                    if (TextUtils.isEmpty(account)) {
                        ToastUtils.makeText(R.string.syz_phone_null,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        ApiClient.getInstance().verifyCheckCode(handler, newCode, phoneET.getText().toString());
                    }
                } else {//用户已经登陆 提交的是已绑定的手机号
                    // Submits the phone stored in account during onCreate rather than reading any
                    // input field.
                    ApiClient.getInstance().verifyCheckCode(handler, newCode, account);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.syz_activity_modify_pwd);

        phoneET = (EditText) findViewById(R.id.phoneET);
        phoneETContainer = findViewById(R.id.phoneETContainer);
        boundPhoneTV = (TextView) findViewById(R.id.boundPhoneTV);
        getCheckCodeBtn = (TextView) findViewById(R.id.getCheckCodeBtn);
        checkCodeET = (EditText) findViewById(R.id.checkCodeET);

        nextStepBtn = findViewById(R.id.nextStepBtn);
        nextStepBtn.setOnClickListener(this);

        if (AppContext.getInstance().isLogin()) {// 判断是否登陆
            setTitleText(R.string.syz_modify_pwd);
            phoneETContainer.setVisibility(View.GONE);

            boundPhoneTV.setVisibility(View.VISIBLE);
            // The account sent for verification is the user's phone, while the label shows the
            // bound phone.
            account = AppContext.getInstance().getUser().getPhone();
            boundPhoneTV.setText(ResourceUtils.formatString(R.string.syz_bound_phone,
                    new Object[]{AppContext.getInstance().getUser().getBoundPhone()}));
        } else {
            setTitleText(R.string.syz_found_pwd);
            phoneETContainer.setVisibility(View.VISIBLE);
            boundPhoneTV.setVisibility(View.GONE);
        }

        getCheckCodeBtn.setOnClickListener(this);
        // This activity is registered as its own watcher, so afterTextChanged controls next-step
        // from the code field.
        checkCodeET.addTextChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.tencent.stat.StatService.trackEndPage(this, "修改密码");
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.tencent.stat.StatService.trackBeginPage(this, "修改密码");
    }
}
