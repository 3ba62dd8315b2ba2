/*
 * Holds the logged-in user's state in three groups: identity (username, token, uid, url, tgid,
 * icon), wallet (coin, bindCoin, goldBean) and safety details, plus two lists of game roles. The
 * masked getters derive display text from the raw values without changing them. Safety fields
 * start as empty strings so those getters can run before any setter; username has no default, so
 * getUserNameStr needs it set first. Each role list starts empty, grows through its add method,
 * and is replaced whole by its setter.
 */
package com.pelmetia.kuaifanshouyou.bean;

import java.util.ArrayList;
import java.util.List;

public class CurrentUser {
    // 基本信息
    private String username;
    private String token;
    private int uid;
    private String url;
    private String tgid;
    private String icon;
    // 钱包信息
    private double coin = 0;
    private double bindCoin = 0.0D;
    //特权用户
    private int is_special;
    /**
     * Typed as ArrayList in its getter and setter, while roles below is typed as List.
     */
    private ArrayList<GameAcount> tequRoles = new ArrayList<>();
    private double goldBean = 0;// 金豆
    private List<GameAcount> roles = new ArrayList<>();
    // 安全信息
    private int safe_type = 0;
    /**
     * These empty-string defaults are what let the masked getters below run before any setter
     * without a null check.
     */
    private String idcard = "";
    private String realname = "";
    private String email = "";

    public int getIs_special() {
        return is_special;
    }

    public void setIs_special(int is_special) {
        this.is_special = is_special;
    }

    public ArrayList<GameAcount> getTequRoles() {
        return tequRoles;
    }

    public void setTequRoles(ArrayList<GameAcount> tequRoles) {
        this.tequRoles = tequRoles;
    }

    /**
     * Replaces the list rather than copying into it, so later addRoles calls append to whatever
     * list was passed here.
     */
    public void setRoles(List<GameAcount> roles) {
        this.roles = roles;
    }

    public double getGoldBean() {
        return goldBean;
    }

    public void setGoldBean(double goldBean) {
        this.goldBean = goldBean;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public double getCoin() {
        return coin;
    }

    public void setCoin(double coin) {
        this.coin = coin;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Keeps up to two characters of the local part: "wang@example.com" gives
     * "wa******@example.com". An address without "@" (none set yet) is returned as it is.
     */
    public String getEmailStr() {
        String[] strs = email.split("@", 2);
        if (strs.length < 2) {
            return email;
        }
        return strs[0].substring(0, Math.min(2, strs[0].length())) + "******@" + strs[1];
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIdcard() {
        return idcard;
    }

    /**
     * Keeps up to three characters; fifteen asterisks are appended whatever the length.
     * Example: "1234567" gives "123***************".
     */
    public String getIdcardStr() {
        return idcard.substring(0, Math.min(3, idcard.length())) + "***************";
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getRealname() {
        return realname;
    }

    /**
     * Two-character names get one asterisk and every other length gets two, then the last
     * character: "ab" gives "*b", "abc" gives "**c". An empty name (none set yet) gives "**".
     */
    public String getRealnameStr() {
        return ((realname.length() == 2) ? "*" : "**")
                + realname.substring(Math.max(0, realname.length() - 1), realname.length());
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public int getSafe_type() {
        return safe_type;
    }

    public void setSafe_type(int safe_type) {
        this.safe_type = safe_type;
    }

    public List<GameAcount> getRoles() {
        return roles;
    }

    public void addRoles(GameAcount role) {
        roles.add(role);
    }

    public void addTequRoles(GameAcount role) {
        tequRoles.add(role);
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Needs a username of at least 11 characters: characters 0 to 2 and 7 to 10 are kept, e.g.
     * "abcdefghijk" gives "abc****hijk". A shorter name throws StringIndexOutOfBoundsException,
     * and characters past the eleventh are dropped.
     */
    public String getUserNameStr() {
        return username.substring(0, 3) + "****"
                + username.substring(7, 11);
    }

    public String getUrl() {
        return url;
    }

    /**
     * trim has no null guard, so a null url throws a NullPointerException.
     */
    public void setUrl(String url) {
        this.url = url.trim();
    }

    public String getTgid() {
        return tgid;
    }

    public void setTgid(String tgid) {
        this.tgid = tgid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public double getBindCoin() {
        return bindCoin;
    }

    public void setBindCoin(double bindCoin) {
        this.bindCoin = bindCoin;
    }
}
