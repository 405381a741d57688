/*
 * Wraps one mutable int, guanzhuNum, which is set at construction and can be changed later through
 * its setter; the class keeps no other state.
 */
package com.talmero.booktime.readbook.event;

// 关注数量变化时通知
public class GuanzhuChangeEvent {
    private int guanzhuNum;

    public GuanzhuChangeEvent(int guanzhuNum) {
        this.guanzhuNum = guanzhuNum;
    }

    public int getGuanzhuNum() {
        return guanzhuNum;
    }

    public void setGuanzhuNum(int guanzhuNum) {
        this.guanzhuNum = guanzhuNum;
    }
}
