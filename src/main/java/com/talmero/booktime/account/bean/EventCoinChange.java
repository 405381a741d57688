/*
 * Holds three int amounts, a coin amount added plus a money amount and a cash amount spent, all
 * set together by the constructor and each readable and replaceable through its own getter and
 * setter.
 */
package com.talmero.booktime.account.bean;

public class EventCoinChange {
    private int addCoin;
    private int spendMoney;
    private int spendCash;
    public EventCoinChange(int addCoin,int spendMoney,int spendCash){
        this.addCoin=addCoin;
        this.spendMoney=spendMoney;
        this.spendCash=spendCash;
    }

    public int getAddCoin() {
        return addCoin;
    }

    public void setAddCoin(int addCoin) {
        this.addCoin = addCoin;
    }

    public int getSpendMoney() {
        return spendMoney;
    }

    public void setSpendMoney(int spendMoney) {
        this.spendMoney = spendMoney;
    }

    public int getSpendCash() {
        return spendCash;
    }

    public void setSpendCash(int spendCash) {
        this.spendCash = spendCash;
    }
}
