/*
 * Checks the album detail screen. From albumId and storeId extras it requests the detail together
 * with the member's mobile, which is empty when none is registered. It lists the album header,
 * region titles and region pictures in one RecyclerView, and from there marks the album, opens
 * pictures in a gallery, shares and books. Without a registered mobile, marking toggles only the
 * local AlbumMarkDB; with one, it posts to the server's mark and cancel paths. detail builds the
 * reply, open waits for the loaded screen, markIcon reads which drawable the mark icon shows, and
 * row binds any position off-screen.
 */
package com.galravia.decoratehouse.album;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravia.decoratehouse.AlbumGalleryActivity;
import com.galravia.decoratehouse.AppTest;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.db.AlbumMarkDB;
import com.galravia.decoratehouse.dialog.ValidateMobileDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.galravia.decoratehouse.store.StoreHomeActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

public class AlbumDetailActivityTest extends AppTest {

    static final String R_ = "/resource/decoratehouse";
    /**
     * A picture URL is P plus its region index, picture index and ".png": the third picture of the
     * second region is P + "12.png", and the cover is P + "c.png".
     */
    static final String P = "http://www.homeapp.example/img/p";

    /** A detail reply whose regions hold the given numbers of pictures; the first of each has no description. */
    static String detail(boolean isMark, int... pictures) {
        StringBuilder regions = new StringBuilder();
        String[] names = {"客厅", "卧室"};
        for (int i = 0; i < pictures.length; i++) {
            regions.append(i == 0 ? "" : ",").append("{\"name\":\"").append(names[i])
                    .append("\",\"description\":\"说明\",\"pictures\":[");
            for (int j = 0; j < pictures[i]; j++) {
                regions.append(j == 0 ? "" : ",").append("{\"url\":\"").append(P).append(i).append(j)
                        .append(".png\",\"description\":").append(j == 0 ? "null" : "\"实景\"").append("}");
            }
            regions.append("]}");
        }
        // isMark is spliced in, and storeId is sent as the string "5".
        return "{\"delicacyAlbum\":{\"id\":101,\"name\":\"现代三居\",\"area\":98,\"coverImageUrl\":\"" + P + "c.png\","
                + "\"createTime\":\"2016-05-01\",\"decorationCost\":\"12\",\"decorationMethod\":\"全包\","
                + "\"decorationStyle\":\"现代简约\",\"designerCost\":\"1\",\"markNumber\":3,\"ownerRequirement\":\"明亮\","
                + "\"ownerSituation\":\"三口之家\",\"viewNumber\":20,\"roomType\":\"三房\",\"designIdea\":\"留白\","
                + "\"storeName\":\"木子设计\",\"storeLogo\":\"l\",\"isMark\":" + isMark + ",\"storeId\":\"5\","
                + "\"storeStatus\":\"RUNNING\",\"designer\":\"\",\"shareUrl\":\"http://www.homeapp.example/share/album/101\","
                + "\"regions\":[" + regions + "]}}";
    }

