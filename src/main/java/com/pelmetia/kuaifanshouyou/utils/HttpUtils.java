/*
 * Sends the app's server requests and turns each JSON reply into beans or shared app state. Each
 * public method checks connectivity on the caller's thread, then queues a Runnable on one shared
 * cached pool. That Runnable posts a sorted parameter map through GetData.post and parses the
 * reply. An empty body means timeout, isStateOK picks between the msg text and the data payload,
 * and parse exceptions become an error code. Results return as Messages through the caller's
 * Handler, and some calls also write into AppContext. getInstance builds the pool together with
 * the single instance.
 */
package com.pelmetia.kuaifanshouyou.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;

import meltevo.com.kuaifanshouyou.bean.GameGift;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.activity.MainActivity;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.app.Debug;
import com.pelmetia.kuaifanshouyou.bean.ActiveResponse;
import com.pelmetia.kuaifanshouyou.bean.Ad2;
import com.pelmetia.kuaifanshouyou.bean.AlipayBean;
import com.pelmetia.kuaifanshouyou.bean.Card;
import com.pelmetia.kuaifanshouyou.bean.CurrentUser;
import com.pelmetia.kuaifanshouyou.bean.Game;
import com.pelmetia.kuaifanshouyou.bean.GameAcount;
import com.pelmetia.kuaifanshouyou.bean.GameName;
import com.pelmetia.kuaifanshouyou.bean.GameType;
import com.pelmetia.kuaifanshouyou.bean.Gift;
import com.pelmetia.kuaifanshouyou.bean.H5Game;
import com.pelmetia.kuaifanshouyou.bean.InviteRecord;
import com.pelmetia.kuaifanshouyou.bean.QQGroup;
import com.pelmetia.kuaifanshouyou.bean.Record;
import com.pelmetia.kuaifanshouyou.bean.Server;
import com.pelmetia.kuaifanshouyou.bean.UserMsg;
import com.pelmetia.kuaifanshouyou.bean.Version;
import com.pelmetia.kuaifanshouyou.common.Msg;
import com.pelmetia.kuaifanshouyou.dao.JsonDao;
import com.pelmetia.kuaifanshouyou.ui.ToastUtils;

import cy.mobile.unit.Base64;
import cy.mobile.unit.Common;
import cy.mobile.unit.GetData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One process-wide instance whose only mutable state is the two static fields. Each request keeps
 * its map and parse results in locals of the Runnable that performs it, so calls started at the
 * same time from different screens never share those. Anything they do share lives in AppContext:
 * the current user, ads, contact info and counters.
 */
public class HttpUtils
{
    /**
     * Set lazily by getInstance under the class lock. It stays null until the first call, and
     * after that the same object is returned for the life of the process.
     */
    private static HttpUtils httpUtils;
    /**
     * Unbounded cached pool used by every request method. Idle threads are reused, and a new
     * thread is started whenever all existing ones are busy, so simultaneous requests run side by
     * side instead of waiting in a queue. It is assigned once by getThreadPool and never replaced
     * or shut down.
     */
    private static ExecutorService cacheThreadPool;
    /**
     * Log tag used with Debug.log and Log for the request and reply traces printed by the methods
     * below.
     */
    public static final String TAG = "HttpUtils";

