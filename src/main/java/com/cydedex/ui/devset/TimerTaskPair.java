package com.cydedex.ui.devset;

/**
 * The two halves of a smart switch schedule being edited: the task that switches on and the one
 * that switches off, each with whether it is enabled.
 */
public class TimerTaskPair {

    /** One half: its action time, action type ("0" on, "1" off), name, status and repeat days. */
    public static class TimerTask {
        private String ts = "0";
        private String type = "";
        private String name = "";
        private String swithStatus = "";
        private String repeate = "";
        private String appDisplay = "";
        private String appDisplayTs = "";

        public String getTs() {
            return ts;
        }

        public void setTs(String ts) {
            this.ts = ts;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSwithStatus(String swithStatus) {
            this.swithStatus = swithStatus;
        }

        public void setRepeate(String repeate) {
            this.repeate = repeate;
        }

        /** The repeat days as the app shows them. */
        public String getAppDisplay() {
            return appDisplay;
        }

        public void setAppDisplayTs(String appDisplayTs) {
            this.appDisplayTs = appDisplayTs;
        }
    }

    private final TimerTask openTask = new TimerTask();
    private final TimerTask closeTask = new TimerTask();
    private boolean openEnabled;
    private boolean closeEnabled;

    public TimerTask getOpenTask() {
        return openTask;
    }

    public TimerTask getCloseTask() {
        return closeTask;
    }

    public boolean isOpenEnabled() {
        return openEnabled;
    }

    public void setOpenEnabled(boolean openEnabled) {
        this.openEnabled = openEnabled;
    }

    public boolean isCloseEnabled() {
        return closeEnabled;
    }

    public void setCloseEnabled(boolean closeEnabled) {
        this.closeEnabled = closeEnabled;
    }
}
