/*
 * Lets a user recover a password by one of two routes, a check code requested for the account or
 * three security questions, and on success passes the account name and proof on to
 * SettingNewPwdActivity. Two checkboxes switch which panel is visible. Clicks run local validation
 * and then call HttpUtils with mHandler. Replies arrive as Message codes in MdfPwdHandler, which
 * starts the resend countdown, opens the next screen or shows a toast. The three question fields
 * share one list, and the field choose tells onItemClick which slot a pick fills.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.DisplayUtil;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;

import java.lang.ref.WeakReference;

/**
 * The activity is its own listener for checkbox changes, popup dismissal and list item clicks, and
 * click handling overrides an onClick that BaseActivity already has.
 */
public class FindPwdActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,PopupWindow.OnDismissListener,AdapterView.OnItemClickListener{

	private LinearLayout ll_phone_sign,ll_safe_question_sign,ll_problem1,ll_problem2,ll_problem3;
	private CheckBox mCheckbox_phone_sign,mCheckbox_question_sign;
	private EditText mCheckCodeET,mEt_answer1,mEt_answer2,mEt_answer3;
	private TextView mGetCheckCodeBtn;
	private EditText mKfzhET;
	private Button mBtn_phone_sign;
	private Button mNextStepBtn;
	
	private Handler mHandler;
	private String username,code;
	
	private PopupWindow problemPopWindow1,problemPopWindow2,problemPopWindow3;
	private View mProblemLayout;
	private EditText mEt_problem1, mEt_problem2,mEt_problem3;
	
	/**
	 * Question numbers chosen for the three slots, each from 1 to 13 (list position plus one),
	 * where 99 marks a slot not yet chosen and is rejected by the next-step check.
	 */
	private int problem1=99,problem2=99,problem3=99;
	/**
	 * Trimmed answers captured at next-step time, which MdfPwdHandler reads later to pass on, so
	 * they must stay what was sent to checkProblem.
	 */
	private String answer1, answer2, answer3;
	//可选择的问题
	private String[] problems={
			"您母亲的姓名是？","您配偶的生日是？","您的学号（或工号）是？","您母亲的生日是？",
	    "您高中班主任的姓名是？","您父亲的姓名是？","您小学班主任的名字是？","您父亲的生日是？","您配偶的姓名是？",
	    "您初中班主任的名字是？","您最熟悉的童年好友姓名是？","您最熟悉的学校宿舍室友名是？","对您影响最大的人名字是？"};
	//选中的选项  1--3
	private int choose=0;
	/**
	 * Disables the given view while a countdown runs on a background thread, showing the remaining
	 * seconds in its text.
	 */
	class BtnTask extends AsyncTask<TextView, Integer, Boolean>
	{
		private TextView btn;
		/**
		 * Decremented before each publish, so the label runs 59, 58 down to 0 with a one-second
		 * sleep after each, about 60 seconds in all.
		 */
		private int time=60;
		
		public BtnTask(TextView btn)
		{
			this.btn = btn;
		}
		
		@Override
		protected void onPreExecute() {
			btn.setEnabled(false);
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(TextView... params) {
			do
			{
				time--;
				publishProgress(time);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}while(time > 0);
			return true;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			btn.setText("已发送("+values[0]+")");
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			btn.setText("获取验证码");
			// doInBackground always returns true, so the view is re-enabled when the count ends.
			btn.setEnabled(result);
			super.onPostExecute(result);
		}
	}
    
