// Stand-in for the share SDK's com.umeng.socialize.ShareAction (no registry serves the SDK).
// open() lists the display list's platforms; picking one hands title, text, target url and
// picture url to Android's own share sheet and reports onResult; backing out reports onCancel.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    /** Indexed by SHARE_MEDIA ordinal. */
    private static final String[] NAMES = {"微信", "朋友圈", "新浪微博"};

    private final Activity mActivity;
    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private UMShareListener[] mListeners = new UMShareListener[0];
    private String mTitle = "";
    private String mText = "";
    private String mTargetUrl = "";
    private UMImage mImage;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public ShareAction withTitle(String title) {
        mTitle = title;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        mTargetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        mImage = image;
        return this;
    }

    public ShareAction setListenerList(UMShareListener... listeners) {
        mListeners = listeners;
        return this;
    }

    public void open() {
        final String[] names = new String[mDisplayList.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = NAMES[mDisplayList[i].ordinal()];
        }
        new AlertDialog.Builder(mActivity)
                .setTitle("分享到")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(names[which], mDisplayList[which]);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        for (UMShareListener listener : mListeners) {
                            listener.onCancel(null);
                        }
                    }
                })
                .show();
    }

    private void share(String name, SHARE_MEDIA platform) {
        String text = mTitle + "\n" + mText + "\n" + mTargetUrl;
        if (mImage != null) {
            text = text + "\n" + mImage.getUrl();
        }
        // Sends plain text only, with the image added as its url; the SDK sends a UMImage to the
        // platform as a picture.
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        send.putExtra(Intent.EXTRA_TEXT, text);
        mActivity.startActivity(Intent.createChooser(send, "分享到" + name));
        // Reports success as soon as the chooser opens, whether or not the user completes a share;
        // the SDK calls onResult only after the chosen platform confirms the share.
        for (UMShareListener listener : mListeners) {
            listener.onResult(platform);
        }
    }
}
