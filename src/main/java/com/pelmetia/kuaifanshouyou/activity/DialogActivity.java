/*
 * Runs a dialog-style screen that shows a count from AppContext.kf_count one digit per box and
 * offers four contact buttons. Creation hides the FloatWindow button and onDestroy shows it again,
 * so the button stays hidden for as long as this screen lives. It reads the static contacts qq1 to
 * qq4 and the QQ token from AppContext, so these must be set before it starts. Each click either
 * moves to another screen and finishes, or opens a QQ chat through WPA and finishes if that
 * succeeds.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.StrategeActivity;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.QQ;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.view.FloatWindow;
import com.tencent.open.wpa.WPA;

import java.util.ArrayList;
import java.util.List;

/**客服对话框
 */
public class DialogActivity extends Activity implements View.OnClickListener{
    private TextView digitView1,digitView2,digitView3,digitView4,digitView5,digitView6,digitView7,digitView8;
    private List<TextView> digitViews = new ArrayList<TextView>();
    private TextView mQQ1Btn;
    private TextView mQQ2Btn;
    private TextView mQQ3Btn;
    private TextView mQQ4Btn;
    private WPA mWPA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syz_activity_dialog);
        // Touching outside the dialog finishes it, which also runs onDestroy and brings the
        // floating button back.
        setFinishOnTouchOutside(true);

        digitView1 = (TextView) findViewById(R.id.a1);
        digitView2 = (TextView) findViewById(R.id.a2);
        digitView3 = (TextView) findViewById(R.id.a3);
        digitView4 = (TextView) findViewById(R.id.a4);
        digitView5 = (TextView) findViewById(R.id.a5);
        digitView6 = (TextView) findViewById(R.id.a6);
        digitView7 = (TextView) findViewById(R.id.a7);
        digitView8 = (TextView) findViewById(R.id.a8);
        // The boxes are stored in reverse, so index 0 is a8, the box that receives the lowest
        // digit in the loop below.
        digitViews.add(digitView8);
        digitViews.add(digitView7);
        digitViews.add(digitView6);
        digitViews.add(digitView5);
        digitViews.add(digitView4);
        digitViews.add(digitView3);
        digitViews.add(digitView2);
        digitViews.add(digitView1);
        HttpUtils.getInstance().getDlgData();

        FloatWindow.getInstance(getApplicationContext()).hideBtn();

        mWzkfBtn = findViewById(R.id.wzkfBtn);
        mWzkfBtn.setOnClickListener(this);
        mAnimation = AnimationUtils.loadAnimation(this, R.anim.rotating);
        // A transparent background lets the dialog appear over the previous screen.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        // This WPA object is used only by the default branch of onClick to open a chat with a
        // contact's number.
        mWPA = new WPA(this, AppContext.mTencent.getQQToken());
        mQQ1Btn = (TextView) findViewById(R.id.qq1Btn);
        mQQ2Btn = (TextView) findViewById(R.id.qq2Btn);
        mQQ3Btn = (TextView) findViewById(R.id.qq3Btn);
        mQQ4Btn = (TextView) findViewById(R.id.qq4Btn);
        // qq1Btn gets no text here, so it keeps its layout text; its click goes to
        // CSCenterActivity and never reads this tag.
        mQQ1Btn.setTag(AppContext.qq1);
        mQQ2Btn.setText(AppContext.qq2.getName());
        // The tags on qq2Btn to qq4Btn are read back as QQ objects in the default branch of
        // onClick.
        mQQ2Btn.setTag(AppContext.qq2);
        mQQ3Btn.setText(AppContext.qq3.getName());
        mQQ3Btn.setTag(AppContext.qq3);
        mQQ4Btn.setText(AppContext.qq4.getName());
        mQQ4Btn.setTag(AppContext.qq4);
        mQQ1Btn.setOnClickListener(this);
        mQQ2Btn.setOnClickListener(this);
        mQQ3Btn.setOnClickListener(this);
        mQQ4Btn.setOnClickListener(this);
        // 从最低位开始，依次把各位数字填入对应的格子
        for(int i = AppContext.kf_count.length()-1,j = 0; i>=0; i--,j++) {
            digitViews.get(j).setText(""+AppContext.kf_count.charAt(i));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FloatWindow.getInstance(getApplicationContext()).showBtn();
    }

    private View mWzkfBtn;
    private Animation mAnimation;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wzkfBtn:
                v.startAnimation(mAnimation);
                // The 500 ms delay lets the rotating animation play on the button before the
                // screen changes and this dialog closes.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAnimation.cancel();
                        Intent intent = new Intent(DialogActivity.this, StrategeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 500);
                break;
            case R.id.qq1Btn:
                Intent intent1 = new Intent(this, CSCenterActivity.class);
                startActivity(intent1);
                finish();
                break;
            // Only qq2Btn to qq4Btn also use this listener, so the tag here is always one of their
            // QQ objects; an offline contact makes the click do nothing.
            default:{
                QQ qq = (QQ) v.getTag();
                if(qq.isOnline()) {
                    int ret = mWPA.startWPAConversation(this, qq.getQq(), "");
                    // A non-zero result keeps the dialog open with a toast, so the user can try
                    // another contact; zero closes it.
                    if (ret != 0) {
                        ToastUtils.toastMsg("打开QQ失败", Toast.LENGTH_SHORT).show();
                    } else {
                        finish();
                    }
                }
            }
                break;
        }
    }

    /**
     * Appends the key to an already percent-encoded group link and opens it; startActivity throws
     * if no app can handle the URI, and that case returns false.
     */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }
}
