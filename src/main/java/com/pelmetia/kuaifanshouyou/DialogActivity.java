/*
 * Dialog-style screen shown over a game. It displays the characters of AppContext.verifyCode and
 * offers one support button plus four QQ contact buttons. The floating window is shown in onCreate
 * and hidden in onDestroy, so its visibility follows this activity's lifetime. Most successful
 * contact actions close the screen.
 */
package com.pelmetia.kuaifanshouyou;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.e.ToastUtils;
import com.pelmetia.kuaifanshouyou.f.ApiClient;
import com.pelmetia.kuaifanshouyou.view.FloatWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏界面的对话框
 */
public class DialogActivity extends Activity implements View.OnClickListener {

	Animation rotateAnim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syz_activity_dialog);
		// A touch outside the dialog area finishes the activity.
		setFinishOnTouchOutside(true);
		codeView1 = (TextView) findViewById(R.id.a1);
		codeView2 = (TextView) findViewById(R.id.a2);
		codeView3 = (TextView) findViewById(R.id.a3);
		codeView4 = (TextView) findViewById(R.id.a4);
		codeView5 = (TextView) findViewById(R.id.a5);
		codeView6 = (TextView) findViewById(R.id.a6);
		codeView7 = (TextView) findViewById(R.id.a7);
		codeView8 = (TextView) findViewById(R.id.a8);
		// The views are stored in reverse, codeView8 to codeView1, so that the loop below, which
		// reads verifyCode from its last character, fills them right to left.
		codeViews.add(codeView8);
		codeViews.add(codeView7);
		codeViews.add(codeView6);
		codeViews.add(codeView5);
		codeViews.add(codeView4);
		codeViews.add(codeView3);
		codeViews.add(codeView2);
		codeViews.add(codeView1);
		ApiClient.getInstance().prepare();
		FloatWindow.getInstance(getApplicationContext()).show();
		kfButton = findViewById(R.id.wzkfBtn);
		kfButton.setOnClickListener(this);
		rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotating);
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
		
		// Unlike the other screens, this WPA is built from the configured app id and not from a QQ
		// token.
		qqApi = new com.tencent.open.wpa.WPA(this, AppContext.qqConfig.getAppId());
		
		qq1View = (TextView) findViewById(R.id.qq1Btn);
		qq2View = (TextView) findViewById(R.id.qq2Btn);
		qq3View = (TextView) findViewById(R.id.qq3Btn);
		qq4View = (TextView) findViewById(R.id.qq4Btn);
		
		// qq1's tag is the AppContext.qq1 object itself, not a string. Its click is handled by its
		// own case, so the String cast in the default case never sees it.
		qq1View.setTag(AppContext.qq1);
		qq2View.setText(AppContext.qq2.getLabel());
		qq2View.setTag(AppContext.qq2.getQq());
		qq3View.setText(AppContext.qq3.getLabel());
		qq3View.setTag(AppContext.qq3.getQq());
		qq4View.setText(AppContext.qq4.getLabel());
		qq4View.setTag(AppContext.qq4.getQq());
		
		qq1View.setOnClickListener(this);
		qq2View.setOnClickListener(this);
		qq3View.setOnClickListener(this);
		qq4View.setOnClickListener(this);
		int i = 0;
		// The code is right-aligned across the eight views. With 8 characters, the character at
		// index 7 goes to codeView8 and index 0 goes to codeView1. With 5 characters, codeView1–3
		// keep their layout text. More than 8 characters would index past codeViews and throw.
		for (int j = AppContext.verifyCode.length() - 1; j >= 0; j--, i++) {
			((TextView) codeViews.get(i)).setText(AppContext.verifyCode.charAt(j) + "");
		}
	}
	
	private TextView codeView1;
	private TextView codeView2;
	private TextView codeView3;
	private TextView codeView4;
	private TextView codeView5;
	private TextView codeView6;
	private TextView codeView7;
	private TextView codeView8;
	
	private TextView qq1View;
	private TextView qq2View;
	private TextView qq3View;
	private TextView qq4View;
	
	private List codeViews = new ArrayList();
	private View kfButton;
	private com.tencent.open.wpa.WPA qqApi;
	
	/**
	 * 打开手机qq
	 * @param qq
	 * @return boolean
	 */
	public boolean openQrCode(String qq) {
		// Appends qq unescaped to a fixed URI. If startActivity throws, for example because no app
		// handles the URI, the exception is caught and false is returned.
		Intent intent = new Intent();
		StringBuilder buffer = new StringBuilder()
		.append("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D")
		.append(qq);
		intent.setData(Uri.parse(buffer.toString()));
		try {
			startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.wzkfBtn:
				// The button spins first, and KfButtonRunnable runs 500 ms later.
				view.startAnimation(rotateAnim);
				view.postDelayed(new KfButtonRunnable(this), 500);
				break;
		case R.id.qq1Btn:
			// An empty qq1 number makes this button do nothing. The screen closes only when the QR
			// link opens.
			if (!TextUtils.isEmpty(AppContext.qq1.getQq())) {
				if (!openQrCode(AppContext.qq1.getQq())) {
					Toast.makeText(this, "打开手机QQ失败", Toast.LENGTH_SHORT).show();
				} else {
					finish();
				}
			}
			break;
		default:
			// Used by qq2–qq4, whose tags are their number strings. A nonzero result shows a toast
			// and keeps the dialog open, and zero closes it.
			int ret = qqApi.startWPAConversation(this, (String) view.getTag(), "");
			if (ret != 0) {
				ToastUtils.makeText("打开QQ失败", Toast.LENGTH_SHORT).show();
				return;
			}
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the show() call in onCreate.
		FloatWindow.getInstance(getApplicationContext()).hide();
	}
	
}
