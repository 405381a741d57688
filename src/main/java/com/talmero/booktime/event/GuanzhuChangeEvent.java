/*
 * Event object carrying a single count, guanzhuNum, given to its constructor and changeable
 * through its setter.
 */
package com.talmero.booktime.event;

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
