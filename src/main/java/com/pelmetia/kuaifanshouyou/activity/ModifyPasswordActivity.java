/*
 * Password-change screen for a logged-in user. A user who is not logged in is sent to
 * LoginActivity and this screen closes. One TextWatcher covers the three fields and enables the
 * submit button. On click the input is validated, then HttpUtils.modifyPwd is sent with
 * MdfPwdHandler. The reply code decides the outcome: on code 3 the user is logged out and sent to
 * sign in again; other codes show error toasts.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;
import com.tencent.stat.StatService;

import java.lang.ref.WeakReference;

public class ModifyPasswordActivity extends BaseActivity implements
        TextWatcher {
    private TextView mBoundPhoneTV;
    private EditText mPwdET, mNewPwdET, mCheckPwdET;
    private Button mNextStepBtn;
    private String username, code;

    /**
     * Holds the activity through a WeakReference, so a late network reply after finish() is
     * dropped.
     */
    private Handler mHandler = new MdfPwdHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.syz_activity_modify_pwd);
        mBoundPhoneTV = (TextView) findViewById(R.id.boundPhoneTV);
        mPwdET = (EditText) findViewById(R.id.pwdET);
        mNewPwdET = (EditText) findViewById(R.id.newPwdET);
        mCheckPwdET = (EditText) findViewById(R.id.checkPwdET);
        mNextStepBtn = (Button) findViewById(R.id.nextStepBtn);
        mPwdET.addTextChangedListener(this);
        mNewPwdET.addTextChangedListener(this);
        mCheckPwdET.addTextChangedListener(this);

        // Without a login there is no current user, so the screen redirects instead of filling the
        // phone label.
        if (AppContext.getInstance().isLogined()) {
            setActionBarTitle(R.string.syz_modify_pwd);
            username = AppContext.getInstance().getCurrentUser().getUsername();
            mBoundPhoneTV.setText(StrUtils.getStringFormResource(R.string.syz_bound_phone, AppContext.getInstance().getCurrentUser().getUserNameStr()));
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        mNextStepBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.nextStepBtn:
                username = AppContext.getInstance().getCurrentUser().getUsername();
                String pwd = mPwdET.getText().toString().trim();
                String newpwd = mNewPwdET.getText().toString().trim();
                String checkpwd = mCheckPwdET.getText().toString().trim();
                // Each value is trimmed first, so a field holding only spaces counts as empty.
                if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(newpwd) || TextUtils.isEmpty(checkpwd)) {
                    ToastUtils.toastMsg("请填写完整的信息", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Only the new password and its confirmation are compared; the old one is sent as
                // typed.
                if (!newpwd.equals(checkpwd)) {
                    ToastUtils.toastMsg("您两次填写的密码不一致", Toast.LENGTH_SHORT).show();
                    break;
                }

                // The request only starts after both checks pass; the result comes back to
                // MdfPwdHandler.
                HttpUtils.getInstance().modifyPwd(mHandler, pwd, newpwd);
                break;
            default:
                break;
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The same watcher serves all three fields, so s is whichever field changed last. Clearing
        // any one field disables the button even if the others are filled. onClick checks all
        // three again.
        if (s.length() > 0) {
            mNextStepBtn.setEnabled(true);
        } else {
            mNextStepBtn.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.trackBeginPage(this, "修改密码");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.trackEndPage(this, "修改密码");
    }

    static class MdfPwdHandler extends Handler {

        WeakReference<ModifyPasswordActivity> reference;

        public MdfPwdHandler(ModifyPasswordActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            if (reference == null) {
                return;
            }

            ModifyPasswordActivity activity = reference.get();

            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // On code 3 the user is logged out, so the next step is signing in again through
                // LoginActivity.
                case 3:
                    ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT).show();

                    AppContext.getInstance().logOut();
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                    break;

                // For -1, msg.obj carries the message to show; for -3 a fixed text is used
                // instead.
                case -1:
                    ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case -3:
                    ToastUtils.toastMsg("数据请求失败", Toast.LENGTH_SHORT).show();
                    break;
                case Msg.netWork.NET_DISCONNECTED:
                    ToastUtils.toastMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
                    break;
                case Msg.netWork.NET_TIMEOUT:
                    ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Countdown for a text button: it disables the button, updates its label once per second, and
     * then restores the label.
     */
    class BtnTask extends AsyncTask<TextView, Integer, Boolean> {
        private TextView btn;
        private int time = 60;

        public BtnTask(TextView btn) {
            super();
            this.btn = btn;
        }

        @Override
        protected void onPreExecute() {
            btn.setEnabled(false);
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(TextView... params) {

            // time is lowered before each update, so the label counts 59 down to 0 over about 60
            // seconds. An interrupt is only printed and the loop carries on.
            do {
                time--;
                publishProgress(time);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            } while (time > 0);

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            btn.setText("已发送(" + values[0] + ")");
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // result is always true here, so the button is re-enabled when the countdown ends.
            btn.setText("获取验证码");
            btn.setEnabled(result);
            super.onPostExecute(result);
        }

    }
}
