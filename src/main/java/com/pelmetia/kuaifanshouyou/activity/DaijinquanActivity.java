/*
 * Shows a screen with a game icon, a game name and a list; creation sets the layout and title
 * through BaseActivity, then binds the three views and gives the list a new DaijinquanAdapter.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.adapter.DaijinquanAdapter;

public class DaijinquanActivity extends BaseActivity{
	ImageView gameicon;      //游戏图标
	TextView tvgamename;     //游戏名
	ListView lvdaijinquan;    //代金券listview
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContent(R.layout.activity_daijinquan);
		setActionBarTitle(R.string.daijinquan);
		
		// initView runs after setContent so that its findViewById lookups can find the views of
		// the layout just set.
		initView();
	}

	private void initView() {
		gameicon = (ImageView) findViewById(R.id.game_icon);
		tvgamename = (TextView) findViewById(R.id.tv_game_name);
		lvdaijinquan = (ListView) findViewById(R.id.lv_daijinquan);
		
		// The adapter is built with no arguments, so whatever the list shows comes from
		// DaijinquanAdapter alone.
		lvdaijinquan.setAdapter(new DaijinquanAdapter());
	}
}
