package com.cydedex.security;

import com.cydedex.core.sensor.ModeSensor;
import com.cydedex.user.ModeCamera;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One scene mode as the cloud keeps it: ID ("" until first saved), type, name, whether it runs
 * ("1"), its entry and exit delays in seconds, and its sensors' and cameras' settings.
 */
public class SceneMode implements Serializable {

    /** The entry delays a user can choose, in seconds. */
    public static final int[] entrydelayTime = {0, 15, 30, 45, 60};

    private String modeID = "";
    private int mType;
    private String modeName = "";
    private String runstatus = "0";
    private int entry_delay;
    private int exit_delay;
    private ArrayList<ModeSensor> modeSensors = new ArrayList<>();
    private ArrayList<ModeCamera> modeISC3 = new ArrayList<>();

    public String getmodeID() {
        return modeID;
    }

    public void setmodeID(String modeID) {
        this.modeID = modeID;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    public String getmodeName() {
        return modeName;
    }

    public void setmodeName(String modeName) {
        this.modeName = modeName;
    }

    public String getRunstatus() {
        return runstatus;
    }

    public void setRunstatus(String runstatus) {
        this.runstatus = runstatus;
    }

    public int getEntry_delay() {
        return entry_delay;
    }

    public void setEntry_delay(int entry_delay) {
        this.entry_delay = entry_delay;
    }

    public int getExit_delay() {
        return exit_delay;
    }

    public void setExit_delay(int exit_delay) {
        this.exit_delay = exit_delay;
    }

    public ArrayList<ModeSensor> getmodeSensors() {
        return modeSensors;
    }

    public ArrayList<ModeCamera> getmodeISC3() {
        return modeISC3;
    }
}
