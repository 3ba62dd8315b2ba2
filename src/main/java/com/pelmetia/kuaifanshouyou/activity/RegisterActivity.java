/*
 * Registers a new account with a phone number and a password entered twice. The register button is
 * enabled only while the agreement checkbox is checked. Tapping it checks the inputs and calls
 * HttpUtils.register, whose reply reaches RegHandler. A reply with what 0 shows a success toast
 * and closes the screen; the other handled codes show an error toast and leave the form open.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.tencent.stat.StatService;

import java.lang.ref.WeakReference;

/**
 * 注册界面
 *
 */
public class RegisterActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private EditText phoneET;
    private EditText checkCodeET;
    private EditText pwdET;
    private String mPhone;
    private String mPwd;
    /**
     * Created in a field initializer with this, before onCreate runs. The weak reference inside
     * means a pending reply does not keep the activity alive.
     */
    private Handler mHandler = new RegHandler(this);
    private CheckBox mChkBox;
    private View registerBtn;
    private View protoclBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.syz_activity_register);
        setActionBarTitle(R.string.syz_my_account);
        phoneET = (EditText) findViewById(R.id.phoneET);
        checkCodeET = (EditText) findViewById(R.id.checkCodeET);
        pwdET = (EditText) findViewById(R.id.pwdET);
        registerBtn = findViewById(R.id.registerBtn);
        registerBtn.setOnClickListener(this);
        mChkBox = (CheckBox) findViewById(R.id.checkBox);
        mChkBox.setOnCheckedChangeListener(this);
        protoclBtn = findViewById(R.id.kf_protocol);
        protoclBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.registerBtn:
                // The keyboard is hidden first, whether or not the checks below then pass.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager
                        .hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                mPhone = phoneET.getText().toString();
                // Each check breaks out of the switch on failure, so only the first problem found
                // is reported and no request is sent. The order is phone, confirmation, password,
                // then equality. For example, a filled phone with an empty confirmation field
                // shows the empty-password toast even when the password field is also empty.
                if (TextUtils.isEmpty(mPhone)) {
                    ToastUtils.toastMsg(R.string.syz_phone_null, Toast.LENGTH_SHORT).show();
                    break;
                }
                // checkCodeET 中为再次输入的密码，需与 pwdET 一致
                String pwd = checkCodeET.getText().toString();
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.toastMsg(R.string.syz_pwd_null, Toast.LENGTH_SHORT).show();
                    break;
                }
                mPwd = pwdET.getText().toString();
                if (TextUtils.isEmpty(mPwd)) {
                    ToastUtils.toastMsg(R.string.syz_pwd_null, Toast.LENGTH_SHORT).show();
                    break;
                }
                if (!pwd.equals(mPwd)) {
                    ToastUtils.toastMsg(R.string.syz_pwd_notok, Toast.LENGTH_SHORT).show();
                    break;
                }
                mPwd = pwdET.getText().toString();
                // Only the phone and password are sent. The confirmation field serves just the
                // local equality check.
                HttpUtils.getInstance().register(mPhone, mPwd, mHandler);
                break;
            case R.id.kf_protocol:
                Intent intent = new Intent(this, UserProtoclAcitivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the agreement checkbox toggles the button. Before the first toggle, the button's
        // state comes from the layout.
        if (buttonView.equals(mChkBox)) {
            if (isChecked) {
                registerBtn.setEnabled(true);
            } else {
                registerBtn.setEnabled(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.trackBeginPage(this, "注册");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.trackEndPage(this, "注册");
    }

    /**
     * Static with a WeakReference, so replies that arrive after the activity is gone are dropped
     * instead of touching it.
     */
    static class RegHandler extends Handler {
        WeakReference<RegisterActivity> reference;

        public RegHandler(RegisterActivity r) {
            reference = new WeakReference<RegisterActivity>(r);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference != null) {
                RegisterActivity activity = reference.get();
                if (activity != null) {
                    switch (msg.what) {
                        case 0:
                            // The success toast uses the long duration so it stays visible
                            // after finish returns to the previous screen.
                            ToastUtils.toastMsg("注册成功", Toast.LENGTH_LONG).show();

                            activity.finish();
                            break;
                        case Msg.netWork.NET_DISCONNECTED:
                            ToastUtils.toastMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
                            break;
                        case Msg.netWork.NET_TIMEOUT:
                            ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
                            break;
                        case -3:
                            ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
                            break;
                        case -1:// 错误信息处理
                            // For -1, the error text comes in obj as a String.
                            ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        }
    }
}
