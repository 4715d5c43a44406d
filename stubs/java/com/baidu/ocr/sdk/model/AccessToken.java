// Stand-in for the Baidu OCR SDK (not served by any registry; OCR is an outside, licensed service): only the members this app calls.
package com.baidu.ocr.sdk.model;

public class AccessToken {

    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
