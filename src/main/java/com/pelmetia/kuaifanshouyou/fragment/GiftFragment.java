/*
 * Shows a paged grid of games fetched through HttpUtils, with a name search, a link to gift
 * records or login, and a dialog explaining how to get coins. Requests return on GiftHandler,
 * which fills the shared game list the adapter draws from. page, isLoading, isLoadAll and
 * tmpkeyword together drive paging. A search or a new view resets to page 1. Reaching the end of a
 * full grid asks for the next page with the same encoded search. A failed scroll load winds page
 * back so the same page is asked for again.
 */
package com.pelmetia.kuaifanshouyou.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.activity.CardActivity;
import com.pelmetia.kuaifanshouyou.activity.LoginActivity;
import com.pelmetia.kuaifanshouyou.activity.TabActivity;
import com.pelmetia.kuaifanshouyou.adapter.GiftAdapter;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.bean.Game;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.DialogUtils;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;
import com.pelmetia.kuaifanshouyou.view.LineGridView;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GiftFragment extends Fragment implements OnClickListener, OnScrollListener
{
    /**
     * Static, so the last search text outlives the fragment and is put back into the search box
     * when a view is made again.
     */
    public static String keyword = "";
    private EditText mGiftET;
    
    private LineGridView gridView;
    private View mGiftSearchBtn;
    private View mIntegralBtn;
    private View mCoinBtn;
    private Dialog mHowToGetIntegralDlg;
    private Dialog mHowToGetCoinDlg;
    
    private TextView mIntegralTip;
    private TextView mJumpTV;
    
    private GiftAdapter adapter;
    /**
     * Set only by onScroll and cleared by the handler; it blocks a second page request while one
     * is in flight.
     */
    private boolean isLoading = false;
    private int page = 1;
    /**
     * Set once a reply brings no games, which stops further scroll loads until a search or new
     * view resets it.
     */
    private boolean isLoadAll = false;
    /** The encoded search text of the list shown, so further pages keep to the search. */
    private String tmpkeyword = "";

	private List<Game> mGames = new ArrayList<Game>();
	
	/**
	 * Created with the fragment, so replies to requests made by any of its views arrive here.
	 */
	private GiftHandler mHandler = new GiftHandler(this);
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		return inflater.inflate(R.layout.syz_activity_gift_new, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mGiftET = (EditText) view.findViewById(R.id.giftSearchET);
        mGiftSearchBtn = view.findViewById(R.id.giftSearchBtn);
        mGiftSearchBtn.setOnClickListener(this);
        mGiftET.setOnEditorActionListener(new OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Pressing the keyboard's search key runs the same code path as tapping the search
                // button.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mGiftSearchBtn.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        View recordBtn = view.findViewById(R.id.recordBtn);
        recordBtn.setOnClickListener(this);
        mGiftET.setText(keyword);
        mIntegralBtn = view.findViewById(R.id.integralBtn);
        mCoinBtn = view.findViewById(R.id.coinBtn);
        mIntegralBtn.setOnClickListener(this);
        mCoinBtn.setOnClickListener(this);
        
        gridView = (LineGridView) view.findViewById(R.id.giftGV);
        gridView.setOnScrollListener(this);
        // The adapter is given mGames itself, and the handler changes that list in place before
        // calling notifyDataSetChanged.
        adapter = new GiftAdapter(getActivity(), mGames);
        gridView.setAdapter(adapter);
        // 加载数据: a view made again (back from another tab) starts the list from page 1, so the
        // reply replaces what the fragment kept rather than being appended to it.
        page = 1;
        isLoadAll = false;
        isLoading = false;
        tmpkeyword = "";
        // The first page is requested with an empty field and value, so the list starts unfiltered
        // even if the search box shows an old keyword.
        HttpUtils.getInstance().getGameList(mHandler, 1, "", "");
	}
	
	@Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.giftSearchBtn:
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 
                        InputMethodManager.HIDE_NOT_ALWAYS); 
                // Resetting page to 1 makes the handler clear the old results before adding the
                // reply.
                page = 1;
                isLoadAll = false;
                keyword = mGiftET.getText().toString();
			    tmpkeyword = "";
            	try {
            		// If encoding fails, tmpkeyword stays empty and the request is sent without a
            		// search term.
            		tmpkeyword = URLEncoder.encode(keyword, "UTF-8");
            	}catch(Exception e) {
            		
            	}
                // isLoading is not set here, so a failed search leaves page at 1 instead of
                // decrementing it.
                HttpUtils.getInstance()
                        .getGameList(mHandler, page, "gamename", tmpkeyword);
                ((TabActivity)getActivity()).loading(R.string.syz_loading);
                break;
            case R.id.recordBtn:
                if(AppContext.getInstance().isLogined())
                {
                    Intent intent = new Intent(getActivity(), CardActivity.class);
                    startActivity(intent); 
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.coinBtn:
                // The dialog and its links are built only on the first tap and then reused.
                // Keeping append inside this block stops the link text being added again each time
                // the dialog is shown.
                if(mHowToGetCoinDlg == null) {
                    mHowToGetCoinDlg = DialogUtils.showCustomDlg(getActivity(), R.layout.syz_dlg_how_to_get_coin);
                    mJumpTV = (TextView) mHowToGetCoinDlg.findViewById(R.id.jumpTV);
                    mHowToGetCoinDlg.findViewById(R.id.dlgCloseBtn).setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            mHowToGetCoinDlg.dismiss();
                        }
                    });
                    // The spans cover character ranges 0 to 4, 8 to 10 and 14 to 16, which are the
                    // three words between the runs of four spaces.
                    String jumpStr = "邀请好友    商城    礼包";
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
                            Intent intent = new Intent(getActivity(), TabActivity.class);
                            // The first link opens TabActivity on tab 3, and the second opens it
                            // on tab 1.
                            intent.putExtra("currentTabId", 3);
                            startActivity(intent);
                        }
                    }, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
                            Intent intent = new Intent(getActivity(), TabActivity.class);
                            intent.putExtra("currentTabId", 1);
                            startActivity(intent);
                        }
                    }, 8, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The third link only closes the dialog.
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
                        }
                    }, 14, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // A transparent highlight hides the tint that would otherwise flash when a
                    // link is pressed.
                    mJumpTV.setHighlightColor(Color.TRANSPARENT);
                    mJumpTV.append(jump);
                    mJumpTV.setMovementMethod(LinkMovementMethod.getInstance());
                }
                mHowToGetCoinDlg.show();
                break;
            default:
                break;
                
        }
    }
	
	/**
	 * Holds the fragment only through a WeakReference, so messages still queued do not keep a
	 * destroyed fragment alive.
	 */
	static class GiftHandler extends Handler {
	    private WeakReference<GiftFragment> reference;
	    
	    GiftHandler(GiftFragment fragment) {
	        reference = new WeakReference<GiftFragment>(fragment);
	    }
	    
	    @Override
        public void handleMessage(Message msg) {
	        if(reference == null) {
                return;
            }
	        GiftFragment fragment = reference.get();
	        // A fragment that is no longer attached is skipped, because the code below needs its
	        // TabActivity.
	        if(fragment == null || !fragment.isAdded()) {
	            return;
	        }
	        ((TabActivity) fragment.getActivity()).loadingComplete();
	        // A failed scroll load is asked for again, same page, on the next scroll.
	        if(msg.what != 2 && fragment.isLoading) {
	            fragment.isLoading = false;
	            fragment.page--;
	        }
            switch(msg.what) {
                case 2:
                    List<Game> gameData = (List<Game>) msg.obj;
                    // Page 1 replaces the list, both for a new search and for a view made again;
                    // later pages are appended to it.
                    if(fragment.page == 1) {
                        fragment.mGames.clear();
                    }
                    // An empty page marks the end, so onScroll stops asking. For example, if 24
                    // games are followed by an empty reply for page 3, isLoadAll becomes true.
                    if(gameData.size() == 0) {
                        fragment.isLoadAll = true;
                    }
                    fragment.mGames.addAll(gameData);
                    fragment.adapter.notifyDataSetChanged();
                    fragment.isLoading = false;
                    break;
                case Msg.netWork.NET_TIMEOUT:
                    ToastUtils.toastMsg(R.string.syz_net_timeout, Toast.LENGTH_SHORT).show();
                    break;
                case Msg.netWork.NET_DISCONNECTED:
                    ToastUtils.toastMsg(R.string.syz_net_disconnect, Toast.LENGTH_SHORT).show();
                    break;
                case -3:
                    ToastUtils.toastMsg(R.string.syz_data_error, Toast.LENGTH_SHORT).show();
                    break;
                }
	    }
	}
	
	@Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }
	
	@Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // A total that is a multiple of 12 is taken to mean the last page was full, so more may
        // exist. For example, with 24 items, first visible 18 and 6 visible, 18 + 6 = 24, so the
        // next page is loaded; with 20 items, no page is loaded.
        if(!isLoading && !isLoadAll && totalItemCount > 0 && totalItemCount % 12 == 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
            // page is raised before the request. If the reply fails, the handler lowers it again
            // because isLoading is true.
            page++;
            isLoading = true;
            HttpUtils.getInstance().getGameList(mHandler, page, "gamename", tmpkeyword);
            ((TabActivity)getActivity()).loading(R.string.syz_loading);
        }
    }
}
