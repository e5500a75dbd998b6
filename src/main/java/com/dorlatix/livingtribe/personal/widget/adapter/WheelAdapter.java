package com.dorlatix.livingtribe.personal.widget.adapter;

/**
 * Numeric Wheel adapter interface
 */
public interface WheelAdapter {

    /** Wheel items count */
    public int getItemsCount();

    /**
     * Wheel item by index
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);


    /**
     * Wheel maximum value length
     * @return the maximum length of item in wheel
     */
    public int getMaximumLength();
}
