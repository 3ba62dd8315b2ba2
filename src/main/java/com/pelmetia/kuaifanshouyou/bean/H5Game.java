/*
 * Game record for H5 entries, laid out like Game but without package name or md5, and with extra
 * pid, plate_game_id, is_first, is_test, client_type and index. The constructor and setData fill
 * the same nine fields, trimming icon and url; the remaining fields come only from their setters.
 * getGameUrl builds the play link from the gameUrl base plus plate_game_id, while getUrl and
 * getDownUrl both return the stored url with nothing added. toString lists every field for
 * logging.
 */
package com.pelmetia.kuaifanshouyou.bean;

import android.text.TextUtils;

/**
 * 游戏实体类
 */
public class H5Game {
    private int gid;
    private int pid;
    private int plate_game_id;
    private String name;
    private String type;
    private String icon;
    private String url;
    private int giftCount;
    private float score;
    private int state;
    private int percent;
    private int is_first;
    private int is_test;
    private int client_type;
    private String index;
    private String pageUrl;
    private boolean isRect;
    private int version;

    /**
     * Prints the gameUrl field itself, the base without plate_game_id, so the full play link never
     * appears as one value.
     */
    @Override
    public String toString() {
        return "H5Game{" +
                "gid=" + gid +
                ", kfid=" + kfid +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", icon='" + icon + '\'' +
                ", url='" + url + '\'' +
                ", giftCount=" + giftCount +
                ", score=" + score +
                ", state=" + state +
                ", percent=" + percent +
                ", pageUrl='" + pageUrl + '\'' +
                ", isRect=" + isRect +
                ", version=" + version +
                ", pid=" + pid +
                ", plate_game_id=" + plate_game_id +
                ", is_first=" + is_first +
                ", is_test=" + is_test +
                ", client_type=" + client_type +
                ", index='" + index + '\'' +
                ", gameUrl='" + gameUrl + '\'' +
                '}';
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getPlate_game_id() {
        return plate_game_id;
    }

    public void setPlate_game_id(int plate_game_id) {
        this.plate_game_id = plate_game_id;
    }
    public int getIs_first() {
        return is_first;
    }

    public void setIs_first(int is_first) {
        this.is_first = is_first;
    }
    public int getIs_test() {
        return is_test;
    }

    public void setIs_test(int is_test) {
        this.is_test = is_test;
    }


    public int getClient_type() {
        return client_type;
    }

    public void setClient_type(int client_type) {
        this.client_type = client_type;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
    /**
     * Declared after the methods above but, like any int field, is 0 until the constructor,
     * setData or setKfid sets it.
     */
    private int kfid;
    /**
     * Base that getGameUrl appends plate_game_id to; setGameUrl replaces only this base.
     */
    private String gameUrl="http://m.play.example/play/";


    public H5Game() {

    }

    /**
     * icon and url become "" when null or empty and are trimmed; pid, plate_game_id, index,
     * is_first, is_test and client_type keep their defaults.
     */
    public H5Game(int I_gid, int I_kfid, String S_name, String S_type,
                  String S_iconUrl, String downUrl, int I_giftCount, float f_score,
                  int i_percent) {
        gid = I_gid;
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
    /**
     * Returns the same field as getDownUrl; unlike Game.getUrl, no tgid parameter is appended.
     */
    public String getUrl(){
        return url;
    }
    public String getGameUrl() {
        return gameUrl+plate_game_id;
    }

    public void setGameUrl(String gameUrl) {
        this.gameUrl = gameUrl;
    }



    /**
     * Sets the same fields as the constructor, but only null, not the empty string, is turned into
     * "" for icon and url.
     */
    public void setData(int gid, int kfid, String name, String type,
                        String icon, String url, int giftCount, float f_score,
                        int i_percent) {
        this.gid = gid;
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


    public String getDownUrl() {
        return url;
    }

    /**
     * No null guard here, so a null argument throws a NullPointerException, while setIcon and
     * setPageUrl accept null.
     */
    public void setUrl(String downUrl) {
        url = downUrl.trim();
    }

    public int getState() {
        return state;
    }

    /**
     * Synchronized on this H5Game, so concurrent setState calls on one object run one at a time.
     */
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
