/*
 * Walks StoreCommentActivity from loading its title options to a finished multipart post. Titles
 * come from the comment/title reply, typed text updates the remaining-character counter, and
 * pictures are added through the picker and trimmed through the preview before commit. picture()
 * writes real PNG files into the app cache directory, so the multipart parts carry real file
 * names. PhotoPickerTest uses it as well. The post's fields are checked against their exact
 * multipart framing, and the activity must finish with RESULT_OK and the bookingId.
 */
package com.galravia.decoratehouse.settings;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.galravia.decoratehouse.AppTest;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.photopicker.PhotoPagerActivity;
import com.galravia.decoratehouse.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Commenting a booking with a title, text and pictures, sent as one multipart request. */
public class StoreCommentActivityTest extends AppTest {

    /** Writes a real PNG picture of the given size. */
    public static String picture(String name, int width, int height) throws Exception {
        // The same name always maps to the same cache file, so a repeat call overwrites it and
        // returns the same path.
        File file = new File(DecorateApplication.getInstance().getCacheDir(), name);
        // ImageIO runs in the JVM under Robolectric; the image is a plain RGB bitmap of the given
        // size.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    static Intent photos(String... paths) {
        // SELECTED_PHOTOS is the key the picker and the pager return their paths under.
        return new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<String>(Arrays.asList(paths)));
    }

    @Test
    public void commentIsSentWithTitleTextAndPictures() throws Exception {
        DecorateApplication.getInstance().register("13800138000");
        // Three titles keyed by id; the good and poor views show ids 1 and 3, the first is
        // selected by default, and choosing poor later sends titleId=3.
        reply("/resource/decoratehouse/comment/title", "{\"1\":\"很好\",\"2\":\"一般\",\"3\":\"很差\"}");
        reply("/resource/decoratehouse/comment", "{\"code\":1}");
        Intent intent = new Intent().putExtra("storeId", "5").putExtra("bookingId", "1002").putExtra("storeName", "店五")
                .putExtra("storeLogo", "http://www.homeapp.example/img/logo5.png");
        final StoreCommentActivity comment = start(StoreCommentActivity.class, intent);
        ShadowActivity shadow = shadowOf(comment);
        final TextView good = (TextView) comment.findViewById(R.id.comment_good_text);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return good.getText().toString().equals("很好");
            }
        });
        assertEquals("很差", ((TextView) comment.findViewById(R.id.comment_poor_text)).getText().toString());
        assertEquals("店五", ((TextView) comment.findViewById(R.id.store_name)).getText().toString());
        assertTrue(good.isSelected());
        comment.findViewById(R.id.comment_poor).performClick();
        assertFalse(good.isSelected());
        assertTrue(comment.findViewById(R.id.comment_poor_text).isSelected());

        comment.findViewById(R.id.comment_commit).performClick();
        // Commit with no content only toasts; no POST of any kind has been sent.
        assertEquals("请填写评价内容", ShadowToast.getTextOfLatestToast());
        assertTrue(requested("POST").isEmpty());
        ((EditText) comment.findViewById(R.id.comment_content)).getText().append("很满意");
        // Three typed characters leave 197, which puts the limit at 200.
        assertEquals("197", ((TextView) comment.findViewById(R.id.comment_content_limit)).getText().toString());

        RecyclerView pictures = (RecyclerView) comment.findViewById(R.id.recycler_view);
        // With no pictures, row 0 is the add cell; it opens the picker for request 233, allowing
        // 10 pictures.
        SettingsTest.row(pictures, 0).performClick();
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(233, picker.requestCode);
        assertEquals(10, picker.intent.getIntExtra("MAX_COUNT", 0));
        String one = picture("one.png", 40, 30);
        String two = picture("two.png", 30, 20);
        String three = picture("three.png", 20, 30);
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, photos(one, two, three));
        // Three pictures plus the add cell make 4 rows; the add cell, now at row 3, asks for only
        // 10 - 3 = 7 more.
        assertEquals(4, pictures.getAdapter().getItemCount());
        SettingsTest.row(pictures, 3).performClick();
        assertEquals(7, shadow.getNextStartedActivityForResult().intent.getIntExtra("MAX_COUNT", 0));

        // Row 2 is a picture, so the tap opens the pager; its returned two paths replace the
        // three, leaving 2 pictures and the add cell.
        SettingsTest.row(pictures, 2).performClick();
        ShadowActivity.IntentForResult preview = shadow.getNextStartedActivityForResult();
        assertEquals(PhotoPagerActivity.class.getName(), preview.intent.getComponent().getClassName());
        shadow.receiveResult(preview.intent, Activity.RESULT_OK, photos(one, two));
        assertEquals(3, pictures.getAdapter().getItemCount());

        comment.findViewById(R.id.comment_commit).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return comment.isFinishing();
            }
        });
        List<String> posts = requested("POST /resource/decoratehouse/comment");
        assertEquals(1, posts.size());
        String body = posts.get(0);
        String[] params = {"bookingId", "1002", "mobile", "13800138000", "titleId", "3", "content", "很满意"};
        for (int i = 0; i < params.length; i += 2) {
            // Each field must appear as name="x", a blank CRLF line, the value, then CRLF.
            assertTrue(params[i], body.contains("name=\"" + params[i] + "\"\r\n\r\n" + params[i + 1] + "\r\n"));
        }
        assertTrue(body.contains("name=\"images\"; filename=\"one.png\""));
        assertTrue(body.contains("name=\"images\"; filename=\"two.png\""));
        // The picture dropped in the preview must not be uploaded.
        assertFalse(body.contains("three.png"));
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("1002", shadow.getResultIntent().getStringExtra("bookingId"));
    }
}
