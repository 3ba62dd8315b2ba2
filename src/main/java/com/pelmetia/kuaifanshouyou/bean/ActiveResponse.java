/*
 * Carries one response's unit, amount, coin and bindcoin, all set together by the constructor; the
 * class has only getters, so a built instance never changes its values.
 */
package com.pelmetia.kuaifanshouyou.bean;

public class ActiveResponse {
    private double coin;
    private String unit;
    private double bindcoin;
    private int amount;


    public double getCoin() {
        return coin;
    }

    public double getBindcoin() {
        return bindcoin;
    }


    public int getAmount() {
        return amount;
    }

    public String getUnit() {
        return unit;
    }

    public ActiveResponse(String unit, int amount, double coin, double bindcoin) {
        this.unit = unit;
        this.amount = amount;
        this.coin = coin;
        this.bindcoin = bindcoin;
    }


}
