/*
 * Lets the user enter a new password twice and, once both entries are filled and equal, sends one
 * of two reset requests. The request depends on how the previous screen verified the user. That
 * screen passes the method, the user name and either a check code or three question ids with their
 * answers as intent extras, which are read once in onCreate. Replies come back as messages to
 * MdfPwdHandler on the main thread. On success it clears the current user and opens the login
 * screen.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.app.Debug;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.tencent.stat.StatService;

import java.lang.ref.WeakReference;

public class SettingNewPwdActivity extends BaseActivity {

    private EditText pwdET;
    private EditText pwdSureET;
    private View submitBtn;

    /**
     * Starts as an empty string and is only replaced when checkMethod is 1.
     */
    private String code = "";
    /**
     * Read from the "checkMethod" extra and defaults to 0 when it is missing. 1 selects the
     * code-based request and 2 the question-based one. With any other value, pressing submit sends
     * nothing.
     */
    private int checkMethod;

    private String username;
    private String pwd;
    private String surePwd;

    private int questionId1;
    private int questionId2;
    private int questionId3;
    private String answer1;
    private String answer2;
    private String answer3;

    /**
     * Created with the field initialisers, so it exists before any HttpUtils call can receive it.
     * The handler class is static and holds only a weak reference, so queued replies do not keep a
     * closed activity alive.
     */
    private Handler mHandler = new MdfPwdHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.syz_activity_new_pwd);
        setActionBarTitle(R.string.syz_modify_pwd);
        pwdET = (EditText) findViewById(R.id.pwdET);
        pwdSureET = (EditText) findViewById(R.id.pwdSureET);
        submitBtn = findViewById(R.id.submitBtn);
        submitBtn.setOnClickListener(this);

        checkMethod = getIntent().getIntExtra("checkMethod", 0);
        // Only the extras for the chosen method are read; fields for the other method keep their
        // defaults (null strings, 0 ids).
        if (checkMethod==0){
            Debug.e("HttpUtils","没有获得传递过来的验证方式码");
        }else if (checkMethod==1){
            code = getIntent().getStringExtra("checkCode");
            username = getIntent().getStringExtra("userName");
        }else if (checkMethod == 2){
            questionId1 = getIntent().getIntExtra("r1",0);
            questionId2 = getIntent().getIntExtra("r2",0);
            questionId3 = getIntent().getIntExtra("r3",0);
            answer1 = getIntent().getStringExtra("a1");
            answer2 = getIntent().getStringExtra("a2");
            answer3 = getIntent().getStringExtra("a3");
            username = getIntent().getStringExtra("userName");
        }


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.submitBtn){

            // Checks run in order (new password empty, confirmation empty, mismatch), and only the
            // first failure is shown.
            pwd = pwdET.getText().toString();
            if (TextUtils.isEmpty(pwd)){
                ToastUtils.toastMsg(R.string.syz_newpwd_empty, Toast.LENGTH_SHORT).show();
            }else {
                surePwd = pwdSureET.getText().toString();
                if (TextUtils.isEmpty(surePwd)){
                    ToastUtils.toastMsg(R.string.syz_newpwdsure_empty, Toast.LENGTH_SHORT).show();
                }else {
                    if (pwd.equals(surePwd)){
                        // Matching passwords with checkMethod 0 or an unknown value fall through
                        // here with no request and no message.
                        if (checkMethod == 1){
                            HttpUtils.getInstance().modifyPwds(mHandler,code,username,
                                    pwd);
                        }else if (checkMethod == 2){
                            HttpUtils.getInstance().modifyPwdbyPro(mHandler,username,
                                    questionId1,questionId2,questionId3,answer1,answer2,
                                    answer3,pwd);
                        }


                    }else {
                        ToastUtils.toastMsg(R.string.syz_newpwd_not_equal, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Begins page tracking under the same name that onPause ends, so each visible period is
        // paired.
        StatService.trackBeginPage(this, "设置新密码");

    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.trackEndPage(this, "设置新密码");
    }

    static class MdfPwdHandler extends Handler {

        WeakReference<SettingNewPwdActivity> reference;
        public MdfPwdHandler(SettingNewPwdActivity activity) {
            reference = new WeakReference<SettingNewPwdActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is always set by the constructor; the real guard is the next check,
            // which drops the message once the activity has been collected.
            if (reference==null){
                return;
            }
            SettingNewPwdActivity activity = reference.get();
            if (activity==null){
                return;
            }

            switch (msg.what) {
                case Msg.netWork.NET_DISCONNECTED:
                    ToastUtils.toastMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
                    break;
                case Msg.netWork.NET_TIMEOUT:
                    ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
                    break;
                case -3:
                    ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    // Clears the stored user before opening login, so the next screen starts with
                    // no user.
                    AppContext.getInstance().setCurrentUser(null);
                    ToastUtils.toastMsg(R.string.syz_newpwd_succ, Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                    break;
                case -1:
                    // The message object is cast to String, so whatever posts this code must put a
                    // String in obj; the same holds for -24 and -23.
                    ToastUtils.toastMsg((String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case -24:
                    ToastUtils.toastMsg((String)msg.obj, Toast.LENGTH_SHORT).show();
                    // Unlike -1 and -23, this code also closes the screen after showing the server
                    // text.
                    activity.finish();
                    break;
                case -23:
                    ToastUtils.toastMsg((String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }


        }
    }

}
