/*
 * Collects an account, a confirmation of it and a name, then submits them with an SMS-style
 * verification code. The code button validates the fields and calls ali_yzm. When reply 993
 * arrives, sendCodeSucc starts BtnTask, which disables that button and counts down 60 seconds on
 * its label. The submit button validates again, including the account format, and calls
 * ali_setinfo. CashHandler turns each numeric reply into a toast; reply 996 also closes the
 * screen.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.CurrentUser;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.utils.RegularUtils;

import java.lang.ref.WeakReference;

public class ShouKuanInfoActivity extends BaseActivity {
	private EditText et_aliaccount_alipay_bind_kf;
	private EditText et_aliaccount_alipay_bind_kf_again;
	private EditText et_name_alipay_bind_kf;
	private TextView tv_kfzh_alipay_bind_kf;
	private Button btn_yzm_alipay_bind_kf;
	private EditText et_yzm_alipay_bind_kf;
	private Button btn_alipay_bind_kf;
	private CurrentUser user;
	/**
	 * Created in onCreate before bindView, so both click paths can pass it to HttpUtils.
	 */
	private CashHandler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_shoukuaninfo);
		setActionBarTitle(R.string.shoukuanxinxi);
		handler = new CashHandler(ShouKuanInfoActivity.this);
		bindView();
	}
	
/**
 * 绑定控件
 */
	private void bindView() {
		// The layout shows this user's name, so a current user must already be set before this
		// screen opens.
		user = AppContext.getInstance().getCurrentUser();
		et_aliaccount_alipay_bind_kf = (EditText) findViewById(R.id.et_aliaccount_alipay_bind_kf);
		et_aliaccount_alipay_bind_kf_again = (EditText) findViewById(R.id.et_aliaccount_alipay_bind_kf_again);
		et_name_alipay_bind_kf = (EditText) findViewById(R.id.et_name_alipay_bind_kf);
		tv_kfzh_alipay_bind_kf = (TextView) findViewById(R.id.tv_kfzh_alipay_bind_kf);
		btn_yzm_alipay_bind_kf = (Button) findViewById(R.id.btn_yzm_alipay_bind_kf);
		et_yzm_alipay_bind_kf = (EditText) findViewById(R.id.et_yzm_alipay_bind_kf);
		btn_alipay_bind_kf = (Button) findViewById(R.id.btn_alipay_bind_kf);
		tv_kfzh_alipay_bind_kf.setText(user.getUsername());
		
		btn_yzm_alipay_bind_kf.setOnClickListener(this);
		btn_alipay_bind_kf.setOnClickListener(this);
	}
	
	/**
	 * Called only from CashHandler on reply 993. Because onPreExecute disables the button, a
	 * second countdown cannot start while one is running.
	 */
	private void sendCodeSucc(){
		BtnTask btnTask = new BtnTask(btn_yzm_alipay_bind_kf);
		btnTask.execute(btn_yzm_alipay_bind_kf);
	}
	/**
	 * A non-static inner task, so it keeps the activity reachable until the countdown ends.
	 */
	class BtnTask extends AsyncTask<Button, Integer, Boolean> {
		private int time = 60;
		private Button btn;
		public BtnTask(Button btn){
			this.btn = btn;
		}
		protected void onPreExecute() {
			btn.setEnabled(false);
			super.onPreExecute();
		}

		protected Boolean doInBackground(Button... arg0) {
			// The counter drops before each publish, so the label shows 59 first and 0 last. For
			// example, 60 becomes 59 on the first pass, and 1 becomes 0 on the sixtieth pass,
			// which ends the loop after about 60 seconds.
			do {
				time--;
				publishProgress(time);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} while (time > 0);
			return true;// 计时完毕
		}

		protected void onProgressUpdate(Integer... values) {
			btn.setText("已发送(" + values[0] + ")");
			super.onProgressUpdate(values);
		}

		protected void onPostExecute(Boolean result) {
			btn.setText("获取验证码");
			// The background step always returns true, so the button is always enabled again.
			btn.setEnabled(result);
			super.onPostExecute(result);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// All three fields are read on every click, whichever view was pressed.
		String ali_account= et_aliaccount_alipay_bind_kf.getText().toString().trim();
		String ali_account_again = et_aliaccount_alipay_bind_kf_again.getText().toString().trim();
		String ali_name = et_name_alipay_bind_kf.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_yzm_alipay_bind_kf: //发送验证码
			// For the code request, completeness is checked before the two accounts are compared.
			if (TextUtils.isEmpty(ali_account)||TextUtils.isEmpty(ali_account_again)||TextUtils.isEmpty(ali_name)) {
				ToastUtils.toastMsg("您填写的内容不完整!", Toast.LENGTH_SHORT).show();
				break;
			}
				if (!ali_account.equals(ali_account_again)) {
					ToastUtils.toastMsg("您两次输入的账号不一致!", Toast.LENGTH_SHORT).show();
					break;
				}else {
					HttpUtils.getInstance().ali_yzm(handler);
				}
			break;
		case R.id.btn_alipay_bind_kf: //提交收款信息
			String yzm = et_yzm_alipay_bind_kf.getText().toString().trim();
			// On submit, the format is checked first, then the match, then completeness. So a
			// badly formed account gets the format message even when other fields are empty.
			if (!(RegularUtils.isEmail(ali_account)||RegularUtils.isMobile(ali_account))) {
				ToastUtils.toastMsg("支付宝账号格式不对", Toast.LENGTH_SHORT).show();
				break;
			}
				if (!ali_account.equals(ali_account_again)) {
					ToastUtils.toastMsg("两次账号不一致", Toast.LENGTH_SHORT).show();
					break;
				}
				if(TextUtils.isEmpty(ali_account)||TextUtils.isEmpty(ali_account_again)||TextUtils.isEmpty(ali_name)||TextUtils.isEmpty(yzm)){
					ToastUtils.toastMsg("您填写的内容不完整!", Toast.LENGTH_SHORT).show();
					break;
				}else{
					HttpUtils.getInstance().ali_setinfo(ali_account,ali_name,yzm,handler);
				}
				break;
		default:
			break;
		}
	}

	static class CashHandler extends Handler {
		
		WeakReference<ShouKuanInfoActivity> reference = null;

		public CashHandler(ShouKuanInfoActivity activity) {
			this.reference = new WeakReference<ShouKuanInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (reference == null) {
				return;
			}
			ShouKuanInfoActivity activity = reference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case Msg.netWork.NET_DISCONNECTED:
				ToastUtils.toastMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
				break;
			case Msg.netWork.NET_TIMEOUT:
				ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
				break;
			case 993: //发送验证码成功
				
				// The message object is joined to the toast text before the countdown starts.
				ToastUtils.toastMsg("验证码已发送到"+(String) msg.obj, Toast.LENGTH_SHORT).show();
				activity.sendCodeSucc();
				break;
			case 994:
				ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 995:
				ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
				break;
			case 996:
				ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT).show();
				// The only reply here that closes the screen.
				activity.finish();
				break;
			case 997:
				ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 999:
				ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}
	
	
}
