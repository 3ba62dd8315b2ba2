/*
 * Shows a searchable, paged list of gifts in a pull-to-refresh list, with shortcuts to a record
 * screen and a coin help dialog. Every load calls HttpUtils.getGiftList with the current page and
 * keyword, and GiftHandler either replaces or appends to mGifts when the reply arrives. page,
 * isLoading and isLoadAll are shared between the scroll listener, which asks for the next page,
 * and the handler, which marks the end of the list or rolls page back after a failure. Refresh,
 * search and onNewIntent all restart at page 1, so the next successful reply replaces the list.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.adapter.GiftListAdapter;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.Gift;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.view.OverScrollListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 礼包中心
 */
public class GiftActivity extends BaseActivity implements AbsListView.OnScrollListener {
    /**
     * Only onScroll sets this, and the handler clears it. Refresh, search and new-intent loads
     * leave it false, so the handler's rollback applies only to loads started by scrolling.
     */
    private boolean isLoading = false;
    /**
     * Page number of the latest request, starting at 1; the handler compares it with 1 to choose
     * between replacing and appending.
     */
    private int page = 1;
    private View mGiftSearchBtn;
    private EditText mGiftET;
    private List<Gift> mGifts;
    private GiftListAdapter mGiftListAdapter;
    private OverScrollListView mGiftLV;
    /**
     * Set when a page comes back empty. Reset by refresh, search and onNewIntent.
     */
    private boolean isLoadAll = false;
    private Dialog mHowToGetCoinDlg;
    private View mCoinBtn;
    private Dialog mHowToGetIntegralDlg;
    private View mIntegralBtn;
    /**
     * Created along with the other field initialisers, so it already exists when onCreate sends
     * the first request.
     */
    private Handler handler = new GiftHandler(this);
    private TextView mJumpTV;
    private TextView mIntegralTip;

