/*
 * Checks the update check against a version endpoint. serve registers a reply with a version
 * number, an info text and an APK URL, then builds a new activity and a shadow of its notification
 * manager. With version 2, the dialog check shows an AlertDialog whose positive button opens the
 * APK URL with ACTION_VIEW, and the notification check posts one notification with the same text
 * and URL. With versions 1 and 0, neither check shows anything.
 */
package com.galravia.decoratehouse.autoupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.galravia.decoratehouse.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateCheckerTest extends AppTest {

    static final String APK = "http://www.homeapp.example/apk/app.apk";

    private Activity activity;
    private ShadowNotificationManager notifications;

    private void serve(int version) {
        reply("/interface.php", "{\"app_version\":" + version + ",\"version_info\":\"修复已知问题\",\"apk_url\":\"" + APK + "\"}");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void newerVersionShowsTheDialogThatOpensTheApkAndPostsTheNotification() throws Exception {
        serve(2);
        UpdateChecker.checkForDialog(activity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof AlertDialog && dialog.isShowing();
            }
        });
        // The check asks for the Android version of app id 3.
        assertEquals(1, requested("/interface.php?act=getAndroidVersion&appId=3").size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so the work queued by the click runs before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(APK, view.getDataString());

        UpdateChecker.checkForNotification(activity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return notifications.size() == 1;
            }
        });
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("修复已知问题", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification would start an intent for the same APK URL.
        assertEquals(APK, shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void equalOrOlderVersionShowsNothing() throws Exception {
        // Runs once with version 1 and once with version 0.
        for (int version = 1; version >= 0; version--) {
            serve(version);
            // both tasks run on one serial executor: the dialog check ends after the notification check
            UpdateChecker.checkForNotification(activity);
            UpdateChecker.checkForDialog(activity);
            // The dialog check shows a progress dialog at once, so it is the latest dialog here.
            final Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !progress.isShowing();
                }
            });
            // The progress dialog is still the latest after it closes, so no alert followed it.
            assertEquals(progress, ShadowDialog.getLatestDialog());
            assertEquals(0, notifications.size());
        }
        // Two checks for each of two versions make four requests.
        assertEquals(4, requested("/interface.php").size());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }
}
