package com.cydedex.ui.devset;

import java.io.Serializable;

/**
 * One timer task of a smart switch as the cloud lists it: its id, the name that pairs an on task
 * with an off task, the action (0 on, 1 off), whether it is enabled, its first action time in
 * epoch seconds and its repeat days (seven 0/1 digits, Monday first, read as a number).
 */
public class ScheduleTask implements Serializable {

    private String name = "";
    private String sTime = "";
    private int isopen;
    private int isUse;
    private long firstActionTime;
    private int week;
    private int taskNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setsTime(String sTime) {
        this.sTime = sTime;
    }

    public int getIsopen() {
        return isopen;
    }

    public void setIsopen(int isopen) {
        this.isopen = isopen;
    }

    public int getIsUse() {
        return isUse;
    }

    public void setIsUse(int isUse) {
        this.isUse = isUse;
    }

    public long getFirstActionTime() {
        return firstActionTime;
    }

    public void setFirstActionTime(long firstActionTime) {
        this.firstActionTime = firstActionTime;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getTaskNumber() {
        return taskNumber;
    }

    public void setTaskNumber(int taskNumber) {
        this.taskNumber = taskNumber;
    }
}
