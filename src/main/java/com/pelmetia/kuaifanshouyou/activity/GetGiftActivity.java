/*
 * Shows a list of hot game gifts and a drop-down picker of game names, and opens a gift's link
 * either in TaoBaoActivity or through an external activity, depending on isInstall. onCreate sends
 * two HttpUtils requests whose replies come back to GiftHandler as Messages told apart by what.
 * One reply fills gameGifts for the hot list. The other fills gameNames and rebuilds the
 * letter-to-position map used by the picker's index column. Picking a name stores selectName, and
 * btn01 then asks for a link for that name, which the handler passes to gotoTaobao; tapping a
 * hot-list row skips that request and uses the row's own URL.
 */
package com.pelmetia.kuaifanshouyou.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import meltevo.com.kuaifanshouyou.bean.GameGift;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.adapter.GameGiftListAdapter;
import com.pelmetia.kuaifanshouyou.app.Debug;
import com.pelmetia.kuaifanshouyou.bean.GameName;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.ui.DisplayUtil;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;
import com.pelmetia.kuaifanshouyou.utils.HttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GetGiftActivity extends BaseActivity implements PopupWindow.OnDismissListener {

    private static final String TAG = "GetGiftActivity";
    /**
     * Static, so it is shared by every instance and outlives the activity. It starts as "A" and is
     * reassigned from the index column just before the name adapter is refreshed.
     */
    public static String index_letter = "A";
    /**
     * showToast clears this after its first toast, so only the first jump in this activity
     * instance shows the wait message.
     */
    private boolean isFirstTurn = true;
    private Button mBtn01;
    private ListView mLv_hotgame;
    private GiftHandler handler;
    private EditText mEt_game_choose;
    private MyAdapter adapter;
    private PopupWindow gamePopWindow;
    private List<GameName> gameNames = new ArrayList<GameName>();
    /**
     * Maps an index letter to the position in gameNames of the first game carrying that letter.
     * regesterPosition fills it, and the index column reads it when a letter is tapped.
     */
    private HashMap<String, Integer> indexPosition = new HashMap<String, Integer>();
    private GameGiftListAdapter mNameAdapter;
    private ListView mNameLV;
    private View mGameLayout;
    /**
     * Stays null until a name is picked from the popup; btn01's check relies on that before it
     * sends any request.
     */
    private String selectName;
    private String[] indexs;
    private ListView mIndexLV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.activity_get_gift);
        setActionBarTitle(R.string.syz_new_user_gift);
        handler = new GiftHandler( this);

        // Replies to both requests arrive as Messages on handler, which copies them into gameNames
        // and gameGifts and refreshes the matching adapter.
        HttpUtils.getInstance().getGameNameList(handler, 1, "unlimit", "1");
        HttpUtils.getInstance().getHotGameGiftList(handler, 1);

        // The popup's content is inflated once here and reused on every showing; the PopupWindow
        // itself is built lazily in onClick.
        mGameLayout = View.inflate(this, R.layout.syz_dialog_choose_game, null);
        mIndexLV = (ListView) mGameLayout.findViewById(R.id.indexLV);
        mNameLV = (ListView) mGameLayout.findViewById(R.id.nameLV);
        indexs = getResources().getStringArray(R.array.A2Z);
        mIndexLV.setAdapter(new ArrayAdapter(this,
                R.layout.syz_item_letter_index1, indexs));
        // regesterPosition runs while gameNames is still empty, so at this point it adds nothing;
        // the map is really filled when the name list reply reaches the handler.
        mIndexLV.setSelection(0);
        regesterPosition();
        mNameAdapter = new GameGiftListAdapter(this, gameNames);
        mNameLV.setAdapter(mNameAdapter);
        mNameLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // mEt_game_choose is assigned later in onCreate, which works because this listener
                // can only fire after onCreate has returned.
                gamePopWindow.dismiss();
                GameName gameName = gameNames.get(position);
                selectName = gameName.getName();
                mEt_game_choose.setText(selectName);
            }
        });
        mIndexLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions in the index list match indexs one to one because the ArrayAdapter was
                // built from the same array. The static letter is set before notifyDataSetChanged,
                // so rows bound afterwards see the new value. A letter with no games leaves the
                // name list where it is.
                index_letter = indexs[position];
                mNameAdapter.notifyDataSetChanged();
                if (indexPosition.get(index_letter) != null) {
                    mNameLV.setSelection(indexPosition.get(index_letter));
                }
            }
        });
        mEt_game_choose = (EditText) findViewById(R.id.et_game_choose);
        mBtn01 = (Button) findViewById(R.id.btn01);
        mLv_hotgame = (ListView) findViewById(R.id.lv_hotgame);

        mEt_game_choose.setOnClickListener(this);
        mBtn01.setOnClickListener(this);

        adapter = new MyAdapter();
        mLv_hotgame.setAdapter(adapter);
        mLv_hotgame.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Indexes gameGifts directly, because MyAdapter.getItem always returns null.
                gotoTaobao(gameGifts.get(position).getTb_url());
            }
        });
    }

    /**
     * Walks gameNames from the end to the start, so for a repeated index letter the smallest
     * position is written last and wins. Example: with "A" at positions 0 and 1, i=2 puts A→1,
     * then i=1 overwrites it with A→0, so tapping A scrolls to the first A game.
     */
    private void regesterPosition() {
        for (int i = gameNames.size(); i > 0; i--) {
            GameName gameName = gameNames.get(i - 1);
            indexPosition.put(gameName.getIndex(), i - 1);
            Debug.e(TAG, gameName.getName());
        }
    }

    /**
     * A static nested class that holds the activity only through a WeakReference, so a pending
     * reply does not keep a finished activity alive. Messages that arrive after the activity is
     * collected are dropped.
     */
    static class GiftHandler extends Handler{
        private WeakReference<GetGiftActivity> reference;
        GiftHandler(GetGiftActivity activity){
            reference = new WeakReference<GetGiftActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            if(reference ==null) return;
            GetGiftActivity activity = reference.get();
            if(activity == null)return;

            // Runs for every message before the switch, so any reply, success or failure, ends the
            // loading indicator.
            activity.loadingComplete();
            switch (msg.what) {
                case 22:
                    List<GameGift> gameGifts = (List<GameGift>) msg.obj;

                    // Replaces the rows rather than appending to them, so a repeated reply never
                    // duplicates entries.
                    activity.gameGifts.clear();
                    activity.gameGifts.addAll(gameGifts);
                    activity.adapter.notifyDataSetChanged();
                    break;
                case -21:
                    ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case -23:
                    ToastUtils.toastBindMsg(R.string.syz_data_error,
                            Toast.LENGTH_SHORT).show();
                    break;
                case -33:
                    ToastUtils.toastMsg((String) msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case Msg.netWork.NET_DISCONNECTED:
                    ToastUtils.toastBindMsg(R.string.syz_net_disconnect,
                            Toast.LENGTH_SHORT).show();
                    break;
                case Msg.netWork.NET_TIMEOUT:
                    ToastUtils.toastBindMsg(R.string.syz_net_timeout,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 999:
                    // 数据异常
                    ToastUtils.toastBindMsg(R.string.syz_data_error,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 997:
                    ToastUtils.toastBindMsg((String) msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 996:
                    List<GameName> gameNamesTmp = (List<GameName>) msg.obj;
                    activity.gameNames.clear();
                    for (GameName gameName : gameNamesTmp) {
                        Debug.log(TAG, gameName.getName());
                        activity.gameNames.add(gameName);
                    }
                    // The map is rebuilt only after the list has been copied, because its
                    // positions refer to the new list; the adapter is notified last.
                    activity.regesterPosition();
                    activity.mNameAdapter.notifyDataSetChanged();
                    break;
                case 33:
                    // Link returned for the name requested through btn01; it takes the same route
                    // as a tapped hot-list row.
                    String tburl = (String) msg.obj;
                    activity.gotoTaobao(tburl);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.et_game_choose:
                if (gamePopWindow == null) {
                    // Built on the first tap, after the edit text has been laid out, so getWidth
                    // returns its real width; 300 dp is converted to pixels for the height. The
                    // true argument makes the popup focusable, and together with the background
                    // drawable outside touches dismiss it.
                    gamePopWindow = new PopupWindow(mGameLayout,
                            mEt_game_choose.getWidth(),
                            DisplayUtil.dip2px(this, 300), true);
                    gamePopWindow.setOutsideTouchable(true);
                    ColorDrawable colorDrawable = new ColorDrawable(0xfff2f2f2);
                    gamePopWindow.setBackgroundDrawable(colorDrawable);
                    gamePopWindow.setOnDismissListener(this);
                }
                // A second tap on the field while the popup is open closes it instead of showing
                // it again.
                if (gamePopWindow.isShowing()) {
                    gamePopWindow.dismiss();
                } else {
                    gamePopWindow.showAsDropDown(mEt_game_choose);
                }
                break;
            case R.id.btn01:
                // The link request goes out only once a name has been picked; otherwise a short
                // toast is shown and nothing is sent.
                if (selectName == null
                        || TextUtils.isEmpty(selectName)) {
                    ToastUtils.toastMsg("\u8bf7\u5148\u9009\u62e9\u6e38\u620f\uff01", Toast.LENGTH_SHORT).show();
                    break;
                }
                HttpUtils.getInstance().getTaobaoLinkByGameName(handler,
                        selectName);
                break;
        }
    }

    @Override
    public void onDismiss() {
    }

    private boolean isInstall;

    /**
     * Looks the package up by name; a NameNotFoundException means it is absent and sets isInstall
     * to false.
     */
    private void isTaobaoInstalled() {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getApplicationInfo("com.taobao.taobao",
                    PackageManager.GET_ACTIVITIES);
            isInstall = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            isInstall = false;
        }
    }

    private Uri content_url;

    /**
     * When isInstall is false, the URL goes to TaoBaoActivity. Otherwise the one-time toast is
     * shown and an ACTION_VIEW intent carrying the parsed URL is aimed at a fixed activity class
     * in the package that isTaobaoInstalled checks.
     */
    private void gotoTaobao(String url) {
        if (!isInstall) {
            turnToTaoBaoWeb(url);
        } else {
            showToast();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            content_url = Uri.parse(url);
            intent.setData(content_url);
            intent.setClassName("com.taobao.taobao",
                    "com.taobao.tao.detail.activity.DetailActivity");
            startActivity(intent);
        }
    }

    private void turnToTaoBaoWeb(String url) {
        Intent intent = new Intent(this, TaoBaoActivity.class);
        // The URL travels under the extra key "taobao"; that key must match the one TaoBaoActivity
        // reads.
        intent.putExtra("taobao", url);
        startActivity(intent);
    }

    private void showToast() {
        if (isFirstTurn) {
            isFirstTurn = false;
            Toast.makeText(this, "\u6b63\u5728\u4e3a\u60a8\u706b\u901f\u8df3\u8f6c\u6dd8\u5b9d\u5ba2\u6237\u7aef\uff01\u7b2c\u4e00\u6b21\u542f\u52a8\u6dd8\u5b9d\u53ef\u80fd\u4f1a\u6bd4\u8f83\u4e45\u54e6\uff01\u8bf7\u8010\u5fc3\u7b49\u5f85\u3002", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds gameGifts to the hot list and shows only each gift's game name in its row.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Guards against a null list, so the list view sees zero rows instead of a crash.
            return gameGifts == null ? 0 : gameGifts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextViewHolder holder;
            // Recycled rows reuse the holder stored in their tag, so findViewById runs once per
            // inflated row, not on every bind.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(),
                        R.layout.simple_list_item_hotgift, null);
                holder = new TextViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TextViewHolder) convertView.getTag();
            }
            GameGift gameGift = gameGifts.get(position);
            // Concatenating with an empty string always yields a String, so a null name shows as
            // the text "null".
            holder.text.setText("" + gameGift.getGameName());
            return convertView;
        }

        private class TextViewHolder {
            public TextView text;

            public TextViewHolder(View view) {
                text = (TextView) view.findViewById(R.id.hottext1);
            }
        }

    }

    /**
     * Although declared at the end of the class, this is initialised with the instance, before
     * onCreate, so MyAdapter and the handler never see it null.
     */
    private List<GameGift> gameGifts = new ArrayList<GameGift>();
}
