package com.cydedex.library.event;

/**
 * A message posted on the {@link EventBus}: what it is about and what it carries.
 */
public class EventMessage {

    public int what;
    public Object obj;

    public EventMessage() {
    }

    public EventMessage(int what) {
        this.what = what;
    }

    public EventMessage(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }
}
