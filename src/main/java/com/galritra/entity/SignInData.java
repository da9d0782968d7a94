/*
 * Plain holder for sign-in results: three integer counters and an array of sign-in timestamps kept
 * as strings.
 */
package com.galritra.entity;

public class SignInData {
    /**
     * total : 38
     * Num : 1
     * Score : 1
     * SignTime : ["2017/03/18 15:19:22"]
     */

    private int total;
    private int Num;
    private int Score;
    /**
     * The timestamps are strings in the sample's slash-separated format and are not parsed here.
     */
    private String[] SignTime;

    public void setTotal(int total) {
        this.total = total;
    }

    public void setNum(int Num) {
        this.Num = Num;
    }

    public void setScore(int Score) {
        this.Score = Score;
    }

    public void setSignTime(String[] SignTime) {
        this.SignTime = SignTime;
    }

    public int getTotal() {
        return total;
    }

    public int getNum() {
        return Num;
    }

    public int getScore() {
        return Score;
    }

    public String[] getSignTime() {
        return SignTime;
    }
}
