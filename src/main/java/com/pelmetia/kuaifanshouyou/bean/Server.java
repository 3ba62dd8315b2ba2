/*
 * Holds one game-server entry and derives a few display and link values from it. The constructor
 * and the url, pkgName, icon and pageUrl setters turn null into "" and trim, so those fields read
 * back non-null once set that way. getUrl builds a download link from url or gameid plus
 * AppContext.tgid at call time, while getDownUrl returns the stored url untouched.
 */
package com.pelmetia.kuaifanshouyou.bean;

import android.text.TextUtils;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.app.AppContext;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;

public class Server {
    private int version;

    public void setServer(int id) {
        this.id = id;
    }

    private int id;
    private int state;
    private long time;//升级时间 或 开服时间
    private int gameid;
    private String name;
    private String icon;
    private String pkgName;
    private float score;
    private String url;
    private String pageUrl;

    /**
     * 类型升级，开服类型
     */
    private String type;
    /**
     * 0：不需要下载卡券 1： 需要下载卡券
     */
    private int card;

    /**
     * url and pkgName get the same null-to-empty-and-trim step as their setters, but icon is kept
     * as given; state, version and pageUrl are not set here, so they stay 0, 0 and null.
     */
    public Server(int id, int gameid, String icon, String name, long time, String type, String url, String pkgName, int card, float score) {
        this.id = id;
        this.gameid = gameid;
        this.icon = icon;
        this.name = name;
        this.time = time;
        this.type = type;
        this.url = (url == null ? "" : url).trim();
        this.pkgName = (pkgName == null ? "" : pkgName).trim();
        this.card = card;
        this.score = score;
    }

    public int getServer() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = (icon == null ? "" : icon).trim();
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = (pkgName == null ? "" : pkgName).trim();
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCard() {
        return card;
    }

    public void setCard(int card) {
        this.card = card;
    }

    /**
     * A null or empty url falls back to a fixed download page keyed by gameid, so gameid 42 gives
     * that page with gameid=42 and tgid; otherwise tgid is joined with '&', so a stored a?x=1
     * becomes a?x=1&tgid=..., which assumes the url already has a query. AppContext.tgid is read
     * on every call.
     */
    public String getUrl() {
        return TextUtils.isEmpty(url) ?
                "http://www.07073sy.com/down.html?gameid=" + gameid + "&tgid=" + AppContext.tgid
                : url + "&tgid=" + AppContext.tgid;
    }

    public void setUrl(final String url) {
        this.url = (url == null ? "" : url).trim();
    }

    /**
     * Passes time and the resource id to StrUtils, so the output pattern comes from that string
     * resource.
     */
    public String getTimeStr() {
        return StrUtils.getLocalTimeStr(time, R.string.syz_serverTime_format);
    }

    public int getGameid() {
        return gameid;
    }

    public void setGameid(int gameid) {
        this.gameid = gameid;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }


    /**
     * 闹钟id：游戏id与开服id组合而成
     *
     * @return
     */
    public int getAlarmId() {
        // The server number takes the last four digits: gameid 12 and id 345 give 120345, and
        // game 1 server 23 (10023) no longer meets game 12 server 3 (120003). Each pair with an id
        // under 10000 and a gameid under 214748 has an id of its own.
        return gameid * 10000 + id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setVersion(final int version) {
        this.version = version;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing value is stored as ""; pageUrl
     * stays null only while this setter has never run.
     */
    public void setPageUrl(String pageUrl) {
        this.pageUrl = (TextUtils.isEmpty(pageUrl) ? "" : pageUrl).trim();
    }

    /**
     * Unlike getUrl, this adds no fallback and no tgid, giving "" rather than null when no url was
     * given.
     */
    public String getDownUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

}
