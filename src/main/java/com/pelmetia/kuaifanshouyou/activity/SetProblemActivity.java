/*
 * Lets the user pick three distinct security questions from a fixed list, enter an answer for
 * each, and send them through HttpUtils with the current user's name and token. Tapping a question
 * field records which field is active in choose and toggles a drop-down PopupWindow showing the
 * shared question list. Picking an item fills that field, stores its 1-based number and closes its
 * popup. Submission is checked locally for unset or repeated questions and empty answers.
 * ProblemHandler shows the server result and closes the screen on success.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.DisplayUtil;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;

import java.lang.ref.WeakReference;

/**
 * 设置密保问题界面
 */
public class SetProblemActivity extends BaseActivity implements PopupWindow.OnDismissListener,AdapterView.OnItemClickListener{
	private ProblemHandler					mHandler;
	/**
	 * This one inflated list view is the content of all three popups.
	 */
	private View							mProblemLayout;//选择密保的列表
	private PopupWindow		problemPopWindow1;
	private PopupWindow		problemPopWindow2;
	private PopupWindow		problemPopWindow3;
	/**
	 * Set by onClick before a popup is shown and read by onItemClick to decide which field
	 * receives the pick; 0 before any field is tapped.
	 */
	private int				choose = 0;//点击了那一个问题的弹出框
	private EditText		mEt_problem1;
	private EditText		mEt_problem2;
	private EditText		mEt_problem3;
	private EditText		mEt_answer1;
	private EditText		mEt_answer2;
	private EditText		mEt_answer3;
	private Button			mBtn_commit;
	private LinearLayout	ll_problem1;
	private LinearLayout	ll_problem2;
	private LinearLayout	ll_problem3;
	/**
	 * A question's position in this array plus one is the number sent to the server, so reordering
	 * the array changes what is submitted.
	 */
	private String[]		problems = new String[]{
			"您母亲的姓名是？",
			"您配偶的生日是？",
			"您的学号（或工号）是？",
			"您母亲的生日是？",
			"您高中班主任的姓名是？",
			"您父亲的姓名是？",
			"您小学班主任的名字是？",
			"您父亲的生日是？",
			"您配偶的姓名是？",
			"您初中班主任的名字是？",
			"您最熟悉的童年好友姓名是？",
			"您最熟悉的学校宿舍室友名是？",
			"对您影响最大的人名字是？"
	};
	/**
	 * 99 marks an unchosen question; picked numbers run from 1 to 13, so they never equal it.
	 */
	private int				problem1 = 99;
	private int				problem2 = 99;
	private int				problem3 = 99;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_set_problem);
		setActionBarTitle(R.string.set_proble);
		mHandler = new ProblemHandler(this);
		bindViews();
	}
	private void bindViews() {
		mProblemLayout = View.inflate(this, R.layout.proble_list2, null);
		ListView lv_problem = (ListView) mProblemLayout.findViewById(R.id.lv_problems);
		lv_problem.setAdapter(new ArrayAdapter<String>(SetProblemActivity.this, R.layout.simple_list_item_2, problems));
		lv_problem.setOnItemClickListener(this);
		TextView kfzh = (TextView)findViewById(R.id.tv_kfzhh);
		kfzh.setText("您的快返账号："+AppContext.getInstance().getCurrentUser().getUserNameStr());
		
		ll_problem1 = (LinearLayout)findViewById(R.id.ll_problem1);
		ll_problem2 = (LinearLayout)findViewById(R.id.ll_problem2);
		ll_problem3 = (LinearLayout)findViewById(R.id.ll_problem3);
		
		
		mEt_problem1 = (EditText)findViewById(R.id.et_problem1);
		mEt_problem1.setOnClickListener(this);
		mEt_answer1 = (EditText)findViewById(R.id.et_answer1);
		mEt_problem2 = (EditText)findViewById(R.id.et_problem2);
		mEt_problem2.setOnClickListener(this);
		mEt_answer2 = (EditText)findViewById(R.id.et_answer2);
		mEt_problem3 = (EditText)findViewById(R.id.et_problem3);
		mEt_answer3 = (EditText)findViewById(R.id.et_answer3);
		mEt_problem3.setOnClickListener(this);
		
		mBtn_commit = (Button)findViewById(R.id.btn_commit);
		mBtn_commit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.et_problem1:
				choose = 1;
				// Created on first tap, when the row has been laid out, so getWidth gives its
				// width to match the popup to the row; the height is fixed at 280 dp.
				if (problemPopWindow1 == null) {
					problemPopWindow1 = new PopupWindow(mProblemLayout, ll_problem1.getWidth(), DisplayUtil.dip2px(this, 280), true);
					// The popup is focusable (last constructor argument), outside-touchable and
					// has a background, so a touch outside it dismisses it.
					problemPopWindow1.setOutsideTouchable(true);
					problemPopWindow1.setBackgroundDrawable(getResources().getDrawable(R.drawable.safe_ll_bg));
					problemPopWindow1.setOnDismissListener(this);
				}
				// A second tap on the same field closes the open popup instead of showing it
				// again.
				if (problemPopWindow1.isShowing()) {
					problemPopWindow1.dismiss();
				}else{
					problemPopWindow1.showAsDropDown(ll_problem1);
				}
				break;
			case R.id.et_problem2:
				choose = 2;
				if (problemPopWindow2 == null) {
					problemPopWindow2 = new PopupWindow(mProblemLayout, ll_problem2.getWidth(), DisplayUtil.dip2px(this, 280), true);
					problemPopWindow2.setOutsideTouchable(true);
					problemPopWindow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.safe_ll_bg));
					problemPopWindow2.setOnDismissListener(this);
				}
				if (problemPopWindow2.isShowing()) {
					problemPopWindow2.dismiss();
				}else{
					problemPopWindow2.showAsDropDown(ll_problem2);
				}
				break;
			case R.id.et_problem3:
				choose = 3;
				if (problemPopWindow3 == null) {
					problemPopWindow3 = new PopupWindow(mProblemLayout, ll_problem3.getWidth(), DisplayUtil.dip2px(this, 280), true);
					problemPopWindow3.setOutsideTouchable(true);
					problemPopWindow3.setBackgroundDrawable(getResources().getDrawable(R.drawable.safe_ll_bg));
					problemPopWindow3.setOnDismissListener(this);
				}
				if (problemPopWindow3.isShowing()) {
					problemPopWindow3.dismiss();
				}else{
					problemPopWindow3.showAsDropDown(ll_problem3);
				}
				break;
			case R.id.btn_commit:
				// Rejects unchosen (99) or repeated questions. Example: picks 3, 5, 3 give
				// problem1 == problem3, so the toast shows and nothing is sent.
				if(problem1 == problem2 || problem1 == problem3||problem2 == problem3||problem1 == 99||problem2 == 99|| problem3 == 99){
					ToastUtils.toastMsg("您选择的问题中有未选择的或者问题重复的,请重新选择!", Toast.LENGTH_SHORT).show();
					break;
				}
				String answer1 = mEt_answer1.getText().toString().trim();
				String answer2 = mEt_answer2.getText().toString().trim();
				String answer3 = mEt_answer3.getText().toString().trim();
				// Checked only after the question check passes, so each tap shows at most one
				// toast.
				if(TextUtils.isEmpty(answer1)||TextUtils.isEmpty(answer2)||TextUtils.isEmpty(answer3)){
					ToastUtils.toastMsg("您的答案未填写完整!", Toast.LENGTH_SHORT).show();
					break;
				}
				
				// The result comes back to ProblemHandler; username and token are read from the
				// current user at submit time.
				HttpUtils.getInstance().setProblem(mHandler, AppContext.getInstance().getCurrentUser().getUsername(),AppContext.getInstance().getCurrentUser().getToken(),
						problem1, problem2, problem3, answer1, answer2, answer3);
				break;
		}
	}
	/**
	 * Required by OnDismissListener; no action is taken on dismissal.
	 */
	@Override
	public void onDismiss() {
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(choose == 1){
			mEt_problem1.setText(problems[position]);
			// Stored 1-based to match the numbering in the problems array.
			problem1 = position+1;
			problemPopWindow1.dismiss();
		}else if(choose == 2){
			mEt_problem2.setText(problems[position]);
			problem2 = position+1;
			problemPopWindow2.dismiss();
		}else if(choose == 3){
			mEt_problem3.setText(problems[position]);
			problem3 = position+1;
			problemPopWindow3.dismiss();
		}
		
	}
	/**
	 * Holds the activity weakly so a reply that arrives after the screen closes is dropped.
	 */
	static class ProblemHandler extends Handler{
		WeakReference<SetProblemActivity> reference = null;
        
        public ProblemHandler(SetProblemActivity activity){
                reference = new WeakReference<SetProblemActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
        		super.handleMessage(msg);
                if(reference != null){
                	SetProblemActivity activity = reference.get();
                        if(activity!= null){
                                switch (msg.what) {
                                	case Msg.netWork.NET_DISCONNECTED:
                                		ToastUtils.toastMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
                                		break;
                                	case Msg.netWork.NET_TIMEOUT:
                                		ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
                                		break;
                                	// -24 is treated as success and closes the screen; -23 shows
                                	// the text carried in msg.obj.
                                	case -24:
                                		ToastUtils.toastMsg("恭喜您,设置安全问题成功!", Toast.LENGTH_SHORT).show();
                                		activity.finish();
                                		break;
                                	case -23:
                                		// Concatenating with an empty string turns a null obj into
                                		// the text "null" instead of passing null on.
                                		ToastUtils.toastMsg(""+(String)msg.obj, Toast.LENGTH_SHORT).show();
                            			break;
                                }
                        }
                }
        }
	}
}
