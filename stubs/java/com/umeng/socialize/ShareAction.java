// Stand-in for the Umeng share SDK (not served by any registry; sharing is an outside service): only the members this app calls, no network.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

/**
 * open() shows the share board: a list dialog of the display list's targets, then the buttons
 * added with addButton, by their shown word; a pick goes to the board listener. share() hands the
 * web link to the system's share chooser, titled with the picked target's word (the target apps
 * themselves are outside services).
 */
public class ShareAction {

    private final Activity activity;
    private final List<SnsPlatform> platforms = new ArrayList<>();
    private final List<SHARE_MEDIA> medias = new ArrayList<>();
    private ShareBoardlistener boardListener;
    private UMWeb web;
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        for (SHARE_MEDIA media : list) {
            platforms.add(new SnsPlatform(media.getShowWord(), media.name()));
            medias.add(media);
        }
        return this;
    }

    /** The icon names are not used: the board shows words only. */
    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        platforms.add(new SnsPlatform(showWord, keyword));
        medias.add(null);
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardListener = listener;
        return this;
    }

    public void open() {
        String[] words = new String[platforms.size()];
        for (int i = 0; i < words.length; i++) words[i] = platforms.get(i).mShowWord;
        new AlertDialog.Builder(activity).setItems(words, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (boardListener != null) boardListener.onclick(platforms.get(which), medias.get(which));
            }
        }).show();
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public void share() {
        StringBuilder text = new StringBuilder();
        if (web.getTitle() != null) text.append(web.getTitle()).append('\n');
        if (web.getDescription() != null) text.append(web.getDescription()).append('\n');
        text.append(web.getUrl());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, web.getTitle())
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, platform == null ? null : platform.getShowWord()));
    }
}
