// Stand-in for the Baidu OCR SDK (not served by any registry; OCR is an outside, licensed service): only the members this app calls.
package com.baidu.ocr.sdk.model;

/** The fields read from an ID card's front. */
public class IDCardResult {

    private final String name;
    private final String idNumber;

    public IDCardResult(String name, String idNumber) {
        this.name = name;
        this.idNumber = idNumber;
    }

    public String getName() {
        return name;
    }

    public String getIdNumber() {
        return idNumber;
    }
}
