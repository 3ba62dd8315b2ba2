/*
 * Lists invite records: onCreate binds a ListView to an InviteRecordAdapter built on an empty
 * records list, with an empty view shown while the adapter has no items. onResume asks ApiClient
 * for invite info through the handler and shows a loading state, but only when logged in. When
 * logged out, nothing is requested.
 */
package com.pelmetia.kuaifanshouyou;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmetia.kuaifanshouyou.adapter.InviteRecordAdapter;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.util.ApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请好友记录页面
 */
public class InviteRecordActivity extends BaseActivity {
    private ListView inviteRecordLV;
    private View emptyView;
    TextView userCountTV, inviteIntegralTV;
    /**
     * The adapter is built on this list instance in onCreate.
     */
    List records;

    InviteRecordAdapter adapter;
    /**
     * Handed to ApiClient.getInviteInfo in onResume.
     */
    private Handler handler = new InviteRecordHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.syz_activity_invit_record);
        showReturnButton(true);
        setTitleText(R.string.syz_invite_friends);

        inviteRecordLV = (ListView) findViewById(R.id.inviteRecordLV);
        emptyView = findViewById(R.id.empty);
        inviteRecordLV.setEmptyView(emptyView);
        inviteIntegralTV = (TextView) findViewById(R.id.inviteIntegralTV);
        userCountTV = (TextView) findViewById(R.id.userCountTV);

        records = new ArrayList();
        adapter = new InviteRecordAdapter(InviteRecordActivity.this,
                records);
        inviteRecordLV.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.tencent.stat.StatService.trackEndPage(this, "邀请记录");
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.tencent.stat.StatService.trackBeginPage(this, "邀请记录");
        // The login check guards the reads of userInfo's phone and username, and also skips the
        // loading indicator when logged out.
        if (AppContext.getInstance().isLogin()) {// 判断是否登陆
            ApiClient.getInstance().getInviteInfo(
                    userInfo.getPhone(),
                    userInfo.getUsername(), handler);
            ApiClient.getInstance().getInviteInfo(
                    userInfo.getPhone(),
                    userInfo.getUsername(), handler);
            showLoading(R.string.syz_loading);
        }

    }
}
