// Stand-in for the Umeng push SDK (not served by any registry; push is an outside service): only the members this app calls, no network.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
