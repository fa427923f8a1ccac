package com.cydedex.isa.view.timewheel;

/**
 * Wheel items from an array, shown as their text.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private final T[] items;

    /** length is the longest item's text length, which the wheel does not need. */
    public ArrayWheelAdapter(T[] items, int length) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        return String.valueOf(items[index]);
    }
}
