package com.appyet.view.observablescrollview;

/** Direction of the content scroll during one touch: UP when the content moved up (finger up). */
public enum ScrollState {
    STOP, UP, DOWN
}
