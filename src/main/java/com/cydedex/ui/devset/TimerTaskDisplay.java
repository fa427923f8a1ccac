package com.cydedex.ui.devset;

/**
 * What the schedule editor shows of a task pair: the name and time text of its first and second
 * task, and when it was last changed (epoch seconds).
 */
public class TimerTaskDisplay {

    private String firstName = "";
    private String firstTime = "";
    private String secondName = "";
    private String secondTime = "";
    private String updateTime = "";

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(String firstTime) {
        this.firstTime = firstTime;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public String getSecondTime() {
        return secondTime;
    }

    public void setSecondTime(String secondTime) {
        this.secondTime = secondTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
