// Stand-in for the Baidu OCR SDK (not served by any registry; OCR is an outside, licensed service): only the members this app calls.
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {
    void onResult(T result);

    void onError(OCRError error);
}
