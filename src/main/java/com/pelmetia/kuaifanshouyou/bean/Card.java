/*
 * Holds one card's ids, names, code, icon, state text and gotTime, filled through setters and read
 * back through getters. Two display strings are built on demand through StrUtils and string
 * resources: a title from gameName and cardName, and a deadline line from gotTime. The from field
 * alone decides isFromMarket.
 */
package com.pelmetia.kuaifanshouyou.bean;

import android.text.TextUtils;

import com.pelmetia.kuaifanshouyou.R;
import com.pelmetia.kuaifanshouyou.utils.StrUtils;

public class Card {
    private int cardId;
    private int gameId;
    private String gameName;
    private String cardCode;
    private String cardName;
    private String cardIcon;
    private String cardState;
    private long gotTime;
    // 可以使用,已使用,已经过期
    public static final int STATE_USEABLE = 0;
    public static final int STATE_USED = 1;
    public static final int STATE_OUT_OF_DATE = 2;
    /**
     * Starts as an empty string, so a card counts as not from the market until setFrom gives it
     * text.
     */
    private String from = "";

    public long getGotTime() {
        return gotTime;
    }

    public void setGotTime(long gotTime) {
        this.gotTime = gotTime;
    }

    public String getCardIcon() {
        return cardIcon;
    }

    public void setCardIcon(String cardIcon) {
        this.cardIcon = cardIcon;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getCardCode() {
        return cardCode;
    }

    public String getCardState() {
        return cardState;
    }

    public void setCardState(String cardState) {
        this.cardState = cardState;
    }


    public void setCardId(int cardId) {
        this.cardId = cardId;
    }

    public int getCardId() {
        return cardId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getCardTitle() {
        return StrUtils.getStringFormResource(R.string.syz_card_title,
                gameName, cardName);
    }

    /**
     * Formats gotTime with the syz_time_format pattern first, then places that text into the
     * syz_deadline resource, so the stored gotTime is what is shown as the deadline.
     */
    public String getTimeStr() {
        String str = StrUtils.getLocalTimeStr(gotTime,
                R.string.syz_time_format);
        return StrUtils.getStringFormResource(R.string.syz_deadline, str);
    }


    /**
     * TextUtils.isEmpty is true for both null and "", so either value makes this false.
     */
    public boolean isFromMarket() {
        return !TextUtils.isEmpty(from);
    }
}