	/**
	 * Kept so MdfPwdHandler can tell whether a countdown is still running before it re-enables the
	 * button.
	 */
	private BtnTask task;
	/**
	 * Called only after the server reports the code was sent (message 2); a new task is built each
	 * time because an AsyncTask instance can execute only once.
	 */
	private void sendCodeSucc(){
		//开始倒计时60秒
		task= new BtnTask(mGetCheckCodeBtn);
		task.execute(mGetCheckCodeBtn);
	} 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_find_pwd);
		setActionBarTitle(R.string.find_pwd);
		// The handler holds the activity weakly, so replies that arrive after the screen is gone
		// are dropped.
		mHandler = new MdfPwdHandler(this);	
		// One inflated list is shared by all three question popups; which slot a pick fills
		// depends on choose.
		mProblemLayout= View.inflate(this, R.layout.proble_list, null);
		ListView lv_problem=(ListView) mProblemLayout.findViewById(R.id.lv_problems);
		lv_problem.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_list_item_1, problems));
		lv_problem.setOnItemClickListener(this);

		ll_phone_sign=(LinearLayout) findViewById(R.id.ll_phone_sign);
		ll_safe_question_sign=(LinearLayout) findViewById(R.id.ll_safe_question_sign);
		ll_problem1=(LinearLayout) findViewById(R.id.ll_problem1);
		ll_problem2=(LinearLayout) findViewById(R.id.ll_problem2);
		ll_problem3=(LinearLayout) findViewById(R.id.ll_problem3);
		
		//会员账号
		mKfzhET = (EditText) findViewById(R.id.kfzhET);
		
		 mCheckbox_phone_sign = (CheckBox) findViewById(R.id.checkbox_phone_sign);
		 mCheckbox_phone_sign.setOnCheckedChangeListener(this);//设置选择监听
		 mBtn_phone_sign = (Button) findViewById(R.id.btn_phone_sign);
		 mBtn_phone_sign.setOnClickListener(this);
		 mCheckCodeET = (EditText) findViewById(R.id.checkCodeET);
		 //获取验证码
		 mGetCheckCodeBtn = (TextView) findViewById(R.id.getCheckCodeBtn);
		 mGetCheckCodeBtn.setOnClickListener(this);
		 
		 mCheckbox_question_sign = (CheckBox) findViewById(R.id.checkbox_question_sign);
		 mCheckbox_question_sign.setOnCheckedChangeListener(this);
		 
		 mEt_problem1 =(EditText) findViewById(R.id.et_problem1);
		 mEt_problem1.setOnClickListener(this);
		 mEt_answer1 =(EditText)findViewById(R.id.et_answer1);//答案
		 
		 mEt_problem2 = (EditText) findViewById(R.id.et_problem2);
		 mEt_problem2.setOnClickListener(this);
		 mEt_answer2 = (EditText)findViewById(R.id.et_answer2);

		 mEt_problem3 = (EditText) findViewById(R.id.et_problem3);
		 mEt_problem3.setOnClickListener(this);
		 mEt_answer3 =(EditText) findViewById(R.id.et_answer3);
		 
		 mNextStepBtn = (Button) findViewById(R.id.nextStepBtn);
	     mNextStepBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.getCheckCodeBtn://发送验证码
			// username and code are kept in fields rather than locals because MdfPwdHandler reads
			// them when the reply comes back.
			username=mKfzhET.getText().toString().trim();
			if(TextUtils.isEmpty(username)){
				ToastUtils.toastMsg("请填写您的快返账号。", Toast.LENGTH_SHORT).show();
				return;
			}else{
				HttpUtils.getInstance().getCode(username, mHandler, 1);
			}
			break;
		case R.id.btn_phone_sign://手机验证
			username=mKfzhET.getText().toString().trim();
			code=mCheckCodeET.getText().toString().trim();
			if( TextUtils.isEmpty(username)||TextUtils.isEmpty(code)){
				ToastUtils.toastMsg("您填写的信息不完整。", Toast.LENGTH_SHORT).show();
				return;
			}else{
				// A successful check comes back as message 1, which opens the new-password screen
				// with checkMethod 1.
				HttpUtils.getInstance().checkCode(mHandler,code, username);
			}
			break;
		case R.id.et_problem1:
			// choose is set before the popup shows so that an item click fills slot 1.
			choose=1;
			if(problemPopWindow1== null){
				// Built on first click, when the row has been laid out and its width is known; the
				// height is 220 dp converted to pixels, and the popup is focusable.
				problemPopWindow1=new PopupWindow(mProblemLayout, ll_problem1.getWidth(), DisplayUtil.dip2px(this, 220.0f), true);
				problemPopWindow1.setOutsideTouchable(true);
				problemPopWindow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.problem_bg_white));
				problemPopWindow1.setOnDismissListener(this);
			}
			// A second click on the field while its list is open closes it instead.
			if(problemPopWindow1.isShowing()){
				problemPopWindow1.dismiss();
			}else{
				problemPopWindow1.showAsDropDown(ll_problem1);
			}
			break;
		case R.id.et_problem2:
			choose=2;
			if(problemPopWindow2==null){
				problemPopWindow2=new PopupWindow(mProblemLayout, ll_problem2.getWidth(), DisplayUtil.dip2px(this, 220.0f), true);
				problemPopWindow2.setOutsideTouchable(true);
				problemPopWindow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.problem_bg_white));
				problemPopWindow2.setOnDismissListener(this);
			}
			if(problemPopWindow2.isShowing()){
				problemPopWindow2.dismiss();
			}else{
				problemPopWindow2.showAsDropDown(ll_problem2);
			}
			break;
		case R.id.et_problem3:
			choose=3;
			if(problemPopWindow3==null){
				problemPopWindow3=new PopupWindow(mProblemLayout, ll_problem3.getWidth(), DisplayUtil.dip2px(this, 220.0f), true);
				problemPopWindow3.setOutsideTouchable(true);
				problemPopWindow3.setBackgroundDrawable(getResources().getDrawable(R.drawable.problem_bg_white));
				problemPopWindow3.setOnDismissListener(this);
			}
			if(problemPopWindow3.isShowing()){
				problemPopWindow3.dismiss();
			}else{
				problemPopWindow3.showAsDropDown(ll_problem3);
			}
			break;
		case R.id.nextStepBtn://下一步
			username=mKfzhET.getText().toString().trim();
			if(TextUtils.isEmpty(username)){
				ToastUtils.toastMsg("请填写您的快返账号。", Toast.LENGTH_SHORT).show();
				return;
			}else{
				// Rejects repeated or unset slots: with problem1=3 and problem2=3 the first test
				// matches, and with problem3 still 99 the last one does.
				if(problem1 == problem2||problem1 == problem3||problem2 == problem3
						||problem1 == 99||problem2 == 99||problem3 == 99){						
						ToastUtils.toastMsg("您选择的问题中有未选择的或者问题重复的,请重新选择!", Toast.LENGTH_SHORT).show();
						return;
					}
				answer1=mEt_answer1.getText().toString().trim();
				answer2=mEt_answer2.getText().toString().trim();
				answer3=mEt_answer3.getText().toString().trim();
				if(TextUtils.isEmpty(answer1)||
						TextUtils.isEmpty(answer2)||
						TextUtils.isEmpty(answer3)){
					ToastUtils.toastMsg("您的答案未填写完整!", Toast.LENGTH_SHORT).show();
					return;
				}
				// Success comes back as -24, which passes these same numbers and answers on to the
				// next screen.
				HttpUtils.getInstance().checkProblem(mHandler, username,
						problem1, problem2, problem3, answer1, answer2, answer3);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		boolean checkBoxFlag=buttonView.getId()==R.id.checkbox_phone_sign;
		if(isChecked){
			if(checkBoxFlag){
				mCheckbox_question_sign.setChecked(false);
				ll_phone_sign.setVisibility(View.VISIBLE);
				ll_safe_question_sign.setVisibility(View.GONE);
			}else{
				mCheckbox_phone_sign.setChecked(false);
				ll_phone_sign.setVisibility(View.GONE);
				ll_safe_question_sign.setVisibility(View.VISIBLE);
			}
		}else{
			if(checkBoxFlag){
				ll_phone_sign.setVisibility(View.GONE);
			}else{
				ll_safe_question_sign.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Required by OnDismissListener; dismissal needs no further step here.
	 */
	public void onDismiss() {
		
	}
	
	/**
	 * Turns HttpUtils reply codes into UI actions on the thread that made the handler; codes 2, 1
	 * and -24 are the success cases and the others show a toast.
	 */
	static class MdfPwdHandler extends Handler
	{
		WeakReference<FindPwdActivity> reference;
		public MdfPwdHandler(FindPwdActivity activity)
		{
			reference = new WeakReference<FindPwdActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			if(reference != null)
			{
				FindPwdActivity activity = reference.get();
				if(activity != null)
				{
					// Runs for every reply, error or not, so a failed send lets the user ask again
					// at once; a running countdown keeps the button off until it ends.
					if (activity.task == null || activity.task.getStatus() == AsyncTask.Status.FINISHED)
						activity.mGetCheckCodeBtn.setEnabled(true);
					switch (msg.what) 
					{
					case 2://发送验证码成功
						activity.sendCodeSucc();
						break;
					case 1://验证验证码成功
						// Phone route: passes the verified code with checkMethod 1, and finish
						// removes this screen so Back does not return to it.
						Intent intent = new Intent(activity, SettingNewPwdActivity.class);
						intent.putExtra("checkCode", activity.code);
						intent.putExtra("checkMethod", 1);
						intent.putExtra("userName", activity.username);
						activity.startActivity(intent);
						activity.finish();
						break;
					case -24://验证密保问题成功
						// Question route: passes checkMethod 2 with question numbers r1 to r3 and
						// answers a1 to a3 in place of a code.
						Intent intent2 = new Intent(activity, SettingNewPwdActivity.class);
						intent2.putExtra("checkMethod", 2);
						intent2.putExtra("userName", activity.username);
						intent2.putExtra("r1",  activity.problem1);
						intent2.putExtra("r2", activity.problem2);
						intent2.putExtra("r3", activity.problem3);
						intent2.putExtra("a1", activity.answer1);
						intent2.putExtra("a2", activity.answer2);
						intent2.putExtra("a3", activity.answer3);
						activity.startActivity(intent2);
						activity.finish();
						break;	
						//异常处理 
					case -3:
						ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
						break;
					case -1:
						// Codes -1 and -23 carry a ready message string in obj.
						ToastUtils.toastMsg((String)msg.obj, Toast.LENGTH_SHORT).show();
						break;
					case -23:
						ToastUtils.toastMsg((String)msg.obj, Toast.LENGTH_SHORT).show();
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
		}
	}
	/**
	 * position indexes problems from 0 while the stored number is position+1, so picking the first
	 * question stores 1; with choose still 0 nothing changes.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if(choose==1){
			mEt_problem1.setText(problems[position]);
			problem1=position+1;
			problemPopWindow1.dismiss();
		}else if(choose==2){
			mEt_problem2.setText(problems[position]);
			problem2=position+1;
			problemPopWindow2.dismiss();
		}else if(choose==3){
			mEt_problem3.setText(problems[position]);
			problem3=position+1;
			problemPopWindow3.dismiss();
		}
	}
}
