package com.cydedex.isa.view.timewheel;

/**
 * The items a {@link WheelView} turns through.
 */
public interface WheelAdapter {

    int getItemsCount();

    /** The text of the item at index. */
    String getItem(int index);
}
