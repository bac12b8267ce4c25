/*
 * Runs StoreDetailActivity, StoreIntroduceActivity and StorePromotionActivity against stubbed
 * replies. Each reply is set up before the screen starts, and waitFor polls until the views show
 * the data. The tests then check the routes to other screens and the mark toggle, both in MarkDB
 * and in the request log. They also check the booking dialog, and finally that destroying each
 * screen stops its request queues.
 */
package com.galravia.decoratehouse;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.galravia.decoratehouse.album.AlbumDetailActivity;
import com.galravia.decoratehouse.db.MarkDB;
import com.galravia.decoratehouse.dialog.ValidateMobileDialog;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.store.StoreHomeActivityTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galravia.decoratehouse.store.StoreHomeActivityTest.text;
import static org.robolectric.Shadows.shadowOf;

public class StoreDetailActivityTest extends AppTest {

    /**
     * The store-5 endpoint. Other paths are built by appending to it or replacing its "/5".
     */
    static final String S = "/resource/decoratehouse/store/5";

    @Test
    public void albumGridMarkToggleBookingAndRoutes() throws Exception {
        // The store reply comes from StoreHomeActivityTest, so both tests share one store: 木子设计,
        // with 56 marks.
        reply(S, StoreHomeActivityTest.store("RUNNING"));
        reply(S + "/album", "{\"result\":[{\"albumId\":101,\"albumName\":\"现代三居\",\"coverImageId\":\"c\"}]}");
        final StoreDetailActivity activity = start(StoreDetailActivity.class, new Intent().putExtra("storeId", 5L));
        final GridView grid = (GridView) activity.findViewById(R.id.store_album);
        // Waits for both replies at once: the store's name, and a grid holding the single album.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "木子设计".equals(text(activity, R.id.store_name)) && grid.getChildCount() == 1;
            }
        });
        assertEquals("已入住示例网3年", text(activity, R.id.store_year));
        assertEquals("现代三居", text(grid.getChildAt(0), R.id.album_name));
        grid.getChildAt(0).performClick();
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(101L, album.getLongExtra("albumId", 0));
        // The album screen gets storeId as the String "5". StoreHomeActivity, below, gets it as a
        // long.
        assertEquals("5", album.getStringExtra("storeId"));
        activity.findViewById(R.id.layout_comment).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(StoreHomeActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(5L, comments.getLongExtra("storeId", 0));
        assertEquals(2, comments.getIntExtra("indexId", 0));

        View mark = activity.findViewById(R.id.mark);
        // The first toggle comes before register. The count goes from 56 to 57 and the store is
        // saved in MarkDB only.
        mark.performClick();
        assertEquals("57", text(activity, R.id.store_mark));
        assertEquals("木子设计", new MarkDB(activity).find(5L).getStoreName());
        DecorateApplication.getInstance().register("13800138000");
        // After register, toggling again takes the count back to 56, removes the row and sends a
        // cancel request.
        mark.performClick();
        assertEquals("56", text(activity, R.id.store_mark));
        assertNull(new MarkDB(activity).find(5L));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The replace gives "/resource/decoratehouse/store/mark/cancel", a path without
                // the store id.
                return !requested("POST " + S.replace("/5", "/mark/cancel")).isEmpty();
            }
        });
        // Only the cancel request contains "/mark", so the first, unregistered toggle sent no
        // request.
        assertEquals(1, requested("/mark").size());

        activity.findViewById(R.id.booking).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ValidateMobileDialog);
        destroy(activity);
        // Destroying the screen has to stop both queues, the store queue and the booking queue.
        assertTrue(stopped(activity.mQueue) && stopped(activity.mBookingQueue));
    }

    @Test
    public void introduceAndPromotionScreens() throws Exception {
        reply(S + "/introduce", "{\"introduce\":\"专注住宅设计\",\"imageUrl\":\"http://www.homeapp.example/img/i.png\"}");
        // twoImageUrl is null, so the screen must cope with a missing second image.
        reply(S + "/promotion/introduce", "{\"introduce\":\"六月免量房费\",\"oneImageUrl\":\"http://www.homeapp.example/img/a.png\","
                + "\"twoImageUrl\":null,\"time\":\"六月\"}");
        final StoreIntroduceActivity introduce = start(StoreIntroduceActivity.class, new Intent().putExtra("storeId", 5L));
        final StorePromotionActivity promotion = start(StorePromotionActivity.class, new Intent().putExtra("storeId", 5L));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return introduce.findViewById(R.id.layout_introduce).getVisibility() == View.VISIBLE
                        && promotion.findViewById(R.id.layout_promotion).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("专注住宅设计", text(introduce, R.id.store_introduce));
        // Once data has arrived, the empty layout is gone on both screens.
        assertEquals(View.GONE, introduce.findViewById(R.id.layout_empty).getVisibility());
        assertEquals(View.GONE, promotion.findViewById(R.id.layout_empty).getVisibility());
        destroy(introduce);
        destroy(promotion);
        assertTrue(stopped(introduce.mQueue) && stopped(promotion.mQueue));
    }
}
