/*
 * Lists the user's stored messages from MsgDao and lets the user open or delete them. mMessages is
 * the list the current MsgListAdapter shows, and every change goes through it. A pull-to-refresh
 * reloads it from MsgDao and attaches a new adapter. A tap marks one message read and opens
 * MsgDetailActivity with it. A long press records the position that the dialog's delete button
 * later removes from both MsgDao and the list.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.adapter.MsgListAdapter;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.UserMsg;
import com.pelmetia.kuaifanshouyou.dao.MsgDao;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.view.OverScrollListView;
import com.tencent.stat.StatService;

import java.util.List;

/**
 * 我的消息
 *
 */
public class MsgActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {
    private OverScrollListView mMsgLV;
    private MsgListAdapter mMsgListAdapter;
    private List<UserMsg> mMessages;
    private View emptyTip;
    private Dialog deleteDlg;
    private Button cancelBtn;
    private Button deleteBtn;
    /**
     * Position of the last long-pressed row. The delete button acts on this index, so it must
     * still match mMessages when the button is tapped.
     */
    private int delete_pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.syz_activity_msg);
        setActionBarTitle(R.string.syz_my_msg);
        emptyTip = findViewById(R.id.emptyTipView);
            mMessages = MsgDao.getMsgs();
            // The empty tip is set once, from this first load. Later refreshes and deletions do
            // not update it.
            if (mMessages == null || mMessages.size() == 0) {
                emptyTip.setVisibility(View.VISIBLE);
            } else {
                emptyTip.setVisibility(View.GONE);
            }
            mMsgLV = (OverScrollListView) findViewById(R.id.msgLV);
            mMsgLV.setOnRefreshListener(new OverScrollListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mMessages = MsgDao.getMsgs();
                    // The adapter keeps the list it was given, so the new list gets a new adapter.
                    mMsgListAdapter = new MsgListAdapter(MsgActivity.this, mMessages);
                    mMsgLV.setAdapter(mMsgListAdapter);
                }
            });
            mMsgListAdapter = new MsgListAdapter(this, mMessages);
            mMsgLV.setAdapter(mMsgListAdapter);
            mMsgLV.setOnItemClickListener(this);
            mMsgLV.setOnItemLongClickListener(this);

        // Cleared every time this screen is created, whether or not any message is still unread.
        AppContext.hasNewMsg = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.trackBeginPage(this, "我的消息");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.trackEndPage(this, "我的消息");
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes mMessages directly. That works because the adapter was built over this
        // same list.
        UserMsg msg = mMessages.get(position);
        MsgDao.readMsg(msg.getMid());
        msg.setRead(true);
        // The red dot is hidden on the tapped row itself, so no adapter refresh is needed. setRead
        // keeps the in-memory message in line with MsgDao.
        view.findViewById(R.id.msg_noread_reddot).setVisibility(View.GONE);
        // 跳到消息详情
        Intent intent = new Intent(MsgActivity.this, MsgDetailActivity.class);
        // UserMsg is passed as a Serializable extra. MsgDetailActivity reads it back with
        // getSerializableExtra under the same "msg" key.
        intent.putExtra("msg", msg);
        startActivity(intent);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        // The dialog is built once and its buttons are wired to this activity; later long presses
        // reuse it by calling show. Returning true consumes the long press, so no item click
        // follows it.
        delete_pos = position;
        if (deleteDlg == null) {
            deleteDlg = DialogUtils.showCustomDlg(this, R.layout.syz_dlg_delete_msg);
            cancelBtn = (Button) deleteDlg.findViewById(R.id.cancelBtn);
            deleteBtn = (Button) deleteDlg.findViewById(R.id.deleteBtn);
            cancelBtn.setOnClickListener(this);
            deleteBtn.setOnClickListener(this);
        } else {
            deleteDlg.show();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.cancelBtn:
                if (deleteDlg != null && deleteDlg.isShowing())
                    deleteDlg.dismiss();
                break;
            case R.id.deleteBtn:
                if (deleteDlg != null && deleteDlg.isShowing())
                    deleteDlg.dismiss();
                // The row is deleted from MsgDao before it leaves mMessages, because its id is
                // read from the list entry at delete_pos.
                MsgDao.deleteMsg(mMessages.get(delete_pos).getMid());
                mMessages.remove(delete_pos);
                mMsgListAdapter.notifyDataSetChanged();
                ToastUtils.toastMsg("成功删除消息", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void update() {
        mMessages = MsgDao.getMsgs();
        mMsgListAdapter = new MsgListAdapter(this, mMessages);
        mMsgLV.setAdapter(mMsgListAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity. true is returned for every key code, so no key event reaches
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }
}
