// Stand-in for the Umeng share SDK (not served by any registry; sharing is an outside service): only the members this app calls, no network.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

/** Told which board entry was picked; the target is null for buttons added with addButton. */
public interface ShareBoardlistener {
    void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media);
}
