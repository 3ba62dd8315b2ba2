/*
 * Lists the player group entries from the shared contact info and lets the user act on a row. A
 * tap tries to open the group in the external app through a custom-scheme intent. A long press
 * copies the group number to the clipboard and confirms it with a toast. List positions map
 * straight onto indices of groups, so the adapter must show the groups in the same order.
 */
package com.pelmetia.kuaifanshouyou;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.activity.BaseActivity;
import com.pelmetia.kuaifanshouyou.adapter.QQGroupAdapter;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.QQGroup;

import java.util.ArrayList;
import java.util.List;

public class QQGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	private ListView groupList;
	private List groups;
	private com.tencent.open.wpa.WPA qqApi;
	private List groupNames = new ArrayList();
	/**
	 * Builds a view intent whose data is the open-SDK URI with the key appended as is, with no
	 * further encoding. Returns true when startActivity succeeds and false on any exception, for
	 * example ActivityNotFoundException when no installed app handles the scheme.
	 */
	public boolean joinGroup(String key) {
	    Intent intent = new Intent();
	    intent.setData(Uri
	            .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
	                    + key));
	    try {
	        startActivity(intent);
	        return true;
	    } catch (Exception e) {
	        // 未安装手Q或安装的版本不支持
	        return false;
	    }
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.syz_activity_customerservice);
		setActionBarTitle(R.string.syz_player_qq_group);
		// groups comes from the app-wide AppContext.CONTACT_INFO, not from a copy, so the click
		// handlers read the same list that the adapter shows.
		groups = AppContext.CONTACT_INFO.getQqGroups();
		groupList = (ListView) findViewById(R.id.csLV);
		// The raw list is cast to List<QQGroup>; an element of another type would fail here with
		// ClassCastException.
		for(QQGroup group:(List<QQGroup>) groups){
			groupNames.add(group.getNumber());
		}
		groupList.setAdapter(new QQGroupAdapter(this,groups,new android.os.Handler()));
		groupList.setOnItemClickListener(this);
		groupList.setOnItemLongClickListener(this);
		// The helper is built from the token held by the shared AppContext.mTencent.
		qqApi = new com.tencent.open.wpa.WPA(this, AppContext.mTencent.getQQToken());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		QQGroup group = (QQGroup) groups.get(position);
		// The boolean from joinGroup is ignored, so a failed launch shows nothing to the user.
		joinGroup(group.getKey());
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// This is the older android.text.ClipboardManager; setText replaces the clipboard with
		// plain text.
		ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(((QQGroup)groups.get(position)).getNumber()); 
		Toast.makeText(QQGroupActivity.this, "QQ群号(" + ((QQGroup)groups.get(position)).getNumber() + ")" + "已复制到您的剪切板", Toast.LENGTH_SHORT).show();
		
		// Returning true marks the long press handled, so no click follows on release to join the
		// group.
		return true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		com.tencent.stat.StatService.trackEndPage(this, "联系客服");
	}
	@Override
	protected void onResume() {
		super.onResume();
		com.tencent.stat.StatService.trackBeginPage(this, "联系客服");
	}
}
