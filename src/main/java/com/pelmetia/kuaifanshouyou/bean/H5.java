/*
 * Holds one game entry whose every field (ids, counts, flags, times and rates alike) is kept as a
 * String exactly as given. Each field has a getter and a setter that pass the value through with
 * no trimming, null check or parsing, unlike several setters of Game. No field has a default, so
 * anything never set reads back as null. Field declarations are scattered among the methods, which
 * has no effect on the class.
 */
package com.pelmetia.kuaifanshouyou.bean;

public class H5 {
    private String manual_gift;
    /**
     * The is_ fields, like this one, are plain text here, so callers compare strings and must
     * handle null for a value that was never set.
     */
    private String is_off;
    private String name;
    /**
     * Id fields such as kf_gameid, plat_id and plat_gameid are text; turning one into a number
     * with Integer.parseInt throws NumberFormatException on null, empty or non-digit values.
     */
    private String kf_gameid;
    private String plat_id;
    /**
     * kf_sort and kf_rmdIndex are strings too, so ordering on them directly compares text, where
     * "10" comes before "9".
     */
    private String kf_sort;
    private String plat_gameid;
    private String plat_gamename;

    private String plat_gameicon;
    /**
     * downurl, tb_url and pageurl are separate fields; setting one leaves the others untouched,
     * and nothing here trims them.
     */
    private String downurl;
    private String is_red;
    private String is_special;
    private String plat_gameshort;
    private String c_gamename;
    /**
     * The rate stays text, so any arithmetic needs parsing first, and a null or malformed value
     * fails there rather than here.
     */
    private String kf_rebateRate;
    private String plat_packagename;
    private String plat_game_ios_code;
    private String kf_genre_id;
    /**
     * The time is kept as received; nothing here parses or formats it.
     */
    private String kf_add_time;
    private String tb_url;
    private String is_test;
    private String is_first;
    private String pageurl;
    /**
     * Kept as a String here, while H5Game stores client_type as an int, so copying between the two
     * needs a conversion.
     */
    private String client_type;
    /**
     * Stored as text like plat_game_ios_code; any numeric comparison must parse it first.
     */
    private String plat_gamevcode;
    private String kf_isRecommend;
    private String kf_rmdIndex;
    public String getKf_rmdIndex() {
        return kf_rmdIndex;
    }

    public void setKf_rmdIndex(String kf_rmdIndex) {
        this.kf_rmdIndex = kf_rmdIndex;
    }
    public String getPlat_gamevcode() {
        return plat_gamevcode;
    }

    public void setPlat_gamevcode(String plat_gamevcode) {
        this.plat_gamevcode = plat_gamevcode;
    }
    public String getKf_isRecommend() {
        return kf_isRecommend;
    }

    public void setKf_isRecommend(String kf_isRecommend) {
        this.kf_isRecommend = kf_isRecommend;
    }

    public String getClient_type() {
        return client_type;
    }

    public void setClient_type(String client_type) {
        this.client_type = client_type;
    }

    /**
     * Declared after several methods but behaves like the fields at the top; both of these are
     * text like the rest.
     */
    private String is_hot_gift;
    private String  is_app_verify;

    public String getIs_hot_gift() {
        return is_hot_gift;
    }

    public void setIs_hot_gift(String is_hot_gift) {
        this.is_hot_gift = is_hot_gift;
    }

    public String getIs_app_verify() {
        return is_app_verify;
    }

    public void setIs_app_verify(String is_app_verify) {
        this.is_app_verify = is_app_verify;
    }

    public String getIs_red() {
        return is_red;
    }

    public void setIs_red(String is_red) {
        this.is_red = is_red;
    }

    public String getIs_special() {
        return is_special;
    }

    public void setIs_special(String is_special) {
        this.is_special = is_special;
    }



    public String getDownurl() {
        return downurl;
    }

    public void setDownurl(String downurl) {
        this.downurl = downurl;
    }

    public String getPlat_gameicon() {
        return plat_gameicon;
    }

    public void setPlat_gameicon(String plat_gameicon) {
        this.plat_gameicon = plat_gameicon;
    }

    public String getKf_add_time() {
        return kf_add_time;
    }

    public void setKf_add_time(String kf_add_time) {
        this.kf_add_time = kf_add_time;
    }

    public String getTb_url() {
        return tb_url;
    }

    public void setTb_url(String tb_url) {
        this.tb_url = tb_url;
    }

    public String getIs_test() {
        return is_test;
    }

    public void setIs_test(String is_test) {
        this.is_test = is_test;
    }

    public String getPageurl() {
        return pageurl;
    }

    public void setPageurl(String pageurl) {
        this.pageurl = pageurl;
    }

    public String getPlat_gameid() {
        return plat_gameid;
    }

    public void setPlat_gameid(String plat_gameid) {
        this.plat_gameid = plat_gameid;
    }

    public String getKf_genre_id() {
        return kf_genre_id;
    }

    public void setKf_genre_id(String kf_genre_id) {
        this.kf_genre_id = kf_genre_id;
    }

    /**
     * The count is kept as text; Integer.parseInt on it throws NumberFormatException if it is null
     * or not digits.
     */
    private String  cardcount;

    public String getCardcount() {
        return cardcount;
    }

    public void setCardcount(String cardcount) {
        this.cardcount = cardcount;
    }

    public String getIs_first() {
        return is_first;
    }

    public void setIs_first(String is_first) {
        this.is_first = is_first;
    }

    public String getPlat_game_ios_code() {
        return plat_game_ios_code;
    }

    public void setPlat_game_ios_code(String plat_game_ios_code) {
        this.plat_game_ios_code = plat_game_ios_code;
    }

    public String getPlat_packagename() {
        return plat_packagename;
    }

    public void setPlat_packagename(String plat_packagename) {
        this.plat_packagename = plat_packagename;
    }
    public String getManual_gift() {
        return manual_gift;
    }

    public void setManual_gift(String manual_gift) {
        this.manual_gift = manual_gift;
    }

    public String getKf_rebateRate() {
        return kf_rebateRate;
    }

    public void setKf_rebateRate(String kf_rebateRate) {
        this.kf_rebateRate = kf_rebateRate;
    }
    public String getIs_off() {
        return is_off;
    }

    public void setIs_off(String is_off) {
        this.is_off = is_off;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlat_id() {
        return plat_id;
    }

    public void setPlat_id(String plat_id) {
        this.plat_id = plat_id;
    }

    public String getKf_sort() {
        return kf_sort;
    }

    public void setKf_sort(String kf_sort) {
        this.kf_sort = kf_sort;
    }

    public String getPlat_gameshort() {
        return plat_gameshort;
    }

    public void setPlat_gameshort(String plat_gameshort) {
        this.plat_gameshort = plat_gameshort;
    }

    public String getPlat_gamename() {
        return plat_gamename;
    }

    public void setPlat_gamename(String plat_gamename) {
        this.plat_gamename = plat_gamename;
    }

    public String getC_gamename() {
        return c_gamename;
    }

    public void setC_gamename(String c_gamename) {
        this.c_gamename = c_gamename;
    }

    public String getKf_gameid() {
        return kf_gameid;
    }

    public void setKf_gameid(String kf_gameid) {
        this.kf_gameid = kf_gameid;
    }
}
