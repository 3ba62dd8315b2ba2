/*
 * Shows a signed-in user's record history in one ListView under four radio tabs. onCreate sends
 * four HttpUtils requests that all reply to one MoneyHandler. The handler copies each returned
 * list into the matching field list and notifies that list's adapter. Tabs only swap which adapter
 * the ListView holds and relabel the column headers, so switching tabs never sends a new request.
 * The activity finishes itself on pause, so every visit starts fresh and loads everything again.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.adapter.CashRecordListAdapter;
import com.pelmetia.kuaifanshouyou.adapter.RecordListAdapter;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.CurrentUser;
import com.pelmetia.kuaifanshouyou.bean.Record;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MoneyCoinDetailActvity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup rg_detail;
    private RadioButton rb_coin_detail;
    private RadioButton rb_bind_detail;
    private RadioButton rb_cash_detail;
    private RadioButton rb_coin_bean_detail;
    private MoneyHandler handler;
    private CurrentUser user;
    private ListView coinRecordLV;
    private RecordListAdapter mCoinAdapter;
    private RecordListAdapter mGoldBeanAdapter;
    private RecordListAdapter mIntegralAdpter;
    private CashRecordListAdapter mCashAdapter;
    /**
     * Each list is created with the activity and later wrapped by one adapter in bindViews. The
     * handler changes these same objects in place instead of replacing them, which is what lets
     * notifyDataSetChanged show the new rows.
     */
    private List<Record> mCoinRecords = new ArrayList<Record>();
    private List<Record> mIntegralRecords = new ArrayList<Record>();
    private List<Record> mCashRecords = new ArrayList<Record>();
    private List<Record> mGoldBeanRecords = new ArrayList<Record>();
    private TextView empty;
    private TextView timeTV;
    private TextView changeTV;
    private TextView balanceTV;
    private TextView detailTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_money_detail);
        setActionBarTitle(R.string.syz_huobi_detail);
        handler = new MoneyHandler(this);
        requsetData();
        bindViews();
    }

    /**
     * When no user is signed in, nothing is sent, so all four lists stay empty and the ListView
     * shows its empty view. Otherwise it requests balance lists with type codes 2, 3 and 4, plus
     * the cash record, all with the same username and token. Each reply's what value writes only
     * its own list, so the handler does not depend on the order in which replies arrive.
     */
    private void requsetData() {
        if (AppContext.getInstance().isLogined()) {
            user = AppContext.getInstance().getCurrentUser();
            HttpUtils.getInstance().getBalanceList(user.getUsername(), user.getToken(), 2, handler);
            HttpUtils.getInstance().getBalanceList(user.getUsername(), user.getToken(), 3, handler);
            //下载提现记录
            HttpUtils.getInstance().getCashRecord(user.getUsername(), user.getToken(), handler);
            HttpUtils.getInstance().getBalanceList(user.getUsername(), user.getToken(), 4, handler);

        }
    }

    private void bindViews() {
        rg_detail = (RadioGroup) findViewById(R.id.rg_detail);
        rb_coin_detail = (RadioButton) findViewById(R.id.rb_coin_detail);
        rb_bind_detail = (RadioButton) findViewById(R.id.rb_bind_detail);
        rb_cash_detail = (RadioButton) findViewById(R.id.rb_cash_detail);
        rb_coin_bean_detail = (RadioButton) findViewById(R.id.rb_coin_bean_detail);

        timeTV = (TextView) findViewById(R.id.timeTV);
        changeTV = (TextView) findViewById(R.id.changeTV);
        balanceTV = (TextView) findViewById(R.id.balanceTV);
        detailTV = (TextView) findViewById(R.id.detailTV);

        coinRecordLV = (ListView) findViewById(R.id.coinRecordLV);
        empty = (TextView) findViewById(R.id.empty);
        // The empty TextView shows whenever the current adapter has no rows. That includes
        // switching to a tab whose list never received data.
        coinRecordLV.setEmptyView(empty);
        mIntegralAdpter = new RecordListAdapter(this, mIntegralRecords);
        mCoinAdapter = new RecordListAdapter(this, mCoinRecords);
        mGoldBeanAdapter = new RecordListAdapter(this, mGoldBeanRecords);
        mCashAdapter = new CashRecordListAdapter(this, mCashRecords);
        // The coin adapter is shown until the first tab change. No header text is set here, so the
        // layout's own labels apply until changeText first runs.
        coinRecordLV.setAdapter(mCoinAdapter);

        // The listener is registered only after all four adapters exist, so onCheckedChanged can
        // never set a null adapter.
        rg_detail.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Headers change before the adapter swap; the cash tab alone uses other column titles and
        // CashRecordListAdapter.
        switch (checkedId) {
            case R.id.rb_coin_detail:
                changeText(true);
                coinRecordLV.setAdapter(mCoinAdapter);
                break;
            case R.id.rb_bind_detail:
                changeText(true);
                coinRecordLV.setAdapter(mIntegralAdpter);
                break;
            case R.id.rb_coin_bean_detail:
                changeText(true);
                coinRecordLV.setAdapter(mGoldBeanAdapter);
                break;
            case R.id.rb_cash_detail:
                changeText(false);
                coinRecordLV.setAdapter(mCashAdapter);
                break;
        }
    }

    /**
     * true sets the income/expense, balance and type headers shared by the three RecordListAdapter
     * tabs. false sets the bind-gold, RMB and status headers of the cash tab. The time header is
     * never changed.
     */
    private void changeText(boolean flag) {
        if (flag) {
            changeTV.setText("收/支");
            balanceTV.setText("余额");
            detailTV.setText("类型");
        } else {
            changeTV.setText("绑金");
            balanceTV.setText("人民币");
            detailTV.setText("状态");

        }

    }

    /**
     * Static, so it holds no hidden reference to the activity. The WeakReference lets a finished
     * activity be collected while replies are still pending, and any message that arrives after
     * that is dropped.
     */
    static class MoneyHandler extends Handler {
        WeakReference<MoneyCoinDetailActvity> reference = null;
        private static final String TAG = "MoneyCoinDetai";

        public MoneyHandler(MoneyCoinDetailActvity activity) {
            reference = new WeakReference<MoneyCoinDetailActvity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (reference != null) {
                MoneyCoinDetailActvity activity = reference.get();
                if (activity != null) {
                    // Negative what values report failures as toasts. Positive ones carry a
                    // List<Record> in obj and pick which record list to refill.
                    switch (msg.what) {
                        case Msg.netWork.NET_DISCONNECTED:
                            ToastUtils.toastMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
                            break;
                        case Msg.netWork.NET_TIMEOUT:
                            ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
                            break;
                        case -3:
                            ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
                            break;
                        case -1:// 错误信息处理
                            // For -1, the error text travels in obj as a String.
                            ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT).show();
                            break;
                        case 1:
                            List<Record> cRecord = (List<Record>) msg.obj;
                            // An empty reply is ignored rather than clearing the list, so an
                            // earlier result stays on screen.
                            if (cRecord.size() != 0) {
                                activity.mCoinRecords.clear();
                                activity.mCoinRecords.addAll(cRecord);
                                activity.mCoinAdapter.notifyDataSetChanged();
                            }
                            break;
                        case 3:
                            List<Record> iRecord = (List<Record>) msg.obj;
                            if (iRecord.size() != 0) {
                                activity.mIntegralRecords.clear();
                                activity.mIntegralRecords.addAll(iRecord);
                                activity.mIntegralAdpter.notifyDataSetChanged();
                            }
                            break;
                        case 2:
                            // What 2 refills the list behind the cash adapter, the only list shown
                            // with CashRecordListAdapter.
                            List<Record> caRecord = (List<Record>) msg.obj;
                            if (caRecord.size() != 0) {
                                activity.mCashRecords.clear();
                                activity.mCashRecords.addAll(caRecord);
                                activity.mCashAdapter.notifyDataSetChanged();
                            }
                            break;
                        case 6:
                            List<Record> goldbean = (List<Record>) msg.obj;
                            if (goldbean.size() != 0) {
                                activity.mGoldBeanRecords.clear();
                                activity.mGoldBeanRecords.addAll(goldbean);
                                activity.mGoldBeanAdapter.notifyDataSetChanged();
                            }
                    }
                }
            }
        }
    }

    /**
     * Finishing on pause means that leaving this screen for any reason destroys it. Opening it
     * again builds a new activity, which requests all four lists again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