    //图片显示加载工具
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            // 设置图片在下载期间显示的图片
            .showImageOnLoading(R.drawable.ic_launcher)
            // 设置图片Uri为空或是错误的时候显示的图片
            .showImageForEmptyUri(R.drawable.ic_launcher)
                    // 设置图片加载/解码过程中错误时候显示的图片
            .showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true).build();

    /**
     * Private, so getInstance is the only way to obtain an instance. That guarantees
     * cacheThreadPool has been created before any request method can run, since those methods are
     * reached only through the returned instance.
     */
    private HttpUtils()
    {
    }

    /**
     * Static synchronized, so two threads calling at the same moment cannot both see null and
     * build separate instances. The first call also creates the pool before returning.
     */
    public static synchronized HttpUtils getInstance()
    {
        if (httpUtils == null)
        {
            httpUtils = new HttpUtils();
            // The pool is created here rather than in the constructor, but still before the
            // instance is handed out. Instance methods can therefore call cacheThreadPool.execute
            // without a null check.
            getThreadPool();
        }

        return httpUtils;
    }

    /**
     * Static synchronized, sharing the class lock with getInstance. Repeated calls return the same
     * pool: calling it twice yields one Executors.newCachedThreadPool instance, not two.
     */
    public static synchronized ExecutorService getThreadPool()
    {
        if (cacheThreadPool == null)
        {
            cacheThreadPool = Executors.newCachedThreadPool();
        }
        return cacheThreadPool;
    }

    /**
     * 登录
     */
    public void login(final String username, final String password,
                      final Handler handler)
    {
        // Checked on the calling thread before anything is queued. Offline, only NET_DISCONNECTED
        // is sent and no request is made; with a null handler the call simply ends. Online, the
        // handler later gets one of NET_TIMEOUT, login.REQUEST_ERROR with the server text,
        // REQUEST_TOKEN with the new CurrentUser, or DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        // Everything from building the parameters to parsing runs on a pool thread. The handler is
        // the only channel back, so the caller needs a Handler bound to the thread that should see
        // the result, typically the main looper.
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                // A TreeMap iterates its keys in ascending order, so GetData.post sees api,
                // password, tgid, username in that order no matter how the put calls are arranged.
                // It also holds one value per key, so a second put with the same key replaces the
                // first.
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "login");
                map.put("username", username);
                try
                {
                    // The password is percent-encoded in UTF-8 before posting; for example "a b&c"
                    // becomes "a+b%26c". If encode throws, as it does for a null password, the
                    // empty catch leaves the map without a password entry and the request still
                    // goes out.
                    map.put("password", URLEncoder.encode(password, "UTF-8"));
                } catch (Exception e)
                {
                }
                map.put("tgid", AppContext.tgid);
                // GetData.post blocks this pool thread until it returns, and its return value is
                // taken as the raw JSON body. The line after it logs the body through Debug.log
                // under TAG.
                String strRequest = GetData.post(map);


                Debug.log(TAG, "login------>" + strRequest);
                // A null or empty body is the only case reported as NET_TIMEOUT. A body that is
                // present but is not a JSON object goes on and fails the cast below, which the
                // catch reports as DATA_ERROR.
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        // nextValue returns whatever value starts the text. A top-level array,
                        // number or bare string makes this cast throw ClassCastException, and a
                        // malformed body throws JSONException; both are caught at the end of the
                        // method.
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        // Any state other than the exact string isStateOK accepts is a refusal
                        // from the server. The reply's msg text is then sent as the message object
                        // so the screen can show it; a refusal without msg throws and becomes
                        // DATA_ERROR instead.
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.login.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            // A fresh user is filled from data and then replaces the stored one in
                            // AppContext. Values from a previous session, such as roles or
                            // security details, are not carried into this object.
                            CurrentUser user = new CurrentUser();
                            JSONObject jsonData = json.getJSONObject("data");
                            String username = jsonData.getString("username");
                            String token = jsonData.getString("token");
                            double coin = jsonData.getDouble("gold");
                            double bindcoin = jsonData.getDouble("bound_gold");
                            String url = jsonData.getString("inviteurl");
                            String tgid = jsonData.getString("tgid");
                            // getInt and getDouble throw when a key is missing or not numeric, so
                            // every field read here is required. For example, a reply lacking
                            // kf_bean fails the whole login as DATA_ERROR, and no user is stored
                            // because setCurrentUser comes later.
                            int safe_code = jsonData.getInt("safe_code");
                            int is_special = jsonData.getInt("is_special");
                            double gold_bean = jsonData.getDouble("kf_bean");
                            // icon is the only optional field in this reply. When it is absent or
                            // JSON null, it stays an empty string instead of making the login
                            // fail.
                            String icon = "";
                            if (!jsonData.isNull("icon"))
                                icon = jsonData.getString("icon");
                            user.setSafe_type(safe_code);
                            user.setTgid(tgid);
                            user.setUsername(username);
                            user.setToken(token);
                            user.setCoin(coin);
                            user.setBindCoin(bindcoin);
                            user.setUrl(url);
                            user.setGoldBean(gold_bean);
                            user.setIs_special(is_special);
                            user.setIcon(icon);

                            // bondlist may be missing or null, and then the user simply has no
                            // roles. Each entry that is present must carry username, regtime and
                            // plat_id, or the whole login fails.
                            if (!jsonData.isNull("bondlist"))
                            {
                                JSONArray array = jsonData
                                        .getJSONArray("bondlist");
                                for (int i = 0; i < array.length(); i++)
                                {
                                    JSONObject jo = array.getJSONObject(i);
                                    String name = jo.getString("username");
                                    long time = jo.getLong("regtime");
                                    int plat_id = jo.getInt("plat_id");
                                    GameAcount role = new GameAcount();
                                    role.setAcount(name);
                                    // regtime is in seconds and is scaled to milliseconds here.
                                    // Because time is a long, the product is computed in long
                                    // arithmetic: 1500000000 becomes 1500000000000 without int
                                    // overflow.
                                    role.setTime(1000 * time);
                                    role.setPlat_id(plat_id);
                                    user.addRoles(role);
                                }
                            }

                            // The user is stored before the handler is notified. Code that handles
                            // REQUEST_TOKEN can therefore already read the new user through
                            // AppContext, as well as from the message object.
                            AppContext.getInstance().setCurrentUser(user);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.login.REQUEST_TOKEN, user).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        if (handler != null)
                        {
                            // Any exception while parsing ends here, including a bad field in a
                            // single bondlist entry. Nothing is stored in that case, since all
                            // parsing happens before setCurrentUser.
                            handler.obtainMessage(Msg.login.DATA_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取游戏列表
     */
    public void getSYGameList(final Handler handler, final int page, final String key,
                            final String value)
    {

        // Offline, the handler gets NET_DISCONNECTED and no request is made. Online, it later gets
        // one of NET_TIMEOUT, gameList.REQUEST_ERROR with text, REQUEST_ALL_GAME with a list of
        // Game, or DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        // is_special is 0 for a guest and the logged-in user's flag otherwise. It is read once on
        // the calling thread and copied into a final local, so the Runnable uses the value from
        // call time, not whatever user is current when the thread runs.
        int is_special = 0;
        if (AppContext.getInstance().isLogined())
        {
            CurrentUser user = AppContext.getInstance().getCurrentUser();
            is_special = user.getIs_special();
        }
        final int finalIs_special = is_special;
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getGamelist");
                map.put("tgid", AppContext.tgid);
                // A null or empty key means no filter; otherwise the caller's pair is added as
                // given. A TreeMap keeps one value per key, so a key named page or is_special is
                // overwritten by the later puts, while a key named api or tgid overwrites the
                // fixed value.
                if (!TextUtils.isEmpty(key))
                {
                    map.put(key, value);
                }
                // page goes out as its decimal string, so 2 becomes "2". No range is checked here,
                // and 0 or a negative number is posted as it is.
                map.put("page", "" + page);
                map.put("is_special", "" + finalIs_special);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "map--------->" + map);
                Debug.log(TAG, "getGameList------>" + strRequest);
                // TextUtils.isEmpty treats null and the empty string alike, the same test that
                // login spells out by hand.
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.gameList.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            List<Game> games = new ArrayList<Game>();
                            // A missing or JSON-null data gives an empty list rather than an
                            // error. A page past the end of the list therefore arrives as
                            // REQUEST_ALL_GAME carrying no games.
                            if (!json.isNull("data"))
                            {
                                JSONArray jsonArray = json.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonGame = jsonArray.getJSONObject(i);
                                    // kf_gameid is passed as both of the first two Game
                                    // constructor arguments, so those two ids are always equal for
                                    // games built here.
                                    int gid = jsonGame.getInt("kf_gameid");
                                    String name = jsonGame
                                            .getString("plat_gamename");
                                    String icon = jsonGame
                                            .getString("plat_gameicon");
                                    String type = jsonGame.getString("name");
                                    String pkgName = jsonGame.getString("plat_packagename");
                                    String url = jsonGame.getString("downurl");
                                    int gift = jsonGame.getInt("cardcount");
                                    int score = jsonGame.getInt("kf_rmdIndex");
                                    String pageUrl = jsonGame.getString("pageurl");
                                    int version = jsonGame.getInt("plat_gamevcode");
                                    int is_first = jsonGame.getInt("is_first");
                                    int is_test = jsonGame.getInt("is_test");
                                    // md5 is optional and defaults to an empty string. Every other
                                    // field in this loop is required, so one entry with a missing
                                    // or non-numeric field discards the whole page as DATA_ERROR.
                                    String md5 = "";
                                    if (!jsonGame.isNull("md5"))
                                    {
                                        md5 = jsonGame.getString("md5");
                                    }
                                    // getInt accepts a JSON number or a numeric string and
                                    // truncates any fraction, so 15, "15" and 15.7 all give 15.
                                    int percent = jsonGame.getInt("kf_rebateRate");
                                    Game game = new Game(gid, gid, pkgName, md5,
                                            name, type, icon, url, gift,
                                            score, percent);
                                    game.setPageUrl(pageUrl);
                                    game.setVersion(version);
                                    game.setIs_test(is_test);
                                    game.setIs_first(is_first);
                                    games.add(game);

                                }
                            }

                            // Unlike the error branch above, this send has no null test, so a
                            // handler must be supplied whenever the reply parses.
                            handler.obtainMessage(Msg.gameList.REQUEST_ALL_GAME, games).sendToTarget();
                        }
                    } catch (Exception e)
                    {
                        // The stack trace is printed and DATA_ERROR is sent with no object. Games
                        // parsed before the failing entry are discarded along with the list.
                        e.printStackTrace();
                        handler.obtainMessage(Msg.gameList.DATA_ERROR).sendToTarget();
                    }
                }

            }
        });

    }

    /**
     * 获取游戏列表
     */
    public void getH5GameList(final Handler handler, final int page, final String key,
                              final String value)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets one of NET_TIMEOUT,
        // gameList.REQUEST_ERROR with text, REQUEST_H5_GAME with a list of H5Game, or DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        int is_special = 0;
        if (AppContext.getInstance().isLogined())
        {
            CurrentUser user = AppContext.getInstance().getCurrentUser();
            is_special = user.getIs_special();
        }
        final int finalIs_special = is_special;
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getGamelist");
                map.put("tgid", AppContext.tgid);
                if (!TextUtils.isEmpty(key))
                {
                    map.put(key, value);
                }
                map.put("page", "" + page);
                map.put("is_special", "" + finalIs_special);
                // c_t set to h5 is the only parameter that differs from getSYGameList. The reply
                // is read into H5Game objects, which take a wider set of fields than Game.
                map.put("c_t", "h5");
                String strRequest = GetData.post(map);
                Debug.e("HttpUtils", "getH5GameList------>" + strRequest);
                Debug.log(TAG, "map--------->" + map);
                Debug.log(TAG, "getGameList------>" + strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.gameList.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            List<H5Game> games = new ArrayList<H5Game>();
                            if (!json.isNull("data"))
                            {
                                JSONArray jsonArray = json.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    // Each H5Game starts empty and is filled through setters, so
                                    // the order of the setter calls does not matter. gid feeds
                                    // both setGid and setKfid.
                                    H5Game game = new H5Game();
                                    JSONObject jsonGame = jsonArray.getJSONObject(i);
                                    int gid = jsonGame.getInt("kf_gameid");
                                    String name = jsonGame
                                            .getString("plat_gamename");
                                    String icon = jsonGame
                                            .getString("plat_gameicon");
                                    // plat_gameid, plat_id, plat_gameshort and client_type are
                                    // required here, though getSYGameList never reads them. md5
                                    // and plat_packagename are not read at all.
                                    int pgid = jsonGame.getInt("plat_gameid");
                                    int pid = jsonGame.getInt("plat_id");
                                    String type = jsonGame.getString("name");
                                    String url = jsonGame.getString("downurl");
                                    int gift = jsonGame.getInt("cardcount");
                                    int score = jsonGame.getInt("kf_rmdIndex");
                                    String pageUrl = jsonGame.getString("pageurl");
                                    String index = jsonGame.getString("plat_gameshort");
                                    int version = jsonGame.getInt("plat_gamevcode");
                                    int percent = jsonGame.getInt("kf_rebateRate");
                                    int client_type = jsonGame.getInt("client_type");
                                    int is_first = jsonGame.getInt("is_first");
                                    int is_test = jsonGame.getInt("is_test");
                                    game.setType(type);
                                    game.setUrl(url);
                                    game.setPageUrl(pageUrl);
                                    game.setVersion(version);
                                    game.setPercent(percent);
                                    game.setClient_type(client_type);
                                    game.setGid(gid);
                                    game.setPid(pid);
                                    game.setGiftCount(gift);
                                    game.setIcon(icon);
                                    game.setIndex(index);
                                    game.setIs_first(is_first);
                                    game.setIs_test(is_test);
                                    game.setScore(score);
                                    game.setPlate_game_id(pgid);
                                    game.setKfid(gid);
                                    game.setName(name);

                                    games.add(game);
                                }
                            }

                            // REQUEST_H5_GAME is a different what code from the one for native
                            // games, so a single handler can receive both lists and tell them
                            // apart.
                            handler.obtainMessage(Msg.gameList.REQUEST_H5_GAME, games).sendToTarget();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        handler.obtainMessage(Msg.gameList.DATA_ERROR).sendToTarget();
                    }
                }

            }
        });

    }

    /**
     * 获取游戏列表
     */
    public void getGameList(final Handler handler, final int page, final String key,
                            final String value)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // gameList.REQUEST_ERROR with text, REQUEST_ALL_GAME with a list of Game, or DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        int is_special = 0;
        if (AppContext.getInstance().isLogined())
        {
            CurrentUser user = AppContext.getInstance().getCurrentUser();
            is_special = user.getIs_special();
        }
        final int finalIs_special = is_special;
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getGamelist");
                // lb is fixed to 1. Otherwise the request and the parsing match getSYGameList, and
                // the list arrives under the same REQUEST_ALL_GAME code, so the handler cannot
                // tell which of the two calls produced it.
                map.put("lb", "1");

                map.put("tgid", AppContext.tgid);
                if (!TextUtils.isEmpty(key))
                {
                    map.put(key, value);
                }
                map.put("page", "" + page);
                map.put("is_special", "" + finalIs_special);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "map--------->" + map);
                Debug.log(TAG, "getGameList------>" + strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.gameList.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            List<Game> games = new ArrayList<Game>();
                            if (!json.isNull("data"))
                            {
                                JSONArray jsonArray = json.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonGame = jsonArray.getJSONObject(i);
                                    int gid = jsonGame.getInt("kf_gameid");
                                    String name = jsonGame
                                            .getString("plat_gamename");
                                    String icon = jsonGame
                                            .getString("plat_gameicon");
                                    String type = jsonGame.getString("name");
                                    String pkgName = jsonGame.getString("plat_packagename");
                                    String url = jsonGame.getString("downurl");
                                    int gift = jsonGame.getInt("cardcount");
                                    int score = jsonGame.getInt("kf_rmdIndex");
                                    String pageUrl = jsonGame.getString("pageurl");
                                    int version = jsonGame.getInt("plat_gamevcode");
                                    int is_first = jsonGame.getInt("is_first");
                                    int is_test = jsonGame.getInt("is_test");
                                    String md5 = "";
                                    if (!jsonGame.isNull("md5"))
                                    {
                                        md5 = jsonGame.getString("md5");
                                    }
                                    int percent = jsonGame.getInt("kf_rebateRate");
                                    Game game = new Game(gid, gid, pkgName, md5,
                                            name, type, icon, url, gift,
                                            score, percent);
                                    game.setPageUrl(pageUrl);
                                    game.setVersion(version);
                                    game.setIs_test(is_test);
                                    game.setIs_first(is_first);
                                    games.add(game);

                                }
                            }

                            handler.obtainMessage(Msg.gameList.REQUEST_ALL_GAME, games).sendToTarget();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        handler.obtainMessage(Msg.gameList.DATA_ERROR).sendToTarget();
                    }
                }

            }
        });

    }

    /**
     * 获取游戏名称列表
     */
    public void getGameNameList(final Handler handler, final int page, final String key,
                                final String value)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, an OK reply with data sends two
        // messages, an OK reply without data sends none, a refusal sends gameName.REQUEST_ERROR
        // with text, and a parse failure sends the bare code -3.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        int is_special = 0;
        if (AppContext.getInstance().isLogined())
        {
            CurrentUser user = AppContext.getInstance().getCurrentUser();
            is_special = user.getIs_special();
        }
        final int finalIs_special = is_special;
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                // No page is sent, unlike the other list calls, so whatever the server returns for
                // these filters is treated as one complete list.
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getGamelist");
                map.put("tgid", AppContext.tgid);
                map.put("is_special", "" + finalIs_special);
                if (!TextUtils.isEmpty(key))
                {
                    map.put(key, value);
                }
                String strRequest = GetData.post(map);
                Debug.log(TAG, "map--------->" + map);
                Debug.log(TAG, "getGameList------>" + strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.gameName.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            // One pass fills two lists: games receives every usable entry, and
                            // noh5games receives the same objects except those whose plat_id is 3.
                            List<GameName> games = new ArrayList<GameName>();
                            List<GameName> noh5games = new ArrayList<GameName>();
                            if (!json.isNull("data"))
                            {

                                JSONArray jsonArray = json.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonGame = jsonArray.getJSONObject(i);
                                    GameName gameName = new GameName();
                                    String name;
                                    String index;
                                    int plat_gameid;
                                    int plat_id;
                                    // This inner try isolates a single entry. A missing or
                                    // non-numeric field prints the trace and skips only that
                                    // entry, instead of failing the whole reply as the list
                                    // methods above do.
                                    try
                                    {
                                        name = jsonGame.getString("plat_gamename");
                                        // plat_gameshort is trimmed before use, so leading or
                                        // trailing spaces never become the index letter.
                                        index = jsonGame.getString("plat_gameshort").trim();
                                        plat_gameid = jsonGame.getInt("plat_gameid");
                                        plat_id = jsonGame.getInt("plat_id");

                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        continue;
                                    }
                                    // Entries with an empty name, or with an index that was only
                                    // whitespace and trimmed to nothing, are dropped without any
                                    // report.
                                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(index))
                                    {
                                        // The index is the first character upper-cased with
                                        // Locale.ENGLISH, so the result does not depend on the
                                        // device locale. For example "  abc " trims to "abc" and
                                        // gives "A", while "3d" gives "3".
                                        gameName.setIndex(index.substring(0, 1).toUpperCase(Locale.ENGLISH));
                                        gameName.setName(name);
                                        gameName.setPlat_id(plat_id);
                                        gameName.setPlat_gameid(plat_gameid);
                                        games.add(gameName);
                                        // The same GameName object goes into both lists, so a
                                        // change made through one list is visible through the
                                        // other.
                                        if (plat_id != 3)
                                            noh5games.add(gameName);
                                    }
                                }
                                // Both sends sit inside the data branch. An OK reply whose data is
                                // null or missing therefore sends nothing to the handler at all.
                                if (handler != null)
                                {

                                    handler.obtainMessage(Msg.gameName.REQUEST_GAME_NAME, games).sendToTarget();
                                    // 996 carries the filtered list. It is queued after
                                    // REQUEST_GAME_NAME on the same handler, so the two messages
                                    // are delivered in that order.
                                    handler.obtainMessage(996, noh5games).sendToTarget();
                                }
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        // A failure of the reply as a whole, such as bad JSON or a missing state,
                        // is reported with the bare code -3 rather than a Msg constant, and no
                        // object is sent.
                        handler.obtainMessage(-3).sendToTarget();
                    }
                }

            }
        });

    }


    /**
     * 获取特权游戏名称列表
     */
    public void getTequGameNameList(final Handler handler)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, the outcomes and message codes are
        // the same as getGameNameList, including sending nothing when data is null.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        int is_special = 0;
        if (AppContext.getInstance().isLogined())
        {
            CurrentUser user = AppContext.getInstance().getCurrentUser();
            is_special = user.getIs_special();
        }
        final int finalIs_special = is_special;
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getGamelist");
                map.put("tgid", AppContext.tgid);
                // unlimit and in_DC are both fixed at 1 and the caller passes no filter. The entry
                // checks, the index letter and the two result lists are built exactly as in
                // getGameNameList.
                map.put("unlimit", "1");
                map.put("in_DC", "1");
                map.put("is_special", "" + finalIs_special);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "map--------->" + map);
                Debug.log(TAG, "getGameList------>" + strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.gameName.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            List<GameName> games = new ArrayList<GameName>();
                            List<GameName> noh5games = new ArrayList<GameName>();
                            if (!json.isNull("data"))
                            {

                                JSONArray jsonArray = json.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonGame = jsonArray.getJSONObject(i);
                                    GameName gameName = new GameName();
                                    String name;
                                    String index;
                                    int plat_gameid;
                                    int plat_id;
                                    try
                                    {
                                        name = jsonGame.getString("plat_gamename");
                                        index = jsonGame.getString("plat_gameshort").trim();
                                        plat_gameid = jsonGame.getInt("plat_gameid");
                                        plat_id = jsonGame.getInt("plat_id");

                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                        continue;
                                    }
                                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(index))
                                    {
                                        gameName.setIndex(index.substring(0, 1).toUpperCase(Locale.ENGLISH));
                                        gameName.setName(name);
                                        gameName.setPlat_id(plat_id);
                                        gameName.setPlat_gameid(plat_gameid);
                                        games.add(gameName);
                                        if (plat_id != 3)
                                            noh5games.add(gameName);
                                    }
                                }
                                if (handler != null)
                                {

                                    handler.obtainMessage(Msg.gameName.REQUEST_GAME_NAME, games).sendToTarget();
                                    handler.obtainMessage(996, noh5games).sendToTarget();
                                }
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        handler.obtainMessage(-3).sendToTarget();
                    }
                }

            }
        });

    }

    /**
     * Fetches one short game list for a caller-chosen filter and picks the result code from the
     * filter key: isRmd leads to REQUEST_RECT_GAME and any other key to REQUEST_NEW_GAME. Offline
     * calls get NET_DISCONNECTED, and failures send NET_TIMEOUT, marketGame.REQUEST_ERROR or
     * DATA_ERROR.
     */
    public void getMarketGameList(final Handler handler, final String key,
                                  final String value)
    {
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getGamelist");
                map.put("tgid", AppContext.tgid);
                if (!TextUtils.isEmpty(key))
                {
                    map.put(key, value);
                }
                // limit is fixed at 9 and no page is sent, so every call asks for the same single
                // short batch for its filter.
                map.put("limit", "9");
                String strRequest = GetData.post(map);
                Debug.log(TAG, "map--------->" + map);
                Debug.log(TAG, "getGameList------>" + strRequest);

                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONObject json = (JSONObject) new JSONTokener(
                                strRequest).nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.marketGame.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            List<Game> games = new ArrayList<Game>();
                            if (!json.isNull("data"))
                            {
                                JSONArray jsonArray = json.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonGame = jsonArray.getJSONObject(i);
                                    int gid = jsonGame.getInt("kf_gameid");
                                    String name = jsonGame
                                            .getString("plat_gamename");
                                    String icon = jsonGame
                                            .getString("plat_gameicon");
                                    String type = jsonGame.getString("name");
                                    String pkgName = jsonGame.getString("plat_packagename");
                                    String url = jsonGame.getString("downurl");
                                    int gift = jsonGame.getInt("cardcount");
                                    int score = jsonGame.getInt("kf_rmdIndex");
                                    String pageUrl = jsonGame.getString("pageurl");
                                    // is_red must be numeric. Any positive value marks the game,
                                    // while 0 or a negative value leaves the flag false.
                                    boolean isRect = jsonGame.getInt("is_red") > 0;
                                    String md5 = "";

                                    if (!jsonGame.isNull("md5"))
                                    {
                                        md5 = jsonGame.getString("md5");
                                    }
                                    int percent = jsonGame.getInt("kf_rebateRate");
                                    Game game = new Game(gid, gid, pkgName, md5,
                                            name, type, icon, url, gift,
                                            score, percent);

                                    game.setPageUrl(pageUrl);
                                    game.setRect(isRect);
                                    games.add(game);

                                }
                            }

                            // The switch compares key with String.equals. A null key makes the
                            // switch throw NullPointerException, which the catch reports as
                            // DATA_ERROR, so callers need to pass a key even though a null one
                            // passes the filter check above.
                            switch (key)
                            {
                                case "isRmd":
                                    handler.obtainMessage(Msg.marketGame.REQUEST_RECT_GAME, games).sendToTarget();
                                    break;

                                default:
                                    handler.obtainMessage(Msg.marketGame.REQUEST_NEW_GAME, games).sendToTarget();
                                    break;

                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        handler.obtainMessage(Msg.marketGame.DATA_ERROR).sendToTarget();
                    }
                }

            }
        });
    }

    /**
     * 获取游戏类型
     */
    public void getGameTypes(final Handler handler)
    {
        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // gameList.REQUEST_ERROR with text, gameList.REQUEST_TYPE with a list of GameType, or
        // gameList.DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                // getGamegenre needs only tgid. Each data entry must have a numeric id and a name.
                map.put("api", "getGamegenre");
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getGameType-map" + map);
                Debug.log(TAG, "getGameTypes------>" + strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.gameList.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            List<GameType> gameTypes = new ArrayList<GameType>();
                            if (!json.isNull("data"))
                            {
                                JSONArray jsonArray = json.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonType = jsonArray.getJSONObject(i);
                                    // id must be an integer or a numeric string. GameType pairs it
                                    // with the display name, and the list keeps the order of the
                                    // server's array.
                                    int tid = jsonType.getInt("id");
                                    String type = jsonType.getString("name");
                                    GameType gameType = new GameType(tid, type);
                                    gameTypes.add(gameType);
                                }
                            }

                            // Types use their own REQUEST_TYPE code, while the error paths reuse
                            // the game-list REQUEST_ERROR and DATA_ERROR codes, so the same
                            // handler can serve a game list and its type filter.
                            handler.obtainMessage(Msg.gameList.REQUEST_TYPE, gameTypes).sendToTarget();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        handler.obtainMessage(Msg.gameList.DATA_ERROR).sendToTarget();
                    }
                }
            }
        });
    }
    /**
     * Same request and parsing as getGameTypes with c_t set to h5. The list returns under
     * REQUEST_H5TYPE, so both type lists can share one handler.
     */
    public void getH5GameTypes(final Handler handler)
    {
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getGamegenre");
                map.put("c_t","h5");
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getGameType-map" + map);
                Debug.log(TAG, "getGameTypes------>" + strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.gameList.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            List<GameType> gameTypes = new ArrayList<GameType>();
                            if (!json.isNull("data"))
                            {
                                JSONArray jsonArray = json.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonType = jsonArray.getJSONObject(i);
                                    int tid = jsonType.getInt("id");
                                    String type = jsonType.getString("name");
                                    GameType gameType = new GameType(tid, type);
                                    gameTypes.add(gameType);
                                }
                            }

                            handler.obtainMessage(Msg.gameList.REQUEST_H5TYPE, gameTypes).sendToTarget();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        handler.obtainMessage(Msg.gameList.DATA_ERROR).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * 获取礼包列表
     */
    public void getGiftList(final Handler handler, final int page, final int type,
                            final String keyword)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // giftList.REQUEST_ERROR with text, REQUEST_GIFTS with a list of Gift, or DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getCardList");
                // A type of 0 or less sends no kf_cardtype at all, which leaves the list
                // unfiltered by type.
                if (type > 0)
                {
                    map.put("kf_cardtype", "" + type);
                }
                map.put("page", "" + page);

                map.put("tgid", AppContext.tgid);
                // The keyword is encoded once in UTF-8 before posting. If encoding fails, the
                // trace is printed and the request goes out without kw, that is, unfiltered.
                if (!TextUtils.isEmpty(keyword))
                {
                    try
                    {
                        map.put("kw", URLEncoder.encode(keyword, "UTF-8"));
                    } catch (UnsupportedEncodingException e1)
                    {
                        e1.printStackTrace();
                    }
                }
                String strRequest = GetData.post(map);
                Debug.log(TAG, "map------>" + map);
                Debug.log(TAG, "getGiftList------>" + strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONObject json = (JSONObject) new JSONTokener(
                                strRequest).nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.giftList.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            List<Gift> gifts = new ArrayList<Gift>();
                            if (!json.isNull("data"))
                            {
                                JSONArray jsonArray = json.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonGift = jsonArray.getJSONObject(i);
                                    // Entries whose cardname is missing or JSON null are skipped,
                                    // so the gift list can be shorter than the data array.
                                    if (!jsonGift.isNull("cardname"))
                                    {
                                        int gid = jsonGift.getInt("kf_cardid");
                                        String icon = jsonGift
                                                .getString("plat_gameicon");
                                        String giftName = jsonGift
                                                .getString("cardname");
                                        String gameName = jsonGift
                                                .getString("plat_gamename");
                                        // rpercent and kf_cardprice are required integers and are
                                        // passed straight into the Gift constructor along with the
                                        // id, icon and both names.
                                        int percent = jsonGift.getInt("rpercent");
                                        int price = jsonGift.getInt("kf_cardprice");
                                        String use = jsonGift.getString("cardusage");
                                        String content = jsonGift.getString("cardcontent");
                                        int giftType = jsonGift.getInt("kf_cardtype");
                                        Gift gift = new Gift(gid, giftName,
                                                icon, gameName, percent, price);
                                        gift.setUseMethod(use);
                                        gift.setContent(content);
                                        gift.setType(giftType);

                                        gifts.add(gift);
                                    }
                                }
                            }

                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.giftList.REQUEST_GIFTS, gifts).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.giftList.DATA_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });

    }

    /**
     * 获取应用版本
     */
    public void getVersion(final Handler handler)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT, the bare
        // code -1 with the server text, 1 with a Version, or -3 when the reply cannot be parsed.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getAppVersion");
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getAppVersion------>" + strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {

                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(-1, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            JSONObject object = json.getJSONObject("data");
                            int versioncode = object.getInt("vercode");
                            // isforce is any nonzero integer: 2 counts as forced and 0 does not.
                            boolean isForce = object.getInt("isforce") != 0;
                            String msg = object.getString("updateContent");
                            String url = object.getString("appdir");
                            // The Version carries the server's vercode unchanged. Comparing it
                            // with the installed version is left to whoever receives the message.
                            Version version = new Version();
                            version.setForce(isForce);
                            version.setUrl(url);
                            version.setVersionCode(versioncode);
                            version.setVersionMsg(msg);
                            if (handler != null)
                            {
                                handler.obtainMessage(1, version).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if (handler != null)
                        {
                            handler.obtainMessage(-3).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取广告配置
     */
    public void getAds1(final Handler handler)
    {
        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // ADs.REQUEST_ERROR with text, REQUEST_ADS with a list of Ad2, or ADs.DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getSlide_v2");
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getAds------>" + strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.ADs.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            final List<Ad2> ads = new ArrayList<Ad2>();
                            if (!json.isNull("data"))
                            {
                                // The raw reply is saved under getAds as soon as data is present,
                                // before any entry is parsed. A reply whose third entry fails
                                // therefore still ends up in JsonDao, even though the handler gets
                                // DATA_ERROR.
                                JsonDao.saveJson("getAds", strRequest);
                                JSONArray data = json.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++)
                                {
                                    JSONObject adJson = data.getJSONObject(i);
                                    String pic = adJson.getString("pic");
                                    String pkgName = adJson.getString("pkgName");
                                    String className = adJson.getString("className");
                                    Ad2 ad = new Ad2(pic, pkgName, className);
                                    // extras is optional. When it is present, every key is copied
                                    // into the ad through getString, which also turns numbers into
                                    // text, so 5 becomes "5".
                                    if (adJson.isNull("extras"))
                                    {
                                        ads.add(ad);
                                    } else
                                    {
                                        JSONObject extras = adJson.getJSONObject("extras");
                                        // JSONObject.keys promises no fixed order, so extras are
                                        // added in whatever order the object iterates them.
                                        Iterator<String> keys = extras.keys();
                                        while (keys.hasNext())
                                        {
                                            String key = keys.next();
                                            String value = extras.getString(key);
                                            ad.addExtra(key, value);
                                        }
                                        ads.add(ad);
                                    }
                                }

                                // An empty list leaves AppContext.ads untouched, so a reply with
                                // no entries keeps the ads that are already showing.
                                if (!ads.isEmpty())
                                {
                                    // The shared list and the home pager belong to the main
                                    // thread; the pager exists only while the home screen does.
                                    new Handler(Looper.getMainLooper()).post(new Runnable()
                                    {
                                        public void run()
                                        {
                                            // The clear and the refill run together in one
                                            // main-thread task, so code on that thread never sees
                                            // the list half-replaced.
                                            AppContext.ads.clear();
                                            AppContext.ads.addAll(ads);
                                            if (MainActivity.mPagerAdapter != null)
                                            {
                                                MainActivity.mPagerAdapter
                                                        .notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }
                            }

                            if (handler != null)
                            {
                                // The handler receives this list itself, while AppContext.ads
                                // copies its Ad2 references into its own list. A change made to
                                // one Ad2 object shows in both places.
                                handler.obtainMessage(Msg.ADs.REQUEST_ADS, ads).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.ADs.DATA_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });

    }

    /**
     * 获取开服表
     */
    public void getServers(final Handler handler, final String type, final int page)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // serverList.REQUEST_ERROR with text, REQUEST_TODAYSER or REQUEST_TOMORRSER with a list of
        // Server, or DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getSvrList");
                // type is sent as given. Only today and tomorrow produce a result message later,
                // so any other value makes a request whose successful reply reaches no handler.
                map.put("type", type);
                map.put("page", page + "");
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getServers------>" + strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONObject json = (JSONObject) new JSONTokener(
                                strRequest).nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.serverList.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            List<Server> servers = new ArrayList<Server>();
                            if (!json.isNull("data"))
                            {
                                JSONArray jsonArray = json.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonServer = jsonArray
                                            .getJSONObject(i);
                                    int id = jsonServer.getInt("serverid");
                                    int gid = jsonServer.getInt("kf_gameid");
                                    String icon = jsonServer
                                            .getString("gameicon");
                                    String name = jsonServer
                                            .getString("gamename");
                                    // begintime is in seconds and is multiplied as a long, so
                                    // 1600000000 becomes 1600000000000 milliseconds.
                                    long time = jsonServer.getLong("begintime") * 1000;
                                    String type = jsonServer.getString("name");
                                    String url = jsonServer.getString("downurl");
                                    String pkgName = jsonServer.getString("packagename");
                                    int card = jsonServer.getInt("cardcount");
                                    String pageUrl = jsonServer.getString("pageurl");
                                    int version = jsonServer
                                            .getInt("plat_gamevcode");
                                    // score defaults to 5.0 when it is absent or null. A score
                                    // that is present is narrowed from double to float.
                                    float score = 5.0f;
                                    if (!jsonServer.isNull("score"))
                                    {
                                        score = (float) jsonServer
                                                .getDouble("score");
                                    }
                                    Server server = new Server(id, gid, icon,
                                            name, time, type, url, pkgName,
                                            card, score);
                                    server.setPageUrl(pageUrl);
                                    server.setVersion(version);
                                    servers.add(server);

                                }
                            }
                            if (handler != null)
                            {
                                // Here type is the method argument again, because the loop's local
                                // of the same name is out of scope. A null argument makes equals
                                // throw, and the catch sends DATA_ERROR.
                                if (type.equals("today"))
                                {
                                    handler.obtainMessage(Msg.serverList.REQUEST_TODAYSER, servers)
                                            .sendToTarget();
                                } else if (type.equals("tomorrow"))
                                {
                                    handler.obtainMessage(Msg.serverList.REQUEST_TOMORRSER, servers)
                                            .sendToTarget();
                                }

                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.serverList.DATA_ERROR).sendToTarget();
                        }
                    }
                }

            }

            public void getServers(final Handler handler, final String type, final int page)
            {

                if (!AppContext.getInstance().isNetworkConnected())
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
                    }
                    return;
                }
                cacheThreadPool.execute(new Runnable()
                {
                    public void run()
                    {
                        Map<String, String> map = new TreeMap<String, String>();
                        map.put("api", "getSvrList");
                        map.put("type", type);
                        map.put("page", page + "");

                        map.put("tgid", AppContext.tgid);
                        String strRequest = GetData.post(map);
                        Debug.log(TAG, "getServers------>" + strRequest);
                        if (TextUtils.isEmpty(strRequest))
                        {
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                            }
                        } else
                        {
                            try
                            {
                                JSONObject json = (JSONObject) new JSONTokener(
                                        strRequest).nextValue();
                                String state = json.getString("state");
                                if (!isStateOK(state))
                                {
                                    String errorMsg = json.getString("msg");
                                    Debug.log(TAG, errorMsg);
                                    if (handler != null)
                                    {
                                        handler.obtainMessage(Msg.serverList.REQUEST_ERROR, errorMsg)
                                                .sendToTarget();
                                    }
                                } else
                                {
                                    List<Server> servers = new ArrayList<Server>();
                                    if (!json.isNull("data"))
                                    {
                                        JSONArray jsonArray = json.getJSONArray("data");
                                        for (int i = 0; i < jsonArray.length(); i++)
                                        {
                                            JSONObject jsonServer = jsonArray
                                                    .getJSONObject(i);
                                            int id = jsonServer.getInt("serverid");
                                            int gid = jsonServer.getInt("kf_gameid");
                                            String icon = jsonServer
                                                    .getString("gameicon");
                                            String name = jsonServer
                                                    .getString("gamename");
                                            long time = jsonServer.getLong("begintime") * 1000;
                                            String type = jsonServer.getString("name");
                                            String url = jsonServer.getString("downurl");
                                            String pkgName = jsonServer.getString("packagename");
                                            int card = jsonServer.getInt("cardcount");
                                            String pageUrl = jsonServer.getString("pageurl");
                                            int version = jsonServer
                                                    .getInt("plat_gamevcode");
                                            float score = 5.0f;
                                            if (!jsonServer.isNull("score"))
                                            {
                                                score = (float) jsonServer
                                                        .getDouble("score");
                                            }
                                            Server server = new Server(id, gid, icon,
                                                    name, time, type, url, pkgName,
                                                    card, score);
                                            server.setPageUrl(pageUrl);
                                            server.setVersion(version);
                                            servers.add(server);

                                        }
                                    }
                                    if (handler != null)
                                    {
                                        if (type.equals("today"))
                                        {
                                            handler.obtainMessage(Msg.serverList.REQUEST_TODAYSER, servers)
                                                    .sendToTarget();
                                        } else if (type.equals("tomorrow"))
                                        {
                                            handler.obtainMessage(Msg.serverList.REQUEST_TOMORRSER, servers)
                                                    .sendToTarget();
                                        }

                                    }
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                                if (handler != null)
                                {
                                    handler.obtainMessage(Msg.serverList.DATA_ERROR).sendToTarget();
                                }
                            }
                        }

                    }
                });

            }
        });
    }

    /**
     * 获取验证码
     */
    public void getCode(final String username, final Handler handler,
                        final int isCheck)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT, the bare
        // code -1 with the server text, 2 with no object on success, or -3 when the reply cannot
        // be parsed.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getCode");
                // isCheck goes out as its decimal string; the server decides what the value means.
                map.put("ischeck", isCheck + "");
                map.put("tgid", AppContext.tgid);
                map.put("username", username);
                // This second put of tgid replaces the first under the same key, so the map still
                // holds a single tgid entry.
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getCode------>" + strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(-1, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            if (handler != null)
                            {
                                handler.obtainMessage(2).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if (handler != null)
                        {
                            handler.obtainMessage(-3).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取激活码详情
     */
    public void getCard(final String username, final String token,
                        final int cardid, final Handler handler)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // getCard.REQUEST_ERROR with text, REQUEST_CARD with the card string, or
        // getCard.DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getCard");
                // cardid goes out in decimal together with username and token. The data in the
                // reply must contain a card field.
                map.put("cardid", cardid + "");
                map.put("username", username);
                map.put("token", token);
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "map-------------->" + map);
                Debug.log(TAG, "getCard------>" + strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.getCard.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            JSONObject jsonData = json.getJSONObject("data");
                            String cardCode = jsonData.getString("card");
                            if (handler != null)
                            {
                                // Only the card text is sent on, as a String message object.
                                // Nothing about the card is stored in AppContext.
                                handler.obtainMessage(Msg.getCard.REQUEST_CARD, cardCode).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.getCard.DATA_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取激活码列表
     */
    public void getCardList(final String username, final String token,
                            final int page, final Handler handler)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // cardList.REQUEST_ERROR with text, REQUEST_CARDS with a list of Card, or
        // cardList.DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getCardRecord");
                map.put("page", "" + page);
                map.put("username", username);
                map.put("token", token);
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "map-------------->" + map);
                Debug.log(TAG, "getCardList------>" + strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.cardList.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            List<Card> cards = new ArrayList<Card>();
                            if (!json.isNull("data"))
                            {
                                JSONArray jsonArray = json.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonCard = jsonArray.getJSONObject(i);
                                    // Records without a cardname are skipped, the same way
                                    // getGiftList skips gifts without one.
                                    if (!jsonCard.isNull("cardname"))
                                    {
                                        String code = jsonCard.getString("kf_card");
                                        long time = jsonCard.getLong("kf_addtime");
                                        String cardName = jsonCard
                                                .getString("cardname");
                                        String gameName = jsonCard
                                                .getString("gamename");
                                        String icon = jsonCard
                                                .getString("gameicon");

                                        Card card = new Card();
                                        card.setCardCode(code);
                                        card.setCardIcon(icon);
                                        // kf_addtime is in seconds and is converted to
                                        // milliseconds in long arithmetic.
                                        card.setGotTime(1000 * time);
                                        card.setCardName(cardName);
                                        card.setGameName(gameName);
                                        // from is set to an empty string for every record, never
                                        // left null.
                                        card.setFrom("");
                                        card.setCardIcon(icon);
                                        cards.add(card);
                                    }
                                }
                            }

                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.cardList.REQUEST_CARDS, cards).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.cardList.DATA_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 注册
     */
    public void register(final String username, final String password,
                         final Handler handler)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // register.REQUEST_ERROR with text, REQUEST_OK with no object, or register.DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "register_v2");
                map.put("username", username);
                try
                {
                    map.put("password", URLEncoder.encode(password, "UTF-8"));
                } catch (Exception e)
                {
                }
                // register puts AppContext.register_id in the tgid slot, whereas every other call
                // in this class uses AppContext.tgid.
                map.put("tgid", AppContext.register_id);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "register------>" + strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONObject json = (JSONObject) new JSONTokener(
                                strRequest).nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.register.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            // Built like the user in login, but with fewer fields. safe_code,
                            // kf_bean, icon and each role's plat_id are not read here, so they
                            // keep the defaults of CurrentUser and GameAcount.
                            CurrentUser user = new CurrentUser();
                            JSONObject jsonData = json.getJSONObject("data");
                            String username = jsonData.getString("username");
                            String token = jsonData.getString("token");
                            double coin = jsonData.getDouble("gold");
                            double bindCoin = jsonData.getDouble("bound_gold");
                            String url = jsonData.getString("inviteurl");
                            String tgid = jsonData.getString("tgid");
                            int is_special = jsonData.getInt("is_special");
                            user.setTgid(tgid);
                            user.setUsername(username);
                            user.setToken(token);
                            user.setCoin(coin);
                            user.setUrl(url);
                            user.setIs_special(is_special);
                            user.setBindCoin(bindCoin);
                            if (!jsonData.isNull("bondlist"))
                            {
                                JSONArray array = jsonData
                                        .getJSONArray("bondlist");
                                for (int i = 0; i < array.length(); i++)
                                {
                                    JSONObject jo = array.getJSONObject(i);
                                    String name = jo.getString("username");
                                    long time = jo.getLong("regtime");
                                    GameAcount role = new GameAcount();
                                    role.setAcount(name);
                                    role.setTime(1000 * time);
                                    user.addRoles(role);
                                }
                            }
                            // The registered user replaces the current user in AppContext before
                            // REQUEST_OK is sent. Since that message carries no object, the
                            // receiver reads the user from there.
                            AppContext.getInstance().setCurrentUser(user);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.register.REQUEST_OK).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.register.DATA_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取积分记录
     */
    public void getBalanceList(final String username, final String token,
                               final int type, final Handler handler)
    {
        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // balanceList.REQUEST_ERROR with text, one of four detail codes with a list of Record, or
        // balanceList.DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "balanceList");
                map.put("username", username);
                map.put("token", token);
                // type selects which records the server returns, and the same number picks the
                // reply code after the loop.
                map.put("type", "" + type);
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getBalanceList------>" + strRequest);
                // This Log.e runs before the null check. The string concatenation turns a null
                // body into "null...", so the call still has a message to print.
                Log.e(TAG, strRequest + "...");
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.balanceList.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            List<Record> records = new ArrayList<Record>();
                            if (!json.isNull("data"))
                            {

                                JSONArray array = json.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++)
                                {
                                    Record record = new Record();
                                    JSONObject jsonRecord = array
                                            .getJSONObject(i);
                                    String change = jsonRecord
                                            .getString("kf_amount");
                                    String balance = jsonRecord
                                            .getString("kf_balance");
                                    long time = jsonRecord
                                            .getLong("kf_addtime");
                                    // This String type is local to the loop body and holds the
                                    // record's label. It has nothing to do with the int argument
                                    // that is tested after the loop.
                                    String type = jsonRecord.getString("type");
                                    String mark = jsonRecord
                                            .getString("kf_remark");
                                    record.setBalance(balance);
                                    record.setTime(1000 * time);
                                    record.setType(type);
                                    record.setMark(mark);
                                    record.setChange(change);
                                    records.add(record);
                                }
                            }

                            if (handler != null)
                            {

                                // Here type is the int argument: 1, 2, 3 and 4 pick the four
                                // detail codes. Any other value sends nothing at all, even though
                                // the request and the parsing succeeded.
                                if (type == 1)
                                {
                                    handler.obtainMessage(Msg.balanceList.REQUEST_INTEGRAL_DETAIL, records)
                                            .sendToTarget();
                                } else if (type == 2)
                                {
                                    handler.obtainMessage(Msg.balanceList.REQUEST_COIN_DETAIL, records)
                                            .sendToTarget();
                                } else if (type == 3)
                                {
                                    handler.obtainMessage(Msg.balanceList.REQUEST_BINDCOIN_DETAIL, records)
                                            .sendToTarget();
                                } else if (type == 4)
                                {
                                    handler.obtainMessage(Msg.balanceList.REQUEST_GOLDBEAN_DETAIL, records)
                                            .sendToTarget();

                                }
                            }

                        }
                    } catch (Exception e1)
                    {
                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.balanceList.DATA_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 反馈
     */
    public void feedBack(final String content, final String phone,
                         final String qq, final Handler handler)
    {
        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // feedBack.REQUEST_ERROR or REQUEST_OK each with the server's msg, or DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "feedBack");
                // content, phone and qq are put in the map as given, with no URLEncoder step.
                map.put("feedback", content);
                map.put("mobile", phone);
                map.put("qq", qq);
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "feedBack------>" + strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        // msg is read before state is tested, so both outcomes need a msg field.
                        // Its text goes with REQUEST_OK as well as with REQUEST_ERROR.
                        String msg = json.getString("msg");
                        if (!isStateOK(state))
                        {
                            Debug.log(TAG, msg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.feedBack.REQUEST_ERROR, msg).sendToTarget();
                            }
                        } else
                        {
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.feedBack.REQUEST_OK, msg).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.feedBack.DATA_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 兑换
     */
    public void exchangePTB(final int type, final int count, final String acount,
                            final int plat_id, final String username, final String token,
                            final String id, final Handler handler)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT, the bare
        // code 0 or -1 each with the server's msg, or -3 when the reply cannot be parsed.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "exchangePTB");
                // type, count and plat_id go out as decimal strings, id goes out as orderid, and
                // acount goes out as recipient.
                map.put("type", type + "");
                map.put("amount", count + "");
                map.put("plat_id", plat_id + "");
                map.put("orderid", id);
                map.put("recipient", acount);
                map.put("token", token);
                map.put("username", username);
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "map------>" + map);
                Debug.log(TAG, "exchangePTB------>" + strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        String msg = json.getString("msg");
                        if (!isStateOK(state))
                        {
                            Debug.log(TAG, msg);
                            if (handler != null)
                            {
                                handler.obtainMessage(-1, msg).sendToTarget();
                            }
                        } else
                        {
                            if (handler != null)
                            {
                                handler.obtainMessage(0, msg).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        if (handler != null)
                        {
                            handler.obtainMessage(-3).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取邀请记录
     */
    public void getInviteList(final String username, final String token,
                              final Handler handler)
    {
        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // InviteRecord.REQUEST_ERROR with text, three result messages, or InviteRecord.DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getInvite_v2");
                map.put("username", username);
                map.put("token", token);
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getInviteList------>" + strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.InviteRecord.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            List<InviteRecord> records = new ArrayList<InviteRecord>();
                            // usercount and coincount start at 0, so an OK reply with null data
                            // still sends all three messages, each describing an empty result.
                            int usercount = 0;
                            double coincount = 0;
                            if (!json.isNull("data"))
                            {
                                JSONObject data = json.getJSONObject("data");
                                usercount = data.getInt("count");
                                coincount = data.getDouble("sum");
                                // list may be null even when count and sum are present; in that
                                // case only the totals carry information and the record list is
                                // empty.
                                if (!data.isNull("list"))
                                {
                                    JSONArray array = data.getJSONArray("list");
                                    for (int i = 0; i < array.length(); i++)
                                    {
                                        InviteRecord record = new InviteRecord();
                                        JSONObject jsonRecord = array
                                                .getJSONObject(i);
                                        String username = jsonRecord
                                                .getString("kf_username");
                                        long time = jsonRecord
                                                .getLong("kf_regtime");
                                        double coin = jsonRecord
                                                .getDouble("kf_amount");
                                        record.setName(username);
                                        // kf_regtime is in seconds and becomes milliseconds here.
                                        record.setTime(1000 * time);
                                        record.setCoin(coin);
                                        records.add(record);
                                    }
                                }
                            }
                            if (handler != null)
                            {
                                // Three separate messages go out in this order: the count as an
                                // Integer, the sum as a Double, and then the record list. A
                                // receiver that needs all three has to collect them across three
                                // handleMessage calls.
                                handler.obtainMessage(Msg.InviteRecord.REQUEST_COUNT, usercount).sendToTarget();
                                handler.obtainMessage(Msg.InviteRecord.REQUEST_COIN, coincount).sendToTarget();
                                handler.obtainMessage(Msg.InviteRecord.REQUEST_RECORDS, records).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        handler.obtainMessage(Msg.InviteRecord.DATA_ERROR).sendToTarget();
                    }
                }

            }
        });
    }

    /**
     * 获取消息
     */
    public void getUserMsg(final Handler handler, final int maxid)
    {
        System.out.println("请求消息了");
        // Offline, this call returns without telling the handler anything, unlike the other calls,
        // which send NET_DISCONNECTED.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            return;
        }
        // is_login is 1 only when a user is logged in. Both flags are captured on the calling
        // thread, as in the list methods.
        int special = 0;
        int is_login = 0;
        if (AppContext.getInstance().isLogined())
        {
            CurrentUser user = AppContext.getInstance().getCurrentUser();
            special = user.getIs_special();
            is_login = 1;
        }
        final int finalspecial = special;
        final int finallogin = is_login;
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getMsg_v2");
                // maxid is passed through as a decimal string.
                map.put("maxid", maxid + "");
                map.put("is_special", "" + finalspecial);
                map.put("is_login", "" + finallogin);
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getUserMsg------>" + strRequest);
                System.out.println("请求消息了***" + strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {

                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        Log.i("qwe", strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(-1, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            List<UserMsg> msgs = new ArrayList<UserMsg>();

                            // data is required here: getJSONArray throws when it is missing or not
                            // an array, and that ends in -3. The list methods instead accept a
                            // null data as an empty list.
                            JSONArray array = json.getJSONArray("data");
                            if (array != null)
                            {
                                for (int i = 0; i < array.length(); i++)
                                {
                                    JSONObject jsonMsg = array
                                            .getJSONObject(i);
                                    int mid = jsonMsg.getInt("id");
                                    String title = jsonMsg.getString("kf_title");
                                    String content = jsonMsg.getString("kf_msg");
                                    long date = jsonMsg.getLong("kf_addtime");
                                    int style = jsonMsg.getInt("type");
                                    // Each message is built with both boolean flags set to false,
                                    // and its kf_addtime is scaled from seconds to milliseconds.
                                    UserMsg msg = new UserMsg(mid, title, content, 1000 * date, false,
                                            style, false);
                                    msgs.add(msg);
                                }
                            }

                            if (handler != null)
                            {
                                // Success uses the bare code 1 with the list. A refusal sends -1
                                // with the text and a parse failure sends -3.
                                handler.obtainMessage(1, msgs).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        handler.obtainMessage(-3).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * 校验验证码
     */
    public void checkCode(final Handler handler, final String code,
                          final String username)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT, the bare
        // code -1 with text, 1 with no object on success, or -3 on a parse failure.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                // code and username are posted exactly as given, without encoding.
                map.put("api", "checkCode");
                map.put("code", code);
                map.put("username", username);
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getUserMsg------>" + strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {

                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(-1, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            if (handler != null)
                            {
                                handler.obtainMessage(1).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if (handler != null)
                        {
                            handler.obtainMessage(-3).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 修改密码
     */
    public void modifyPwd(final Handler handler, final String oldpwd,
                          final String newpwd)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // modifyPwd.REQUEST_ERROR or REQUEST_MODF_OK each with the server's msg, or
        // modifyPwd.DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        // The current user is fetched once on the calling thread. The task then reads this
        // object's username and token, not whatever AppContext holds when the thread runs.
        final CurrentUser currentUser = AppContext.getInstance().getCurrentUser();
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "modify_Pwd");
                map.put("username", currentUser.getUsername());
                map.put("token", currentUser.getToken());
                try
                {

                    // Both passwords are encoded in UTF-8 inside one try. If newpwd throws, for
                    // example because it is null, the put for oldpwd is skipped as well and
                    // neither field is sent.
                    map.put("newpwd", URLEncoder.encode(newpwd, "UTF-8"));
                    map.put("oldpwd", URLEncoder.encode(oldpwd, "UTF-8"));
                } catch (Exception e)
                {
                }
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getUserMsg------>" + strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {

                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        String errorMsg = json.getString("msg");
                        if (!isStateOK(state))
                        {
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.modifyPwd.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            if (handler != null)
                            {
                                // The reply's msg text is sent with REQUEST_MODF_OK too; despite
                                // the variable name, it is simply whatever msg the server
                                // returned.
                                handler.obtainMessage(Msg.modifyPwd.REQUEST_MODF_OK, errorMsg).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.modifyPwd.DATA_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取客服信息
     */
    public void getConnectInfo()
    {
        System.out.println("getConnectInfo");

        // There is no handler and no connectivity check. The task always runs and writes its
        // result straight into AppContext.CONTACT_INFO; on any failure the previous contact info
        // stays as it was.
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getContactInfo");
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getContactInfo------>" + strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                } else
                {
                    try
                    {

                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                        } else
                        {
                            JSONObject jsonData = json.getJSONObject("data");
                            String email = jsonData.getString("email");
                            String tel = jsonData.getString("tel");
                            String url = jsonData.getString("surl");
                            String qqString = jsonData.getString("qq");
                            // split takes a regular expression, so the pipe is escaped. "a|b"
                            // gives ["a", "b"], and a string without a pipe gives a one-element
                            // array.
                            String[] qqs = qqString.split("\\|");
                            System.out.println("HttpUtils" + "----qqs:" + qqs);
                            String qqgroupString = jsonData.getString("qqzone");
                            String[] qg = qqgroupString.split("\\|");
                            AppContext.CONTACT_INFO.setEmail(email);
                            AppContext.CONTACT_INFO.setIndex(url);
                            AppContext.CONTACT_INFO.setTel(tel);
                            AppContext.CONTACT_INFO.setQqs(qqs);
                            // Existing groups are cleared only when at least one pair can be
                            // formed. A qqzone value without a pipe therefore keeps the old
                            // groups, since the loop below adds nothing.
                            if (qg.length >= 2)
                            {
                                AppContext.CONTACT_INFO.getQqGroups().clear();
                            }
                            // The loop walks pairs from the end. For ["n1","g1","n2","g2"] it adds
                            // (n2, g2) and then (n1, g1), so groups are added in reverse of the
                            // server's order, with the even-index element as the first constructor
                            // argument.
                            for (int i = qg.length - 1; i >= 1; i -= 2)
                            {

                                QQGroup qqGroup = new QQGroup(qg[i - 1], qg[i], "");
                                AppContext.CONTACT_INFO.addQqGroups(qqGroup);
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Loads getBuoyData into AppContext.kf_count and the AppContext.qqs entries. Like
     * getConnectInfo it has no handler and no connectivity check, and a failure only prints a
     * trace.
     */
    public void getDlgData()
    {

        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getBuoyData");
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getBuoyData()------>" + strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                }
                else
                {
                    try
                    {

                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                        }
                        else
                        {
                            JSONObject jsonData = json.getJSONObject("data");
                            int count = jsonData.getInt("count");
                            // count must be an integer and is stored as its decimal string, so 12
                            // becomes "12".
                            AppContext.kf_count = String.valueOf(count);
                            JSONArray qqs = jsonData.getJSONArray("qq");
                            for (int i = 0; i < qqs.length(); i++)
                            {
                                // Each entry is itself an array read by position: index 0 is the
                                // name, 1 is the qq value and 2 is an integer online flag. They
                                // are written into the existing AppContext.qqs slot at the same
                                // index.
                                JSONArray qq = qqs.optJSONArray(i);
                                AppContext.qqs[i].setName(qq.getString(0));
                                AppContext.qqs[i].setQq(qq.getString(1));
                                AppContext.qqs[i].setiOnline(qq.getInt(2));

                            }


                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 分享
     */
    @Deprecated
    public void share()
    {

        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                CurrentUser user = AppContext.getInstance().getCurrentUser();
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "shareForIntegral");
                map.put("username", user.getUsername());
                map.put("token", user.getToken());
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "share------>" + strRequest);
                if (strRequest != null && "".equals(strRequest))
                {

                }
                try
                {
                    JSONTokener jsonParser = new JSONTokener(strRequest);
                    JSONObject json = (JSONObject) jsonParser.nextValue();
                    String state = json.getString("state");
                    isStateOK(state);
                } catch (Exception e)
                {
                }

            }
        });

    }

    /**
     * 根据gameid获取游戏信息
     */
    public void getGameById(final Handler handler, final int id)
    {
        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT, the bare
        // code -1 with text, 1 with a Game, -2 on a parse failure, or nothing when data is null.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getGameInfo");
                // The game id goes out as gameid. The reply's data is a single game object, not an
                // array.
                map.put("gameid", "" + id);
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getGameById------>" + strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONObject json = (JSONObject) new JSONTokener(
                                strRequest).nextValue();
                        String state = json.getString("state");
                        String msg = json.getString("msg");
                        if (!isStateOK(state))
                        {
                            if (handler != null)
                            {
                                handler.obtainMessage(-1, msg).sendToTarget();
                            }
                        } else
                        {
                            if (!json.isNull("data"))
                            {
                                JSONObject data = json.getJSONObject("data");
                                int gid = data.getInt("kf_gameid");
                                String name = data.getString("plat_gamename");
                                String icon = data.getString("plat_gameicon");
                                String type = data.getString("name");
                                String pkgName = data.getString("plat_packagename");
                                String url = data.getString("downurl");
                                // in_DC, kf_rmdIndex and plat_gamevcode are required integers
                                // here; a missing one sends -2.
                                int in_DC = data.getInt("in_DC");
                                int score = data.getInt("kf_rmdIndex");
                                int version = data.getInt("plat_gamevcode");
                                String md5 = "";
                                if (!json.isNull("md5"))
                                {
                                    md5 = json.getString("md5");
                                }
                                // The Game gets 0 as its gift count and 100 as its percent
                                // argument, since this reply is not read for either value.
                                Game game = new Game(gid, gid, pkgName, md5,
                                        name, type, icon, url, 0, score, 100);

                                game.setVersion(version);
                                game.setIn_DC(in_DC);
                                if (handler != null)
                                {
                                    handler.obtainMessage(1, game).sendToTarget();
                                }
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if (handler != null)
                        {
                            handler.obtainMessage(-2).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取最新版本
     */
    public void getGameVersion(final Handler handler, final String gids)
    {
        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // gameVersion.REQUEST_ERROR with text, REQUEST_GAME_VERSION with an id-to-version map, or
        // SERVER_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "batchGetGameVcode");
                // gids is posted unchanged as kf_gameids, so the format of the id list is up to
                // the caller.
                map.put("kf_gameids", gids);
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "map----->" + map);
                Debug.log(TAG, "getGameVersion------>" + strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {

                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        String msg = json.getString("msg");
                        if (!isStateOK(state))
                        {
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.gameVersion.REQUEST_ERROR, msg).sendToTarget();
                            }
                        } else
                        {
                            // SparseIntArray maps int ids to int version codes without boxing
                            // them. It is sent even when it is empty.
                            SparseIntArray idsMap = new SparseIntArray();
                            if (!json.isNull("data"))
                            {
                                JSONObject data = json.getJSONObject("data");
                                Iterator<String> keys = data.keys();
                                while (keys.hasNext())
                                {
                                    String key = keys.next();
                                    int versionCode = data.getInt(key);
                                    // Each key must parse as an int and each value must be an
                                    // integer, so {"12": 5} gives idsMap.get(12) == 5. A
                                    // non-numeric key throws NumberFormatException into the
                                    // SERVER_ERROR path, and no partial map is sent.
                                    idsMap.put(Integer.parseInt(key), versionCode);
                                    System.out.println("key|code=" + key + "|" + versionCode);
                                }
                            }
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.gameVersion.REQUEST_GAME_VERSION, idsMap).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.gameVersion.SERVER_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取ptb
     */
    public void getPtb(final Handler handler, final int plat_id,
                       final String username, final String token, final String gameAcount)
    {
        // Offline, the handler gets NET_DISCONNECTED. Online, the handler hears only about
        // failures (NET_TIMEOUT, ptb.REQUEST_ERROR with text, or SERVER_ERROR); success is shown
        // as a toast instead.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getptbRemain");
                map.put("plat_id", plat_id + "");
                map.put("username", username);
                map.put("token", token);
                // gameAcount goes out as plat_user and is also passed to the toast below.
                map.put("plat_user", gameAcount);
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "map----->" + map);
                Debug.log(TAG, "getPtb------>" + strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {

                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        String msg = json.getString("msg");
                        if (!isStateOK(state))
                        {
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.ptb.REQUEST_ERROR, msg).sendToTarget();
                            }
                        } else
                        {
                            // An OK reply sends no handler message. The value is shown only as a
                            // toast, and a null data shows nothing at all.
                            if (!json.isNull("data"))
                            {
                                JSONObject data = json.getJSONObject("data");
                                final String ptb = data.getString("ptb");

                                // Shown from the main looper: a looper of this pool thread would
                                // hold the thread for good, and one quit cannot serve a later call.
                                new Handler(Looper.getMainLooper()).post(new Runnable()
                                {
                                    public void run()
                                    {
                                        ToastUtils.ptbToast(gameAcount, ptb).show();
                                    }
                                });
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.ptb.SERVER_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo(final String username, final String token,
                            final Handler handler)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // balanceList.REQUEST_ERROR with text, REQUEST_USER_INFO with no object, or
        // balanceList.DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getKFUserInfo");
                map.put("username", username);
                map.put("token", token);
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getUserInfo-map------>" + map);
                Debug.log(TAG, "getUserInfo------>" + strRequest);
                Debug.showLog(strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {

                        JSONObject json = (JSONObject) new JSONTokener(
                                strRequest).nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                // The error paths reuse the balanceList codes, so this call can
                                // share a handler with the balance screens.
                                handler.obtainMessage(Msg.balanceList.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            // Unlike login, this updates the stored CurrentUser in place. Fields
                            // that this reply does not carry, such as the token or the icon, keep
                            // their current values.
                            CurrentUser user = AppContext.getInstance()
                                    .getCurrentUser();
                            JSONObject jsonData = json.getJSONObject("data");

                            int safe_type = jsonData.getInt("safe_code");
                            // email, realname and idcard are read only when safe_code is nonzero.
                            // With 0 the values already on the user are left as they are.
                            if (safe_type != 0)
                            {
                                String email = jsonData.getString("email");
                                String realname = jsonData.getString("realname");
                                String idcard = jsonData.getString("idcard");
                                user.setEmail(email);
                                user.setRealname(realname);
                                user.setIdcard(idcard);
                            }
                            double coin = jsonData.getDouble("kf_gold");
                            double bindCoin = jsonData.getDouble("kf_bound_gold");
                            double bean = jsonData.getDouble("kf_bean");
                            if (!jsonData.isNull("bondlist"))
                            {
                                JSONArray array = jsonData
                                        .getJSONArray("bondlist");
                                // hasNewRole is raised when the server lists more roles than the
                                // user already had, for example 2 stored and 3 returned. It is
                                // only ever set to true here, never cleared.
                                if (user.getRoles().size() < array.length())
                                {
                                    AppContext.hasNewRole = true;
                                }
                                // Roles are replaced, not merged: the list is cleared and rebuilt
                                // from bondlist. A missing bondlist leaves the old roles and never
                                // sets hasNewRole.
                                user.getRoles().clear();
                                for (int i = 0; i < array.length(); i++)
                                {
                                    JSONObject jo = array.getJSONObject(i);
                                    String name = jo.getString("username");
                                    long time = jo.getLong("regtime");
                                    int plat_id = jo.getInt("plat_id");
                                    GameAcount role = new GameAcount();
                                    role.setAcount(name);
                                    role.setTime(1000 * time);
                                    role.setPlat_id(plat_id);
                                    user.addRoles(role);
                                }
                            }
                            if (!jsonData.isNull("special_bond"))
                            {
                                JSONArray array = jsonData
                                        .getJSONArray("special_bond");
                                // special_bond rebuilds the separate tequ role list the same way,
                                // independently of bondlist.
                                user.getTequRoles().clear();
                                for (int i = 0; i < array.length(); i++)
                                {
                                    JSONObject jo = array.getJSONObject(i);
                                    String name = jo.getString("username");
                                    long time = jo.getLong("regtime");
                                    int plat_id = jo.getInt("plat_id");
                                    GameAcount role = new GameAcount();
                                    role.setAcount(name);
                                    role.setTime(1000 * time);
                                    role.setPlat_id(plat_id);
                                    user.addTequRoles(role);
                                }
                            }
                            // The balances and safe_type are set only after both role lists. If an
                            // entry fails, the user keeps the old balances but has partly rebuilt
                            // roles, and DATA_ERROR is sent.
                            user.setGoldBean(bean);
                            user.setSafe_type(safe_type);
                            user.setCoin(coin);
                            user.setBindCoin(bindCoin);
                            AppContext.getInstance().setCurrentUser(user);
                            if (handler != null)
                            {
                                // REQUEST_USER_INFO carries no object; receivers read the
                                // refreshed user from AppContext.
                                handler.obtainMessage(Msg.balanceList.REQUEST_USER_INFO).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.balanceList.DATA_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * Compares with the constant first, so a null state simply gives false. Every success branch
     * in this class depends on this exact, case-sensitive string match.
     */
    private boolean isStateOK(String state)
    {
        return Msg.Http_State.OK.equals(state);
    }

    /**
     * 上传图片
     */
    public void updateIcon(final String username, final String token,
                           final String iconUri, final Handler handler)
    {
        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT, the bare
        // code 0 or -1 each with the server's msg, or -3 on a parse failure.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                File iconFile = new File(iconUri.substring(7));
                // The buffer is sized from File.length, which is 0 for a missing file. A file that
                // cannot be opened therefore leads to an empty buffer being encoded and uploaded.
                byte[] buff = new byte[(int) iconFile.length()];
                BufferedInputStream is = null;
                try
                {
                    is = new BufferedInputStream(new FileInputStream(iconFile));
                    is.read(buff);
                } catch (Exception e)
                {
                    e.printStackTrace();
                } finally
                {
                    try
                    {
                        // the stream stays null when the file could not be opened
                        if (is != null)
                        {
                            is.close();
                        }
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
                // The whole image is Base64-encoded into one string and posted as the icon field.
                // The request ends up about a third larger than the file.
                String iconBase64 = Base64.encode(buff);
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "iconUpload");
                map.put("username", username);
                map.put("token", token);
                map.put("icon", iconBase64);
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "iconUpLoad------>" + strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        String msg = json.getString("msg");
                        if (!isStateOK(state))
                        {
                            Debug.log(TAG, msg);
                            if (handler != null)
                            {
                                handler.obtainMessage(-1, msg).sendToTarget();
                            }
                        } else
                        {
                            if (handler != null)
                            {
                                handler.obtainMessage(0, msg).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        if (handler != null)
                        {
                            handler.obtainMessage(-3).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 上报游戏下载
     */
    public void onDownload(final int kf_gameid)
    {

        // Fire and forget: offline calls are dropped silently, and the reply is ignored, so a
        // report that fails is never retried or surfaced.
        if (AppContext.getInstance().isNetworkConnected())
        {
            cacheThreadPool.execute(new Runnable()
            {
                public void run()
                {
                    Map<String, String> map = new TreeMap<String, String>();
                    map.put("api", "download");
                    map.put("tgid", AppContext.tgid);
                    map.put("kf_gameid", kf_gameid + "");
                    GetData.post(map);
                }
            });
        }
    }

    /**
     * 绑定KF账户
     */
    public void bindKF(final Handler handler, final String username,
                       final String pwd, final int plat_id, final String kf_username, final String token)
    {
        // Delegates with in_DC fixed to "0".
        bindKF(handler,username,pwd,plat_id,kf_username,token,"0");
    }

    /**
     * Offline, nothing happens, not even NET_DISCONNECTED. Online, the handler later gets
     * NET_TIMEOUT, gameName.REQUEST_ERROR with text, BIND_SUCC with the server's msg, or
     * gameName.DATA_ERROR.
     */
    public void bindKF(final Handler handler, final String username,
                       final String pwd, final int plat_id, final String kf_username, final String token,final String in_DC)
    {

        if (AppContext.getInstance().isNetworkConnected())
        {
            cacheThreadPool.execute(new Runnable()
            {
                public void run()
                {
                    Map<String, String> map = new TreeMap<String, String>();
                    map.put("api", "boundKf");
                    map.put("tgid", AppContext.tgid);
                    map.put("in_DC",in_DC);
                    try
                    {
                        // Only username is URL-encoded. If that encode throws, the request goes
                        // out without a username.
                        map.put("username", URLEncoder.encode(username, "UTF-8"));
                    } catch (Exception e)
                    {
                    }
                    // The password is not sent as typed. The string from Common.MD5 is lower-cased
                    // with Locale.ENGLISH, so hex letters come out the same whatever the device
                    // locale.
                    map.put("password", Common.MD5(pwd).toLowerCase(Locale.ENGLISH));
                    map.put("plat_id", plat_id + "");
                    map.put("kf_username", kf_username);
                    map.put("token", token);
                    String strRequest = GetData.post(map);
                    Debug.log(TAG, "bindKF------>" + strRequest);
                    if (TextUtils.isEmpty(strRequest))
                    {
                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                        }
                    } else
                    {
                        try
                        {
                            JSONTokener jsonParser = new JSONTokener(strRequest);
                            JSONObject json = (JSONObject) jsonParser.nextValue();
                            String state = json.getString("state");
                            if (!isStateOK(state))
                            {
                                String errorMsg = json.getString("msg");
                                if (handler != null)
                                {
                                    handler.obtainMessage(Msg.gameName.REQUEST_ERROR, errorMsg).sendToTarget();
                                }
                            } else
                            {

                                if (handler != null)
                                {
                                    // The server's msg is read only when a handler exists, and it
                                    // is sent as the success text with BIND_SUCC.
                                    String succeedMsg = json.getString("msg");
                                    handler.obtainMessage(Msg.gameName.BIND_SUCC, succeedMsg).sendToTarget();
                                }
                            }
                        } catch (Exception e)
                        {

                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.gameName.DATA_ERROR).sendToTarget();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 解绑KF账户
     */
    public void unbindKF(final Handler handler, final String username, final int plat_id,
                         final String kf_username, final String kf_password, final String token)
    {


        // Like bindKF, an offline call is dropped without any message. Online, the handler gets
        // NET_TIMEOUT, gameName.REQUEST_ERROR with text, UNBIND_SUCC, or DATA_ERROR.
        if (AppContext.getInstance().isNetworkConnected())
        {
            cacheThreadPool.execute(new Runnable()
            {
                public void run()
                {
                    Map<String, String> map = new TreeMap<String, String>();
                    map.put("api", "unboundKf");
                    map.put("tgid", AppContext.tgid);
                    try
                    {
                        // username and kf_password share one try, so a failure while encoding
                        // username also leaves kf_password out of the map.
                        map.put("username", URLEncoder.encode(username, "UTF-8"));
                        map.put("kf_password", URLEncoder.encode(kf_password, "UTF-8"));
                    } catch (Exception e)
                    {
                    }
                    map.put("plat_id", plat_id + "");
                    map.put("kf_username", kf_username);
                    map.put("token", token);
                    String strRequest = GetData.post(map);
                    Debug.log(TAG, "bindKF------>" + strRequest);
                    if (TextUtils.isEmpty(strRequest))
                    {
                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                        }
                    } else
                    {
                        try
                        {
                            JSONTokener jsonParser = new JSONTokener(strRequest);
                            JSONObject json = (JSONObject) jsonParser.nextValue();
                            String state = json.getString("state");
                            if (!isStateOK(state))
                            {
                                String errorMsg = json.getString("msg");
                                if (handler != null)
                                {
                                    handler.obtainMessage(Msg.gameName.REQUEST_ERROR, errorMsg).sendToTarget();
                                }
                            } else
                            {

                                if (handler != null)
                                {

                                    // UNBIND_SUCC carries no object here. unbindKF2 differs only
                                    // by sending the caller's position with it.
                                    handler.obtainMessage(Msg.gameName.UNBIND_SUCC).sendToTarget();
                                }
                            }
                        } catch (Exception e)
                        {

                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.gameName.DATA_ERROR).sendToTarget();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 解绑KF账户
     */
    public void unbindKF2(final Handler handler, final String username, final int plat_id,
                          final String kf_username, final String kf_password, final String token,final int position)
    {


        // Identical to unbindKF in request and outcomes, apart from what UNBIND_SUCC carries.
        if (AppContext.getInstance().isNetworkConnected())
        {
            cacheThreadPool.execute(new Runnable()
            {
                public void run()
                {
                    Map<String, String> map = new TreeMap<String, String>();
                    map.put("api", "unboundKf");
                    map.put("tgid", AppContext.tgid);
                    try
                    {
                        map.put("username", URLEncoder.encode(username, "UTF-8"));
                        map.put("kf_password", URLEncoder.encode(kf_password, "UTF-8"));
                    } catch (Exception e)
                    {
                    }
                    map.put("plat_id", plat_id + "");
                    map.put("kf_username", kf_username);
                    map.put("token", token);
                    String strRequest = GetData.post(map);
                    Debug.log(TAG, "bindKF------>" + strRequest);
                    if (TextUtils.isEmpty(strRequest))
                    {
                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                        }
                    } else
                    {
                        try
                        {
                            JSONTokener jsonParser = new JSONTokener(strRequest);
                            JSONObject json = (JSONObject) jsonParser.nextValue();
                            String state = json.getString("state");
                            if (!isStateOK(state))
                            {
                                String errorMsg = json.getString("msg");
                                if (handler != null)
                                {
                                    handler.obtainMessage(Msg.gameName.REQUEST_ERROR, errorMsg).sendToTarget();
                                }
                            } else
                            {

                                if (handler != null)
                                {

                                    // position is boxed to an Integer as the message object and
                                    // handed back unchanged, so the receiver knows which of its
                                    // items the reply belongs to.
                                    handler.obtainMessage(Msg.gameName.UNBIND_SUCC,position).sendToTarget();
                                }
                            }
                        } catch (Exception e)
                        {

                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.gameName.DATA_ERROR).sendToTarget();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 卡密转换为金币
     */
    public void coinCardRecharge(final Handler handler, final String getter, final String kf_tbk_code,
                                 final String kf_tbk_pwd)
    {


        // Offline calls are dropped without a message. Online, the handler gets NET_TIMEOUT,
        // RECHARGE_ERROR with or without text, or RECHARGE_OK with a Float.
        if (AppContext.getInstance().isNetworkConnected())
        {
            cacheThreadPool.execute(new Runnable()
            {
                public void run()
                {
                    // The current user is read inside the task, so it is whatever AppContext holds
                    // when the thread runs, not the user from call time.
                    CurrentUser currentUser = AppContext.getInstance()
                            .getCurrentUser();
                    Map<String, String> map = new TreeMap<String, String>();
                    map.put("api", "tbkToGold");
                    map.put("tgid", AppContext.tgid);
                    try
                    {
                        // All four fields are encoded in one try. A failure at any put leaves that
                        // field and every field after it out of the map.
                        map.put("kf_username", URLEncoder.encode(currentUser.getUsername(), "UTF-8"));
                        map.put("getter", URLEncoder.encode(getter, "UTF-8"));
                        map.put("kf_tbk_code", URLEncoder.encode(kf_tbk_code, "UTF-8"));
                        map.put("kf_tbk_pwd", URLEncoder.encode(kf_tbk_pwd, "UTF-8"));
                    } catch (Exception e)
                    {
                    }
                    map.put("token", currentUser.getToken());
                    String strRequest = GetData.post(map);
                    Debug.log(TAG, "coinCharge------>" + strRequest);
                    if (TextUtils.isEmpty(strRequest))
                    {
                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                        }
                    } else
                    {
                        try
                        {
                            JSONTokener jsonParser = new JSONTokener(strRequest);
                            JSONObject json = (JSONObject) jsonParser.nextValue();
                            String state = json.getString("state");
                            if (!isStateOK(state))
                            {
                                String errorMsg = json.getString("msg");
                                if (handler != null)
                                {
                                    handler.obtainMessage(Msg.recharge.RECHARGE_ERROR, errorMsg).sendToTarget();
                                }
                            } else
                            {

                                if (handler != null)
                                {
                                    // data must be an integer. It is widened to float and boxed as
                                    // a Float, so 100 arrives as 100.0f; a parse failure reuses
                                    // RECHARGE_ERROR without text.
                                    float coin = json.getInt("data");
                                    handler.obtainMessage(Msg.recharge.RECHARGE_OK, coin).sendToTarget();
                                }
                            }
                        } catch (Exception e)
                        {

                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.recharge.RECHARGE_ERROR).sendToTarget();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 激活码转绑定金币
     */
    public void changeCode2BindCoin(final Handler handler, final String username, final String active_code,
                                    final String token)
    {
        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // ACTIVE_ERROR with or without text, or ACTIVE_OK with an ActiveResponse.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "jhmToGold");
                map.put("tgid", AppContext.tgid);
                // The code is posted exactly as given, without URL encoding.
                map.put("code", active_code);
                map.put("username", username);
                map.put("token", token);
                String strRequest = GetData.post(map);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.active2Bind.ACTIVE_ERROR, errorMsg).sendToTarget();
                            }
                        } else
                        {

                            if (handler != null)
                            {
                                // data must carry unit, amount, gold and bound_gold.
                                // ActiveResponse bundles the four values, and a missing one sends
                                // ACTIVE_ERROR with a null object.
                                JSONObject jsonData = json.getJSONObject("data");
                                String unit = jsonData.getString("unit");
                                int amount = jsonData.getInt("amount");
                                double coin = jsonData.getDouble("gold");
                                double bindcoin = jsonData.getDouble("bound_gold");
                                ActiveResponse response = new ActiveResponse(unit, amount, coin, bindcoin);
                                handler.obtainMessage(Msg.active2Bind.ACTIVE_OK, response).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {

                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.active2Bind.ACTIVE_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 忘记密码
     */
    public void modifyPwds(final Handler handler, final String code,
                           final String username, final String pwd)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // modifyPwd.REQUEST_ERROR with text, REQUEST_MODF_OK with no object, or DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "modifyPwd");
                map.put("code", code);
                map.put("username", username);
                try
                {

                    // The single new password is sent twice, as newpwd and renewpwd, both UTF-8
                    // encoded, so the two values always match.
                    map.put("newpwd", URLEncoder.encode(pwd, "UTF-8"));
                    map.put("renewpwd", URLEncoder.encode(pwd, "UTF-8"));
                } catch (Exception e)
                {
                }
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getUserMsg------>" + strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {

                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.modifyPwd.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            if (handler != null)
                            {
                                // Unlike modifyPwd, success here carries no text, so receivers
                                // shared by both calls must allow a null object.
                                handler.obtainMessage(Msg.modifyPwd.REQUEST_MODF_OK).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.modifyPwd.DATA_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });

    }

    /**
     * 设置安全信息
     */
    public void setProblem(final Handler handler, final String username, final String token,
                           final int problem1, final int problem2, final int problem3, final String answer1,
                           final String answer2, final String answer3)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // COMMIT_ERROR with text, COMMIT_OK, or COMMIT_ERROR without text when the reply cannot be
        // parsed.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "add_mibao");
                // The three question ids go out as decimal strings r1, r2 and r3. The answers are
                // UTF-8 encoded, and a failure on one answer drops it and the answers after it.
                map.put("r1", "" + problem1);
                map.put("r2", "" + problem2);
                map.put("r3", "" + problem3);
                map.put("username", username);
                map.put("token", token);
                try
                {
                    map.put("answer1", URLEncoder.encode(answer1, "UTF-8"));
                    map.put("answer2", URLEncoder.encode(answer2, "UTF-8"));
                    map.put("answer3", URLEncoder.encode(answer3, "UTF-8"));
                } catch (Exception e)
                {
                }
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "setProblem------>" + strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {

                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.question.COMMIT_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.question.COMMIT_OK).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.question.COMMIT_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });

    }

    /**
     * 验证密保问题
     */
    public void checkProblem(final Handler handler, final String username, final int problem1, final int problem2, final int problem3,
                             final String answer1, final String answer2, final String answer3)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // COMMIT_ERROR with text, COMMIT_OK, or the bare -3 when the reply cannot be parsed.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                // The same fields as setProblem except that no token is sent; the username alone
                // names the account.
                map.put("api", "check_mibao");
                map.put("r1", "" + problem1);
                map.put("r2", "" + problem2);
                map.put("r3", "" + problem3);
                map.put("username", username);
                try
                {
                    map.put("answer1", URLEncoder.encode(answer1, "UTF-8"));
                    map.put("answer2", URLEncoder.encode(answer2, "UTF-8"));
                    map.put("answer3", URLEncoder.encode(answer3, "UTF-8"));
                } catch (Exception e)
                {
                }
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "checkProblem------>" + strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.question.COMMIT_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.question.COMMIT_OK).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if (handler != null)
                        {
                            handler.obtainMessage(-3).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 修改安全信息
     */
    public void setSafeInfo(final Handler handler, final String idcard, final String email, final String name)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // setSafeInfo.REQUEST_ERROR with text, REQUEST_MODF_OK, or DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        // The user is captured on the calling thread, and the task posts this object's token and
        // username.
        final CurrentUser user = AppContext.getInstance().getCurrentUser();
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "add_account_info");
                map.put("tgid", AppContext.tgid);
                map.put("token", user.getToken());
                map.put("username", user.getUsername());
                try
                {
                    // idcard, realname and email are encoded in that order inside one try. A
                    // failure on idcard therefore leaves all three out of the map.
                    map.put("idcard", URLEncoder.encode(idcard, "UTF-8"));
                    map.put("realname", URLEncoder.encode(name, "UTF-8"));
                    map.put("email", URLEncoder.encode(email, "UTF-8"));
                } catch (Exception e)
                {
                }
                String strRequest = GetData.post(map);
                Debug.log(TAG, "setSafeInfoMsg------>" + strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {

                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.setSafeInfo.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.setSafeInfo.REQUEST_MODF_OK).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.setSafeInfo.DATA_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });

    }

    /**
     * 按密保修改密码
     */
    public void modifyPwdbyPro(final Handler handler, final String username, final int r1, final int r2,
                               final int r3, final String a1, final String a2, final String a3, final String pwd)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // COMMIT_ERROR or COMMIT_OK each with the server's msg, or -3 on a parse failure.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                // The security answers and the new password go out in a single request, with the
                // three question ids as decimal strings.
                map.put("api", "get_pwd_by_mibao");
                map.put("r1", "" + r1);
                map.put("r2", "" + r2);
                map.put("r3", "" + r3);
                map.put("username", username);
                try
                {

                    map.put("newpwd", URLEncoder.encode(pwd, "UTF-8"));
                    map.put("answer1", URLEncoder.encode(a1, "UTF-8"));
                    map.put("answer2", URLEncoder.encode(a2, "UTF-8"));
                    map.put("answer3", URLEncoder.encode(a3, "UTF-8"));
                } catch (Exception e)
                {
                }
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "modifyPwdbycheckProblem------>" + strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {

                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        // msg is read before state is tested, so both outcomes require it, and it
                        // is also sent with COMMIT_OK.
                        String errorMsg = json.getString("msg");
                        if (!isStateOK(state))
                        {
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.question.COMMIT_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.question.COMMIT_OK, errorMsg).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        if (handler != null)
                        {
                            handler.obtainMessage(-3).sendToTarget();
                        }
                    }
                }
            }
        });

    }

    /**
     * 根据游戏名称获取淘宝商品链接
     */
    public void getTaobaoLinkByGameName(final Handler handler, final String selectName)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // GET_LINK_ERROR with or without text, or GET_LINK_OK with a link string.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "get_tb_url");
                map.put("tgid", AppContext.tgid);
                try
                {
                    // selectName is encoded in UTF-8. If that throws, the request goes out without
                    // gamename.
                    map.put("gamename", URLEncoder.encode(selectName, "UTF-8"));
                } catch (Exception e)
                {
                }

                String strRequest = GetData.post(map);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.getTbLink.GET_LINK_ERROR, errorMsg).sendToTarget();
                            }
                        } else
                        {

                            if (handler != null)
                            {
                                // data is parsed only when a handler exists. It must carry tb_url
                                // and an integer gameid; if either is missing, the catch sends
                                // GET_LINK_ERROR with no text. Only tb_url is sent on.
                                JSONObject jsonData = json.getJSONObject("data");
                                String tb_url = jsonData.getString("tb_url");
                                int gameid = jsonData.getInt("gameid");
                                handler.obtainMessage(Msg.getTbLink.GET_LINK_OK, tb_url).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {

                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.getTbLink.GET_LINK_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });

    }

    /**
     * Fetches name and link pairs for the hot gift list, filtered by clientType. Offline, the
     * handler gets NET_DISCONNECTED; online, it gets NET_TIMEOUT, hotGameGiftList.REQUEST_ERROR,
     * REQUEST_ALL_GAME with a list of GameGift, or DATA_ERROR.
     */
    public void getHotGameGiftList(final Handler handler, final int clientType)
    {
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "get_hot_gift");

                map.put("tgid", AppContext.tgid);
                // clientType goes out in decimal as client_type.
                map.put("client_type", clientType + "");
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getGameList------>" + strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.hotGameGiftList.REQUEST_ERROR, errorMsg).sendToTarget();
                            }
                        } else
                        {
                            List<GameGift> games = new ArrayList<GameGift>();
                            if (!json.isNull("data"))
                            {
                                JSONArray jsonArray = json.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonGame = jsonArray.getJSONObject(i);
                                    String name = jsonGame
                                            .getString("plat_gamename");
                                    String tb_url = jsonGame
                                            .getString("tb_url");

                                    // Each entry needs plat_gamename and tb_url; nothing else in
                                    // the entry is read.
                                    GameGift gameGift = new GameGift(name, tb_url);
                                    games.add(gameGift);


                                }
                            }

                            handler.obtainMessage(Msg.hotGameGiftList.REQUEST_ALL_GAME, games).sendToTarget();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        handler.obtainMessage(Msg.hotGameGiftList.DATA_ERROR).sendToTarget();
                    }
                }
            }
        });
    }

    // requestCash

    public void requestCash(final String orderId, final String amount, Handler handler)
    {
        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // cash.REQUEST_ERROR with text, REQUEST_OK with the data string, or DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        // For a guest, username and token stay null and go into the map as null values. A TreeMap
        // accepts null values, so what is posted for them depends on GetData.post.
        String userName = null;
        String token = null;
        if (AppContext.getInstance().isLogined())
        {
            CurrentUser user = AppContext.getInstance().getCurrentUser();
            token = user.getToken();
            userName = user.getUsername();
        }
        final String finalUserName = userName;
        final String finalToken = token;
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "get_cash");
                map.put("tgid", AppContext.tgid);
                map.put("username", finalUserName);
                map.put("token", finalToken);
                map.put("orderid", orderId);
                // amount is a string from the caller and is posted unchanged, as is orderId.
                map.put("amount", amount);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getCash------>" + strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.cash.REQUEST_ERROR, errorMsg).sendToTarget();
                            }
                        } else
                        {
                            // data is read with getString, so a numeric data arrives in its text
                            // form, for example 10 as "10".
                            String data = json.getString("data");
                            handler.obtainMessage(Msg.cash.REQUEST_OK, data).sendToTarget();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        handler.obtainMessage(Msg.cash.DATA_ERROR).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Reads the account and name stored for the logged-in user and returns them as one AlipayBean
     * under alipay.REQUEST_OK. Offline calls get NET_DISCONNECTED, and failures send NET_TIMEOUT,
     * REQUEST_ERROR with text, or DATA_ERROR.
     */
    public void requestAlipayInfo(final Handler handler)
    {
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        String userName = null;
        String token = null;
        if (AppContext.getInstance().isLogined())
        {
            CurrentUser user = AppContext.getInstance().getCurrentUser();
            token = user.getToken();
            userName = user.getUsername();
        }
        final String finalUserName = userName;
        final String finalToken = token;
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "get_alipay_info");
                map.put("tgid", AppContext.tgid);
                map.put("username", finalUserName);
                map.put("token", finalToken);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getAlipayInfo------>" + strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.alipay.REQUEST_ERROR, errorMsg).sendToTarget();
                            }
                        } else
                        {
                            JSONObject jsonData = json.getJSONObject("data");
                            // Both fields are required; if either is missing, DATA_ERROR is sent
                            // with no object.
                            String account = jsonData.getString("alipay_account");
                            String name = jsonData.getString("alipay_name");
                            AlipayBean alipayBean = new AlipayBean(account, name);
                            handler.obtainMessage(Msg.alipay.REQUEST_OK, alipayBean).sendToTarget();

                        }
                    } catch (Exception e)
                    {

                        e.printStackTrace();
                        handler.obtainMessage(Msg.alipay.DATA_ERROR).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Requests get_code_by_token for the logged-in user and returns the data string under the same
     * alipay codes as requestAlipayInfo. A handler serving both calls must therefore remember
     * which one it made.
     */
    public void ali_yzm(final Handler handler)
    {
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        String userName = null;
        String token = null;
        if (AppContext.getInstance().isLogined())
        {
            CurrentUser user = AppContext.getInstance().getCurrentUser();
            token = user.getToken();
            userName = user.getUsername();
        }
        final String finalUserName = userName;
        final String finalToken = token;
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "get_code_by_token");
                map.put("tgid", AppContext.tgid);
                map.put("username", finalUserName);
                map.put("token", finalToken);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getAlipayInfo------>" + strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.alipay.REQUEST_ERROR, errorMsg).sendToTarget();
                            }
                        } else
                        {
                            // data is taken as a string, whatever its JSON type.
                            String num = json.getString("data");

                            handler.obtainMessage(Msg.alipay.REQUEST_OK, num).sendToTarget();

                        }
                    } catch (Exception e)
                    {

                        e.printStackTrace();
                        handler.obtainMessage(Msg.alipay.DATA_ERROR).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Posts the account, the name and yzm for the logged-in user. Results use bare codes: 997 with
     * the text on refusal, 996 with the text on success, and 999 when the reply cannot be parsed.
     */
    public void ali_setinfo(final String ali_account, final String ali_name, final String yzm, Handler handler)
    {
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        String userName = null;
        String token = null;
        if (AppContext.getInstance().isLogined())
        {
            CurrentUser user = AppContext.getInstance().getCurrentUser();
            token = user.getToken();
            userName = user.getUsername();
        }
        final String finalUserName = userName;
        final String finalToken = token;
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "add_user_alipay");
                map.put("tgid", AppContext.tgid);
                map.put("username", finalUserName);
                map.put("token", finalToken);
                // yzm is posted unencoded as code; only the account and the name are URL-encoded.
                map.put("code", yzm);
                try
                {
                    map.put("alipay_account", URLEncoder.encode(ali_account, "UTF-8"));
                    map.put("alipay_name", URLEncoder.encode(ali_name, "UTF-8"));
                } catch (Exception e)
                {
                }
                String strRequest = GetData.post(map);
                Debug.log(TAG, "setAlipayInfo------>" + strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        String errorMsg = json.getString("msg");
                        if (!isStateOK(state))
                        {
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(997, errorMsg).sendToTarget();
                            }
                        } else
                        {

                            handler.obtainMessage(996, errorMsg).sendToTarget();

                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        handler.obtainMessage(999).sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * 获取提现记录
     */
    public void getCashRecord(final String username, final String token, final Handler handler)
    {
        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT, the bare
        // code -1 with text, 2 with a list of Record, or -3 on a parse failure.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                // The reply entries use different keys from balanceList: amount, cash, add_time
                // and status, and each of them is required.
                map.put("api", "get_cash_record");
                map.put("username", username);
                map.put("token", token);
                map.put("tgid", AppContext.tgid);
                String strRequest = GetData.post(map);
                Debug.log(TAG, "getBalanceList------>(map)" + map);
                Debug.log(TAG, "getBalanceList------>" + strRequest);
                if (strRequest == null || "".equals(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(-1, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            List<Record> records = new ArrayList<Record>();
                            if (!json.isNull("data"))
                            {

                                JSONArray array = json.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++)
                                {
                                    Record record = new Record();
                                    JSONObject jsonRecord = array
                                            .getJSONObject(i);
                                    String change = jsonRecord
                                            .getString("amount");
                                    String balance = jsonRecord
                                            .getString("cash");
                                    long time = jsonRecord
                                            .getLong("add_time");
                                    int status = jsonRecord
                                            .getInt("status");

                                    // status 0 gets the first label and every other value gets the
                                    // second, so 1 and 2 both map to the second label.
                                    String type = (status == 0) ? "审核中" : "打款完成";
                                    record.setBalance(balance);
                                    // add_time is in seconds and is scaled to milliseconds in long
                                    // arithmetic.
                                    record.setTime(1000 * time);
                                    record.setChange(change);
                                    record.setType(type);
                                    records.add(record);
                                }
                            }

                            if (handler != null)
                            {

                                handler.obtainMessage(2, records)
                                        .sendToTarget();

                            }

                        }
                    } catch (Exception e1)
                    {
                        if (handler != null)
                        {
                            handler.obtainMessage(-3).sendToTarget();
                        }
                    }
                }
            }
        });

    }

    /**
     * 根据游戏名称获取下载链接
     */
    public void getDownloadLinkByGameName(final Handler handler,final int plat_gameid,final int plat_id, final String selectName)
    {

        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // url.REQUEST_ERROR with text, url.REQUEST_OK with a link, or url.DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "get_game_download_url");
                map.put("tgid", AppContext.tgid);
                // plat_gameid and plat_id go out in decimal, alongside the UTF-8 encoded game
                // name.
                map.put("plat_gameid", plat_gameid + "");
                map.put("plat_id",plat_id + "");
                try
                {
                    map.put("gamename", URLEncoder.encode(selectName, "UTF-8"));
                } catch (Exception e)
                {
                }

                String strRequest = GetData.post(map);
                Log.d("HttpUtils",strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONTokener jsonParser = new JSONTokener(strRequest);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.url.REQUEST_ERROR, errorMsg).sendToTarget();
                            }
                        } else
                        {

                            if (handler != null)
                            {
                                // Only data.download_url is sent on, as the REQUEST_OK object.
                                String tb_url = json.getJSONObject("data").getString("download_url");
                                handler.obtainMessage(Msg.url.REQUEST_OK, tb_url).sendToTarget();
                            }
                        }
                    } catch (Exception e)
                    {

                        if (handler != null)
                        {
                            handler.obtainMessage(Msg.url.DATA_ERROR).sendToTarget();
                        }
                    }
                }
            }
        });
    }

    /**
     * 获取特权游戏列表
     */
    public void getTequGameList(final Handler handler)
    {
        // Offline, the handler gets NET_DISCONNECTED. Online, it later gets NET_TIMEOUT,
        // tequ.REQUEST_ERROR with text, three list messages, or tequ.DATA_ERROR.
        if (!AppContext.getInstance().isNetworkConnected())
        {
            if (handler != null)
            {
                handler.obtainMessage(Msg.netWork.NET_DISCONNECTED).sendToTarget();
            }
            return;
        }
        cacheThreadPool.execute(new Runnable()
        {
            public void run()
            {
                Map<String, String> map = new TreeMap<String, String>();
                map.put("api", "getGamelist");
                map.put("tgid", AppContext.tgid);
                // in_DC and lb are both 1, and no page or is_special is sent, so the reply is
                // taken as one full list.
                map.put("in_DC", "1");
                map.put("lb", "1");
                String strRequest = GetData.post(map);
                Debug.log(TAG, "map--------->" + map);
                Debug.log(TAG, "getTequGameList------>" + strRequest);
                Log.e(TAG, "getTequGameList------>" + strRequest);
                Debug.showLog(strRequest);
                if (TextUtils.isEmpty(strRequest))
                {
                    if (handler != null)
                    {
                        handler.obtainMessage(Msg.netWork.NET_TIMEOUT).sendToTarget();
                    }
                } else
                {
                    try
                    {
                        JSONObject json = (JSONObject) new JSONTokener(
                                strRequest).nextValue();
                        String state = json.getString("state");
                        if (!isStateOK(state))
                        {
                            String errorMsg = json.getString("msg");
                            Debug.log(TAG, errorMsg);
                            if (handler != null)
                            {
                                handler.obtainMessage(Msg.tequ.REQUEST_ERROR, errorMsg)
                                        .sendToTarget();
                            }
                        } else
                        {
                            List<Game> games = new ArrayList<Game>();
                            // One pass fills three lists. allGames gets every entry, games gets
                            // those whose plat_id is not 3, and h5 gets an H5Game built for each
                            // entry whose plat_id is 3.
                            List<Game> allGames = new ArrayList<Game>();

                            List<H5Game> h5 = new ArrayList<H5Game>();
                            if (!json.isNull("data"))
                            {
                                JSONArray jsonArray = json.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    JSONObject jsonGame = jsonArray.getJSONObject(i);
                                    int gid = jsonGame.getInt("kf_gameid");
                                    int plat_id = jsonGame.getInt("plat_id");
                                    int in_DC = jsonGame.getInt("in_DC");
                                    String name = jsonGame
                                            .getString("plat_gamename");
                                    String icon = jsonGame
                                            .getString("plat_gameicon");
                                    String type = jsonGame.getString("name");
                                    String pkgName = jsonGame.getString("plat_packagename");
                                    String url = jsonGame.getString("downurl");
                                    int gift = jsonGame.getInt("cardcount");
                                    int score = jsonGame.getInt("kf_rmdIndex");
                                    String pageUrl = jsonGame.getString("pageurl");
                                    int version = jsonGame.getInt("plat_gamevcode");
                                    int is_first = jsonGame.getInt("is_first");
                                    int is_test = jsonGame.getInt("is_test");
                                    String md5 = "";
                                    if (!jsonGame.isNull("md5"))
                                    {
                                        md5 = jsonGame.getString("md5");
                                    }
                                    int percent = jsonGame.getInt("kf_rebateRate");
                                    Game game = new Game(gid, gid, pkgName, md5,
                                            name, type, icon, url, gift,
                                            score, percent);
                                    game.setPageUrl(pageUrl);
                                    game.setVersion(version);
                                    game.setIs_test(is_test);
                                    game.setIs_first(is_first);
                                    game.setIn_DC(in_DC);
                                    // plat_id is kept on the Game as well, so receivers of
                                    // allGames can still split it themselves.
                                    game.setPlate(plat_id);

                                    allGames.add(game);
                                    // For plat_id 3 the same JSON entry is read a second time into
                                    // an H5Game, which also needs plat_gameid, plat_gameshort and
                                    // client_type. If any of these is missing, the whole reply
                                    // fails as DATA_ERROR.
                                    if (plat_id == 3)
                                    {

                                        H5Game h5game = new H5Game();
                                            gid = jsonGame.getInt("kf_gameid");
                                            name = jsonGame
                                                    .getString("plat_gamename");
                                            icon = jsonGame
                                                    .getString("plat_gameicon");
                                            int pgid = jsonGame.getInt("plat_gameid");
                                            int pid = jsonGame.getInt("plat_id");
                                            type = jsonGame.getString("name");
                                            url = jsonGame.getString("downurl");
                                            gift = jsonGame.getInt("cardcount");
                                            score = jsonGame.getInt("kf_rmdIndex");
                                            pageUrl = jsonGame.getString("pageurl");
                                            String index = jsonGame.getString("plat_gameshort");
                                            version = jsonGame.getInt("plat_gamevcode");
                                            percent = jsonGame.getInt("kf_rebateRate");
                                            int client_type = jsonGame.getInt("client_type");
                                            is_first = jsonGame.getInt("is_first");
                                            is_test = jsonGame.getInt("is_test");
                                            h5game.setType(type);
                                            h5game.setUrl(url);
                                            h5game.setPageUrl(pageUrl);
                                            h5game.setVersion(version);
                                            h5game.setPercent(percent);
                                            h5game.setClient_type(client_type);
                                            h5game.setGid(gid);
                                            h5game.setPid(pid);
                                            h5game.setGiftCount(gift);
                                            h5game.setIcon(icon);
                                            h5game.setIndex(index);
                                            h5game.setIs_first(is_first);
                                            h5game.setIs_test(is_test);
                                            h5game.setScore(score);
                                            h5game.setPlate_game_id(pgid);
                                            h5game.setKfid(gid);
                                            h5game.setName(name);
                                            h5.add(h5game);

                                    } else
                                    {
                                        games.add(game);
                                    }
                                }
                            }
                            // All three messages go out in this order on every OK reply. When data
                            // was null, all three lists are empty.
                            handler.obtainMessage(Msg.tequ.REQUEST_ALL_GAME, games).sendToTarget();
                            handler.obtainMessage(Msg.tequ.REQUEST_H5_GAME, h5).sendToTarget();
                            handler.obtainMessage(Msg.tequ.REQUEST_ALL_GAMENAME, allGames).sendToTarget();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        handler.obtainMessage(Msg.tequ.DATA_ERROR).sendToTarget();
                    }
                }
            }
        });

    }

}
