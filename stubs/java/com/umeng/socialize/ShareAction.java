/*
 * Stand-in for the Umeng share SDK's share board, a share service that is not rebuilt here. It shows
 * the content through Android's own share chooser (ACTION_SEND).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private String title = "";
    private String text = "";
    private String url = "";
    private UMImage image;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withTitle(String title) {
        this.title = title == null ? "" : title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        this.url = url == null ? "" : url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public void open() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, (text + "\n" + url).trim());
        activity.startActivity(Intent.createChooser(send, title));
    }
}
