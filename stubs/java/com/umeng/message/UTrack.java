// Stand-in for the Umeng push SDK (not served by any registry; push is an outside service): only the members this app calls, no network.
package com.umeng.message;

public class UTrack {

    /** Answer to an alias call. */
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
