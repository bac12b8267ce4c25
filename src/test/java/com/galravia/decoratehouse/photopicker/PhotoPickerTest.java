/*
 * Exercises the photo picker against a fake media table held in the static images array. The
 * builder and the PhotoPickerIntent setters write the extras that PhotoPickerActivity reads, which
 * fix the grid's cell count, the done label and the selection limit. The picker returns its
 * selection as SELECTED_PHOTOS. The preview PhotoPagerActivity returns a reduced list that the
 * picker takes over when the result is fed back. Before each test, three real PNG files are
 * written, the provider is registered and storage read permission is granted, all before any
 * activity starts.
 */
package com.galravia.decoratehouse.photopicker;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galravia.decoratehouse.AppTest;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.photopicker.utils.PhotoPickerIntent;
import com.galravia.decoratehouse.settings.StoreCommentActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo picker over the media store, its preview, and PhotoPickerIntent's extras. */
public class PhotoPickerTest extends AppTest {

    /**
     * Rows of id, file path and mime type; static because Robolectric creates the provider from
     * its class, so the data cannot be handed to an instance.
     */
    public static String[][] images;

    /** Stands in for the media provider's images table: _id, _data and mime_type of each row. */
    public static class MediaProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection, but each row fills only two values, so the
            // columns asked for are expected to begin with id and data.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] image : images) {
                // With selection args, rows whose mime type equals the first arg are dropped: args
                // {"image/gif"} keeps rows 1 and 2, and null args keep all three.
                if (args == null || !image[2].equals(args[0])) {
                    cursor.addRow(new Object[]{image[0], image[1]});
                }
            }
            return cursor;
        }

        public String getType(Uri uri) { return null; }

        public Uri insert(Uri uri, ContentValues values) { return null; }

        public int delete(Uri uri, String selection, String[] args) { return 0; }

        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    String one, two, gif;

    @Before
    public void media() throws Exception {
        one = StoreCommentActivityTest.picture("one.png", 40, 30);
        two = StoreCommentActivityTest.picture("two.png", 30, 40);
        // The third file is a PNG on disk, but its table row says image/gif; only the row's mime
        // type takes part in the filter.
        gif = StoreCommentActivityTest.picture("three.png", 20, 20);
        images = new String[][]{{"1", one, "image/png"}, {"2", two, "image/png"}, {"3", gif, "image/gif"}};
        // Registered under the authority "media", the one the picker's media query resolves to.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(DecorateApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    static View cell(GridView grid, int position) {
        // A null convertView makes the adapter build a fresh cell each call, so every click and
        // check goes through a newly bound view that reflects the adapter's current selection.
        return grid.getAdapter().getView(position, null, grid);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pickerSelectsUpToTheCountAndReturnsThePaths() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // At most 2 photos, with camera cell and gifs shown and preview off; the request code 233
        // must come back on the started intent.
        PhotoPicker.builder().setPhotoCount(2).setShowCamera(true).setShowGif(true).setPreviewEnabled(false).start(host, 233);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(233, started.requestCode);
        PhotoPickerActivity picker = start(PhotoPickerActivity.class, started.intent);
        GridView grid = (GridView) picker.findViewById(R.id.picker_grid);
        // 4 cells are the camera cell plus all three rows, because gifs are not filtered here.
        assertEquals(4, grid.getAdapter().getCount());
        // Position 0 is the camera cell, so positions 1 and 2 are the first two files; with
        // preview off, a tap on either the check mark or the photo selects.
        cell(grid, 1).findViewById(R.id.picker_check).performClick();
        cell(grid, 2).findViewById(R.id.picker_photo).performClick();
        assertEquals("完成(2/2)", text(picker, R.id.picker_done));
        assertTrue(cell(grid, 2).findViewById(R.id.picker_check).isSelected());
        // A third selection beyond the count of 2 is refused with a toast and leaves the label at
        // 2/2.
        cell(grid, 3).findViewById(R.id.picker_check).performClick();
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.picker_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result keeps the order in which the paths were picked.
        assertEquals(Arrays.asList(one, two), shadowOf(picker).getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS"));
    }

    @Test
    public void pickerIntentExtrasAndThePreviewDroppingAPicture() {
        Intent intent = new Intent();
        PhotoPickerIntent.setPhotoCount(intent, 3);
        PhotoPickerIntent.setShowCamera(intent, false);
        PhotoPickerIntent.setShowGif(intent, false);
        PhotoPickerIntent.setColumn(intent, 4);
        PhotoPickerIntent.setSelected(intent, new ArrayList<String>(Arrays.asList(one, two)));
        PhotoPickerActivity picker = start(PhotoPickerActivity.class, intent);
        GridView grid = (GridView) picker.findViewById(R.id.picker_grid);
        assertEquals(4, grid.getNumColumns());
        // Camera and gifs are off, so only the two PNG rows remain.
        assertEquals(2, grid.getAdapter().getCount());
        // The preselected paths count toward the label before any tap.
        assertEquals("完成(2/3)", text(picker, R.id.picker_done));

        // Preview is on by default here, so tapping the second photo opens the pager with request
        // code 666 at that photo, giving the title 2/2.
        cell(grid, 1).findViewById(R.id.picker_photo).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(666, preview.requestCode);
        PhotoPagerActivity pager = start(PhotoPagerActivity.class, preview.intent);
        assertEquals("2/2", text(pager, R.id.picker_pager_title));
        // Deleting the current picture shrinks the pager to 1/1, and done returns only the
        // remaining path.
        pager.findViewById(R.id.picker_pager_delete).performClick();
        assertEquals("1/1", text(pager, R.id.picker_pager_title));
        pager.findViewById(R.id.picker_pager_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        Intent left = shadowOf(pager).getResultIntent();
        assertEquals(Arrays.asList(one), left.getStringArrayListExtra("SELECTED_PHOTOS"));

        // Feeding the pager's result back makes the picker replace its selection with the shorter
        // list.
        shadowOf(picker).receiveResult(preview.intent, Activity.RESULT_OK, left);
        assertEquals("完成(1/3)", text(picker, R.id.picker_done));
        picker.findViewById(R.id.picker_done).performClick();
        assertEquals(Arrays.asList(one), shadowOf(picker).getResultIntent().getStringArrayListExtra("SELECTED_PHOTOS"));
    }
}
