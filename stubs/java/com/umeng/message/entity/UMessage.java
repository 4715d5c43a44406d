// Stand-in for the Umeng push SDK (not served by any registry; push is an outside service): only the members this app calls, no network.
package com.umeng.message.entity;

/** A pushed message: the notification's title and text. */
public class UMessage {

    public String title;
    public String text;

    public UMessage() {
    }
}