    private AlbumDetailActivity open() throws Exception {
        final AlbumDetailActivity activity = start(AlbumDetailActivity.class,
                new Intent().putExtra("albumId", 101L).putExtra("storeId", "5"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The bottom toolbar turning visible is what open takes as the sign that the
                // detail has been shown.
                return activity.findViewById(R.id.bottom_toolbar).getVisibility() == View.VISIBLE;
            }
        });
        return activity;
    }

    private static int markIcon(AlbumDetailActivity activity) {
        // getCreatedFromResId gives the drawable resource the image was made from, so it can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.album_mark_icon)).getDrawable()).getCreatedFromResId();
    }

    /** The row the album's list shows at a position, created and bound by its own adapter. */
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating the holder for the position's own view type and binding it lets off-screen rows
        // be checked without scrolling. The view is fresh and not attached to the list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void detailLocalMarkPictureToGalleryShareAndBooking() throws Exception {
        reply(R_ + "/delicacy/detail", detail(false, 2, 3));
        AlbumDetailActivity activity = open();
        // No member is registered, so the mobile parameter goes out empty.
        assertEquals(1, requested("detail?delicacyAlbumId=101&mobile=").size());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.album_detail);
        assertEquals("现代三居", text(list.getChildAt(0), R.id.album_name));

        assertEquals(R.drawable.icon_album_mark, markIcon(activity));
        activity.findViewById(R.id.album_mark).performClick();
        assertEquals(R.drawable.icon_album_marked, markIcon(activity));
        assertTrue(new AlbumMarkDB(activity).isMarked(101L));
        activity.findViewById(R.id.album_mark).performClick();
        assertEquals(R.drawable.icon_album_mark, markIcon(activity));
        assertFalse(new AlbumMarkDB(activity).isMarked(101L));
        // Both toggles stayed local: no request path contains "/mark".
        assertTrue(requested("/mark").isEmpty());

        // With regions of 2 and 3 pictures, the positions are 0 header, 1 title 客厅, 2 and 3
        // pictures 00 and 01, 4 title 卧室, and 5 to 7 pictures 10 to 12. Position 3 is therefore
        // picture 01.
        list.scrollToPosition(3);
        settle();
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.region_picture).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The gallery gets the cover first and then every region picture in order. Picture 01 is
        // at index 2, which is where the pager opens.
        String[] images = {P + "c.png", P + "00.png", P + "01.png", P + "10.png", P + "11.png", P + "12.png"};
        assertArrayEquals(images, gallery.getStringArrayExtra("images"));
        assertEquals(P + "01.png", gallery.getStringExtra("current"));
        ViewPager pager = (ViewPager) start(AlbumGalleryActivity.class, gallery).findViewById(R.id.gallery);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());

        activity.findViewById(R.id.share).performClick();
        AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the share dialog leads to a chooser wrapping the send intent. Its text starts
        // with store name, a dash, album name, a newline and the style line, and the success toast
        // appears right away.
        shadowOf(share).clickOnItem(0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("木子设计-现代三居\n风格：现代简约"));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.booking).performClick();
        // Booking while unregistered shows the mobile validation dialog instead.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ValidateMobileDialog);
    }

    @Test
    public void loggedInMarkAndUnmarkGoThroughTheServer() throws Exception {
        DecorateApplication.getInstance().register("13800138000");
        // With a mobile registered, the detail request carries it, and the album starts out marked
        // from isMark true.
        reply(R_ + "/delicacy/detail", detail(true, 1));
        reply(R_ + "/delicacyalbum/mark", "{\"code\":1}");
        reply(R_ + "/delicacyalbum/mark/cancel", "{\"code\":1}");
        final AlbumDetailActivity activity = open();
        assertEquals(1, requested("detail?delicacyAlbumId=101&mobile=13800138000").size());
        assertEquals(R.drawable.icon_album_marked, markIcon(activity));
        // Tapping a marked album posts the cancel, and the icon changes once that request returns;
        // the second tap posts a mark.
        activity.findViewById(R.id.album_mark).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return markIcon(activity) == R.drawable.icon_album_mark;
            }
        });
        activity.findViewById(R.id.album_mark).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return markIcon(activity) == R.drawable.icon_album_marked;
            }
        });
        assertTrue(new AlbumMarkDB(activity).isMarked(101L));
        // The cancel path contains "/delicacyalbum/mark", so this lookup returns both posts.
        String posts = requested("/delicacyalbum/mark").toString();
        assertTrue(posts.contains("POST " + R_ + "/delicacyalbum/mark/cancel\n\n"));
        assertTrue(posts.contains("POST " + R_ + "/delicacyalbum/mark\n\n"));
        for (String post : requested("/delicacyalbum/mark")) {
            // Both requests carry the album id and the registered mobile as parameters.
            assertTrue(post.contains("delicacyAlbumId=101") && post.contains("mobile=13800138000"));
        }
    }

    @Test
    public void regionRowsMapPositionsToTitlesAndPictures() throws Exception {
        reply(R_ + "/delicacy/detail", detail(false, 2, 3));
        AlbumDetailActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.album_detail);
        // 8 items is the header, two region titles and five pictures.
        assertEquals(8, list.getAdapter().getItemCount());
        // Region titles get a two-digit number from 01, then an underscore and the name.
        assertEquals("01_客厅", text(row(list, 1), R.id.region_name));
        assertEquals("02_卧室", text(row(list, 4), R.id.region_name));
        String[] shown = new String[8];
        for (int position : new int[]{2, 3, 5, 6, 7}) {
            View row = row(list, position);
            row.findViewById(R.id.region_picture).performClick();
            shown[position] = shadowOf(activity).getNextStartedActivity().getStringExtra("current");
            TextView description = (TextView) row.findViewById(R.id.region_picture_description);
            // Only pictures 00 and 10 end in "0.png", and they are the ones with null
            // descriptions, so only their description views are hidden.
            assertEquals(shown[position].endsWith("0.png") ? View.GONE : View.VISIBLE, description.getVisibility());
        }
        assertEquals(Arrays.asList(null, null, P + "00.png", P + "01.png", null, P + "10.png", P + "11.png", P + "12.png"),
                Arrays.asList(shown));
        // A shown description is prefixed with two spaces.
        assertEquals("  实景", text(row(list, 6), R.id.region_picture_description));
    }
}
