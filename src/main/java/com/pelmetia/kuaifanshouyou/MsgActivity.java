/*
 * Shows the saved message list in a pull-to-refresh list view and shows or hides an empty-tip
 * view. Opening the screen also clears the app-wide new-message flag. onPause and onResume report
 * page views under a fixed page name.
 */
package com.pelmetia.kuaifanshouyou;

import android.os.Bundle;
import android.view.View;

import com.pelmetia.kuaifanshouyou.adapter.MsgAdapter;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.db.MessageDao;
import com.pelmetia.kuaifanshouyou.view.OverScrollListView;

import java.util.List;

public class MsgActivity extends BaseActivity {

	private OverScrollListView messageList;
	private View emptyTipView;
	List messages;
	MsgAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.syz_activity_msg);
		setActionBarTitle(R.string.syz_my_msg);
		emptyTipView=findViewById(R.id.emptyTipView);
		messages = MessageDao.getMessages();
		// The empty tip is set only once, in onCreate, from the list read at that moment; a null
		// list and a zero-size list are treated the same.
		if(messages==null||messages.size()==0){
			emptyTipView.setVisibility(View.VISIBLE);
		}else{
			emptyTipView.setVisibility(View.GONE);
		}
		messageList=(OverScrollListView) findViewById(R.id.msgLV);
		messageList.setOnRefreshListener(new MsgRefreshListener(this));
		// The adapter gets the same list reference that was tested above, which may be null.
		adapter = new  MsgAdapter(this, messages);
		messageList.setAdapter(adapter);
		// The flag is cleared on every creation of this screen, even when the list is empty.
		AppContext.hasNewMsg=false;
	}


	@Override
	protected void onPause() {
		super.onPause();
		// trackEndPage here and trackBeginPage in onResume must use the same page name so the two
		// calls pair up.
		com.tencent.stat.StatService.trackEndPage(this, "我的消息");
	}
	@Override
	protected void onResume() {
		super.onResume();
		com.tencent.stat.StatService.trackBeginPage(this, "我的消息");
	}
}
