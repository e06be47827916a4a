package com.nordemex.mobile.isai.appbabyschool.view.helper;

/** What the message views share. */
public class MsgViewHelper {

    /**
     * Stops a pending long press on a message. The message lists consume the long click and
     * nothing in the app starts a long press of its own, so there is none to stop.
     */
    public static void interruptLongPress() {
    }
}
