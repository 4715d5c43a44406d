/*
 * Holds banner data as four parallel lists, where position i in each list gives the image, link,
 * share value and title of the same banner.
 */
package com.norlario.cherongyi.entity;

import java.util.ArrayList;

public class BannerList {
    private ArrayList<String> imageList = new ArrayList<>();
    private ArrayList<String> urlList = new ArrayList<>();
    private ArrayList<String> shareList = new ArrayList<>();
    private ArrayList<String> titleList = new ArrayList<>();

    /**
     * Appending to all four lists together keeps their indices aligned; the single add methods
     * below change one list only, so they must be used in step to keep that.
     */
    public void add(String image, String url, String share, String text) {
        imageList.add(image);
        urlList.add(url);
        shareList.add(share);
        titleList.add(text);
    }

    public void clear() {
        imageList.clear();
        urlList.clear();
        shareList.clear();
        titleList.clear();
    }

    /**
     * Returns the internal list itself, so a caller's edits change this object.
     */
    public ArrayList<String> getImageList() {
        return imageList;
    }

    public ArrayList<String> getUrlList() {
        return urlList;
    }

    public ArrayList<String> getShareList() {
        return shareList;
    }

    public ArrayList<String> getTitleList() {
        return titleList;
    }

    public void addImage(String image) {
        imageList.add(image);
    }

    public void addUrl(String url) {
        urlList.add(url);
    }

    public void addShare(String share) {
        shareList.add(share);
    }

    public void addTitle(String title) {
        titleList.add(title);
    }

    /**
     * Throws IndexOutOfBoundsException when i is outside the list.
     */
    public String getImage(int i) {
        return imageList.get(i);
    }

    public String getUrl(int i) {
        return urlList.get(i);
    }

    public String getShare(int i) {
        return shareList.get(i);
    }

    public String getTitle(int i) {
        return titleList.get(i);
    }
}
