/*
 * Lists the player QQ groups held in AppContext.CONTACT_INFO and opens one in the QQ app when its
 * row is tapped. The handler given to QQGroupAdapter receives the tapped position. It looks up
 * that group's key, and joinQQGroup hands the key to QQ through a view intent.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.adapter.QQGroupAdapter;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.QQGroup;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.tencent.open.wpa.WPA;
import com.tencent.stat.StatService;

import java.util.ArrayList;
import java.util.List;

/**
 * 玩家QQ群列表
 *
 */
public class QQGroupActivity extends BaseActivity {

    private ListView mCsLV;
    private WPA mWPA;
    private List<QQGroup> qqGroup;
    /**
     * Filled with each group's number, in list order.
     */
    private List<String> qqGroupNums = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.syz_activity_qq_group);
        setActionBarTitle(R.string.syz_player_qq_group);
        // AppContext.CONTACT_INFO and its group list must already be loaded, since the loop below
        // reads every group.
        qqGroup = AppContext.CONTACT_INFO.getQqGroups();
        mCsLV = (ListView) findViewById(R.id.csLV);
        for (QQGroup group: qqGroup){
            qqGroupNums.add(group.getNumber());
        }
        mCsLV.setAdapter(new QQGroupAdapter(this, qqGroup, handler));
        mWPA = new WPA(this, AppContext.mTencent.getQQToken());
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.trackBeginPage(this, "联系客服");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.trackEndPage(this, "联系客服");
    }
    // msg.what 为被点击的群在列表中的位置
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            joinQQGroup(qqGroup.get(msg.what).getKey());
        };
    };

    public boolean joinQQGroup(String key) {
        // The group key is appended to the end of the fixed URI. startActivity throws when no
        // installed app handles the mqqopensdkapi scheme; that is caught below and turned into a
        // toast and a false result.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            ToastUtils.toastMsg("未安装手机QQ或安装的版本不支持", Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
