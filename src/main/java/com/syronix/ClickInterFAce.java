package com.syronix;

/**
 * Tells the activity which topic message row was tapped.
 */
public interface ClickInterFAce {
    void tabClick(int tapedPosition);
}
