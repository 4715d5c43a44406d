// Stand-in for the Baidu OCR SDK (not served by any registry; OCR is an outside, licensed service): only the members this app calls.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;

/**
 * The OCR client. Its licence check stays in force: no licence is held, so initAccessToken
 * always refuses and no access token is ever had; recognizeIDCard therefore answers onError.
 * Answers come on the main thread.
 */
public class OCR {

    private static OCR instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OCR() {
    }

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) instance = new OCR();
        return instance;
    }

    public void initAccessToken(OnResultListener<AccessToken> listener, Context context) {
        answerError(listener, "licence被拒绝，无法获取token (licence refused)");
    }

    /** The licence held: none. */
    public String getLicense() {
        return null;
    }

    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        answerError(listener, "没有access token，licence被拒绝 (no access token: licence refused)");
    }

    public void release() {
    }

    private void answerError(final OnResultListener<?> listener, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new OCRError(message));
            }
        });
    }
}
