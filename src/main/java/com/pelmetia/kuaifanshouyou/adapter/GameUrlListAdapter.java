/*
 * Reuses GameNameListAdapter unchanged except for the highlighted index letter, which it reads
 * fresh from the static GameCenterActivity.index_letter on every call.
 */
package com.pelmetia.kuaifanshouyou.adapter;

import android.content.Context;

import com.pelmetia.kuaifanshouyou.activity.GameCenterActivity;
import com.pelmetia.kuaifanshouyou.bean.GameName;

import java.util.List;

/**
 * 游戏中心"下载链接"页选游戏用的名字列表，同GameNameListAdapter，高亮GameCenterActivity选中的字母。
 */
public class GameUrlListAdapter extends GameNameListAdapter {

	public GameUrlListAdapter(Context context, List<GameName> names) {
		super(context, names);
	}

	@Override
	protected String indexLetter() {
		return GameCenterActivity.index_letter;
	}
}
