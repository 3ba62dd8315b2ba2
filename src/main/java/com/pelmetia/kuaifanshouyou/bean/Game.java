/*
 * Game record for the download list: identity and package data, display fields, a download URL and
 * a download state taken from the STATE_* codes. The constructor and setData fill the same eleven
 * fields and trim pkgName, icon and url; the constructor turns a null or empty icon and url into
 * "", setData only a null one. getUrl builds the download link by appending a tgid parameter,
 * while getDownUrl returns the stored url untouched. in_DC switches getUrl between a fixed tgid
 * and AppContext.tgid.
 */
package com.pelmetia.kuaifanshouyou.bean;

import android.text.TextUtils;

import com.pelmetia.kuaifanshouyou.app.AppContext;

public class Game {
    private int gid;
    private String pkgName;
    private String md5;
    private String name;
    private String type;
    private String icon;
    private String url;
    private int giftCount;
    private float score;
    private int state;
    private int percent;
    /**
     * Public as well as settable; only the value 1 selects getUrl's fixed-tgid branch, and any
     * other value uses AppContext.tgid.
     */
    public int in_DC = 0;

    private int kfid;
    private String pageUrl;
    private boolean isRect;
    private int version;
    private int plate = 0;

    public int getPlate() {
        return plate;
    }

    public void setPlate(int plate) {
        this.plate = plate;
    }


    private int is_test;
    private int is_first;

    public int getIs_test() {
        return is_test;
    }

    public void setIs_test(int is_test) {
        this.is_test = is_test;
    }

    public int getIs_first() {
        return is_first;
    }

    public void setIs_first(int is_first) {
        this.is_first = is_first;
    }

    /**
     * The state codes are not in lifecycle order (pause is 3, installed 5, partial 99, error -1),
     * so compare state with the constants for equality rather than by size.
     */
    public static final int STATE_WAITE = 1;
    public static final int STATE_DOWNLOAD_ING = 2;
    public static final int STATE_DOWNLOAD_END = 4;

    public static final int STATE_PAUSE = 3;
    public static final int STATE_NEED_UPDATE = 6;
    public static final int STATE_ERROR = -1;
    public static final int STATE_NODOWN = 0; // 未下载
    public static final int STATE_PART = 99; // 未下载完成
    public static final int STATE_INSTALLED = 5; // 已安装
    public static final int STATE_STOP = 7;

    public Game() {

    }

    /**
     * pkgName is trimmed with no null guard, so a null package name throws a NullPointerException;
     * md5, name and type are stored as given.
     */
    public Game(int I_gid, int I_kfid, String S_pkgName, String S_md5,
                String S_name, String S_type, String S_iconUrl, String downUrl,
                int I_giftCount, float f_score, int i_percent) {
        gid = I_gid;
        pkgName = S_pkgName.trim();
        md5 = S_md5;
        name = S_name;
        type = S_type;
        icon = (TextUtils.isEmpty(S_iconUrl) ? "" : S_iconUrl)
                .trim();
        url = (TextUtils.isEmpty(downUrl) ? "" : downUrl).trim();
        giftCount = I_giftCount;
        score = f_score;
        kfid = I_kfid;
        percent = i_percent;
    }

    public void setData(int gid, int kfid, String pkgName, String md5,
                        String name, String type, String icon, String url,
                        int giftCount, float f_score, int i_percent) {
        this.gid = gid;
        this.pkgName = pkgName.trim();
        this.md5 = md5;
        this.name = name;
        this.type = type;
        this.icon = (icon == null ? "" : icon).trim();
        this.url = (url == null ? "" : url).trim();
        this.giftCount = giftCount;
        this.score = f_score;
        this.kfid = kfid;
        percent = i_percent;
    }

    public int getGid() {
        return gid;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    public String getPkgName() {
        return pkgName;
    }

    /**
     * Unlike the constructor and setData, a null here becomes "" before trimming.
     */
    public void setPkgName(String pkgName) {
        this.pkgName = (pkgName == null ? "" : pkgName)
                .trim();
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String iconUrl) {
        icon = (iconUrl == null ? "" : iconUrl)
                .trim();
    }

    public void setIn_DC(int in_DC) {
        this.in_DC = in_DC;
    }

    public int getIn_DC() {
        return in_DC;
    }

    public String getUrl() {
        if (in_DC == 1)
            return url + "&tgid=7776";
        else
            return TextUtils.isEmpty(url) ? "http://www.download.example/down.html?gameid="
                    + gid + "&tgid=" + AppContext.tgid
                    : url + "&tgid=" + AppContext.tgid;
    }

    private String changeTgid() {
        String tgid = AppContext.tgid;
        if (tgid.contains("777")) {
            tgid = tgid.replace("777", "7776");
        }
        return tgid;
    }

    /**
     * Returns the url exactly as stored with no tgid appended; after the no-argument constructor
     * it stays null until a setter runs.
     */
    public String getDownUrl() {
        return url;
    }

    /**
     * No null guard, so a null argument throws a NullPointerException, unlike setIcon and
     * setPageUrl.
     */
    public void setUrl(String downUrl) {
        url = downUrl.trim();
    }

    public int getState() {
        return state;
    }

    public synchronized void setState(int state) {
        this.state = state;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getKfid() {
        return kfid;
    }

    public void setKfid(int kfid) {
        this.kfid = kfid;
    }

    public int getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(int giftCount) {
        this.giftCount = giftCount;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = (pageUrl == null ? "" : pageUrl)
                .trim();
    }

    public boolean isRect() {
        return isRect;
    }

    public void setRect(boolean isRect) {
        this.isRect = isRect;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
