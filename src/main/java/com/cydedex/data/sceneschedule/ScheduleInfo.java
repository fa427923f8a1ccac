package com.cydedex.data.sceneschedule;

/**
 * A time at which a scene mode starts on its own.
 */
public class ScheduleInfo {
}