    /**
     * Search text sent with every request; it is empty unless the starting intent or the edit text
     * supplies one.
     */
    public String keyword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.syz_activity_gift);
        setActionBarTitle(R.string.syz_get_gift);
        // A missing or empty extra leaves the keyword empty, so the first load is unfiltered.
        String tmpKeyWord = getIntent().getStringExtra("keyword");
        if (!TextUtils.isEmpty(tmpKeyWord))
            keyword = tmpKeyWord;
        mGiftET = (EditText) findViewById(R.id.giftSearchET);
        mGiftSearchBtn = findViewById(R.id.giftSearchBtn);
        mGiftSearchBtn.setOnClickListener(this);
        mGiftET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean isSuccessed = false;
                // The keyboard's search action reuses the button's path, and returning true marks
                // the action as consumed; any other action is left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mGiftSearchBtn.performClick();
                    isSuccessed = true;
                }
                return isSuccessed;
            }
        });
        mGifts = new ArrayList<Gift>();
        mGiftListAdapter = new GiftListAdapter(this, mGifts);
        mGiftLV = (OverScrollListView) findViewById(R.id.giftLV);
        mGiftLV.setOnRefreshListener(new OverScrollListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                isLoadAll = false;
                // Takes whatever is typed now, so a pull-to-refresh searches the current text, not
                // the last submitted keyword.
                keyword = mGiftET.getText().toString();
                HttpUtils.getInstance().getGiftList(handler, page, -1, keyword);
                loading(R.string.syz_loading);
            }
        });
        mGiftLV.setAdapter(mGiftListAdapter);
        mGiftLV.setOnScrollListener(this);
        View recordBtn = findViewById(R.id.recordBtn);
        recordBtn.setOnClickListener(this);
        mGiftET.setText(keyword);
        mIntegralBtn = findViewById(R.id.integralBtn);
        mCoinBtn = findViewById(R.id.coinBtn);
        mIntegralBtn.setOnClickListener(this);
        mCoinBtn.setOnClickListener(this);
        // Initial load of page 1 with the intent's keyword, which was already copied into the edit
        // text above.
        HttpUtils.getInstance().getGiftList(handler, page, -1, keyword);
        loading(R.string.syz_loading);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.giftSearchBtn:
                // The keyboard is hidden before the request so that the list's results are not
                // covered.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                page = 1;
                isLoadAll = false;
                keyword = mGiftET.getText().toString();
                HttpUtils.getInstance().getGiftList(handler, page, -1, keyword);
                loading(R.string.syz_loading);
                break;
            case R.id.recordBtn:
                // Without a login, the record screen is replaced by the login screen.
                if (AppContext.getInstance().isLogined()) {
                    Intent intent = new Intent(GiftActivity.this,
                            CardActivity.class);
                    startActivity(intent);
                } else {// 假如点击的时候 没有登录，那么直接调转到登录进行登录
                    Intent intent = new Intent(GiftActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.coinBtn:
                // The first tap builds the dialog and leaves through the inner break, so the
                // show() below runs only from the second tap on; the spans and listeners are
                // attached once.
                if (mHowToGetCoinDlg == null) {
                    mHowToGetCoinDlg = DialogUtils.showCustomDlg(this,
                            R.layout.syz_dlg_how_to_get_coin);
                    mJumpTV = (TextView) mHowToGetCoinDlg
                            .findViewById(R.id.jumpTV);
                    mHowToGetCoinDlg.findViewById(R.id.dlgCloseBtn)
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    mHowToGetCoinDlg.dismiss();
                                }
                            });
                    // The span ranges 0–4, 8–10 and 14–16 are char offsets into this string, and
                    // each opens TabActivity with its own currentTabId (3, 1 and 2). Any change to
                    // the text must move these offsets too.
                    String jumpStr = "\u9080\u8bf7\u597d\u53cb    \u5546\u57ce    \u793c\u5305";
                    SpannableString jump = new SpannableString(jumpStr);
                    jump.setSpan(new ClickableSpan() {

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.RED);
                            ds.setUnderlineText(true);
                        }

                        @Override
                        public void onClick(View widget) {
                            mHowToGetCoinDlg.dismiss();
                            Intent intent = new Intent(GiftActivity.this,
                                    TabActivity.class);
                            intent.putExtra("currentTabId", 3);
                            startActivity(intent);
                        }
                    }, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    jump.setSpan(new ClickableSpan() {

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.RED);
                            ds.setUnderlineText(true);
                        }

                        @Override
                        public void onClick(View widget) {
                            mHowToGetCoinDlg.dismiss();
                            Intent intent = new Intent(GiftActivity.this,
                                    TabActivity.class);
                            intent.putExtra("currentTabId", 1);
                            startActivity(intent);
                        }
                    }, 8, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    jump.setSpan(new ClickableSpan() {

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.RED);
                            ds.setUnderlineText(true);
                        }

                        @Override
                        public void onClick(View widget) {
                            mHowToGetCoinDlg.dismiss();
                            Intent intent = new Intent(GiftActivity.this,
                                    TabActivity.class);
                            intent.putExtra("currentTabId", 2);
                            startActivity(intent);
                        }
                    }, 14, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // LinkMovementMethod sends touches to the ClickableSpans, and the transparent
                    // highlight hides the pressed tint. append keeps any text the layout already
                    // put in the view.
                    mJumpTV.setHighlightColor(Color.TRANSPARENT);
                    mJumpTV.append(jump);
                    mJumpTV.setMovementMethod(LinkMovementMethod.getInstance());
                    break;
                }
                mHowToGetCoinDlg.show();
                break;
            // integralBtn has no case of its own, so its clicks fall through to the base activity
            // here.
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Loads the next page only when the last row is visible and the row count is a multiple of
        // 12. Example: with 12 rows and rows 7–11 visible, 7 + 5 = 12, so page 2 is requested.
        // With 17 rows after a short page, 17 % 12 is 5 and no further request is made, even
        // before an empty page has set isLoadAll.
        if (!isLoading && !isLoadAll && totalItemCount > 0
                && (totalItemCount % 12 == 0)
                && (firstVisibleItem + visibleItemCount == totalItemCount)) {
            // page is raised before the request so the handler can tell a later page from the
            // first; isLoading blocks repeat triggers while scroll events keep arriving.
            page++;
            isLoading = true;
            HttpUtils.getInstance().getGiftList(handler, page, -1, keyword);
            loading(R.string.syz_loading);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing or empty extra keeps the previous keyword rather than clearing it.
        String tmpKeyWord = intent.getStringExtra("keyword");
        if (!TextUtils.isEmpty(tmpKeyWord)) {
            keyword = tmpKeyWord;
        }
        mGiftET.setText(keyword);
        // The old rows stay until the page-1 reply arrives, because the handler clears the list
        // when page is 1.
        page = 1;
        isLoadAll = false;
        HttpUtils.getInstance().getGiftList(handler, page, -1, keyword);
        loading(R.string.syz_loading);
    }

    static class GiftHandler extends Handler {
        private WeakReference<GiftActivity> reference;

        GiftHandler(GiftActivity activity) {
            reference = new WeakReference<GiftActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (reference == null) return;
            GiftActivity giftActivity = reference.get();
            if (giftActivity == null) return;

            // Runs for every message, so any reply ends the loading indicator, whichever request
            // started it.
            giftActivity.loadingComplete();
            // A failed page 2+ request gives its page back, so scrolling asks for it again.
            if (msg.what != 1 && giftActivity.isLoading && giftActivity.page > 1) {
                giftActivity.page--;
                giftActivity.isLoading = false;
            }
            switch (msg.what) {
                case 1:
                    List<Gift> gifts = (List<Gift>) msg.obj;
                    // An empty page marks the end so that onScroll stops asking. A page-1 reply
                    // first clears the old rows, so refresh and search replace the list instead of
                    // appending to it.
                    if (gifts.size() == 0) {
                        giftActivity.isLoadAll = true;
                    }
                    if (giftActivity.page == 1) {
                        giftActivity.mGifts.clear();
                    }
                    giftActivity.mGifts.addAll(gifts);
                    giftActivity.mGiftListAdapter.notifyDataSetChanged();
                    giftActivity.isLoading = false;
                    break;
                case -1:
                    ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case -3:
                    ToastUtils.toastMsg(R.string.syz_data_error,
                            Toast.LENGTH_SHORT).show();
                    break;
                case Msg.netWork.NET_DISCONNECTED:
                    ToastUtils.toastMsg(R.string.syz_net_disconnect,
                            Toast.LENGTH_SHORT).show();
                    break;
                case Msg.netWork.NET_TIMEOUT:
                    ToastUtils.toastMsg(R.string.syz_net_timeout,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
