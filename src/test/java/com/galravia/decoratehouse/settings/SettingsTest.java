/*
 * Covers the settings screen's entries and the personal screens behind them, each loaded from
 * canned replies for the mobile registered before every test. List screens are checked by waiting
 * until their adapter is set or holds the expected count. Rows are then built straight from the
 * adapter, with getView or row(), rather than read from laid-out children. The request log
 * confirms the mobile travels as a query parameter and that paging asks for each page the expected
 * number of times. The album-mark tests share albumMarks(), whose first page is full so that
 * reaching the footer triggers the next page.
 */
package com.galravia.decoratehouse.settings;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galravia.decoratehouse.AlbumGalleryActivity;
import com.galravia.decoratehouse.AppTest;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.SettingActivity;
import com.galravia.decoratehouse.db.MarkDB;
import com.galravia.decoratehouse.store.StoreHomeActivity;
import com.galravia.decoratehouse.widget.LoadMoreRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, my bookings, my comments, my marks, my album marks, feedback. */
public class SettingsTest extends AppTest {

    /**
     * %<d reuses the previous argument, so String.format(MARK, 100) gives delicacyAlbumId 100 and
     * title 作品100.
     */
    static final String MARK = "{\"delicacyAlbumId\":%d,\"title\":\"作品%<d\",\"coverImageUrl\":\"a\",\"storeId\":\"1\","
            + "\"storeName\":\"木子设计\",\"storeLogoImageUrl\":\"l\"}";

    /**
     * Runs before each test, so every screen here sees a logged-in mobile and sends it with its
     * requests.
     */
    @Before
    public void login() {
        DecorateApplication.getInstance().register("13800138000");
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Treats the adapter being set as the sign that the screen has parsed its reply.
     */
    static Callable<Boolean> loaded(final ListView list) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        };
    }

    /** Binds one row of the screen's own adapter, as the list would. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        // The raw adapter type lets createViewHolder and bindViewHolder be called for any adapter,
        // which is why unchecked warnings are suppressed; bindViewHolder runs the adapter's own
        // binding for that position.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void settingsOpensEachEntryAndMyCommentsAfterTheCommentSuccess() {
        SettingActivity settings = start(SettingActivity.class);
        ShadowActivity shadow = shadowOf(settings);
        settings.findViewById(R.id.setting_booking).performClick();
        // Only the booking entry is started for a result; the intent is kept so a result can be
        // routed back through it later.
        Intent booking = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MyBookingOrderActivity.class.getName(), screen(booking));
        int[] entries = {R.id.setting_comment, R.id.setting_mark, R.id.setting_album_mark, R.id.setting_feedback};
        Class<?>[] screens = {MyCommentActivity.class, MyMarkActivity.class, MyAlbumMarkActivity.class, FeedbackActivity.class};
        for (int i = 0; i < entries.length; i++) {
            settings.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), screen(shadow.getNextStartedActivity()));
        }
        // The TO_MY_COMMENT result code arriving on the booking request makes settings open
        // MyCommentActivity.
        shadow.receiveResult(booking, StoreCommentSuccessActivity.TO_MY_COMMENT, new Intent());
        assertEquals(MyCommentActivity.class.getName(), screen(shadow.getNextStartedActivity()));
    }

    @Test
    public void myBookingsOpenTheStoreAndTheCommentAndRelayMyComment() throws Exception {
        reply("/resource/decoratehouse/mybooking", "{\"result\":[{\"bookingId\":\"1002\",\"storeId\":5,\"storeName\":\"店五\","
                + "\"logoImageUrl\":\"l5\",\"mobile\":\"13800138000\",\"createTime\":\"2016-05-18 16:05\",\"isComment\":false}]}");
        final MyBookingOrderActivity bookings = start(MyBookingOrderActivity.class);
        ShadowActivity shadow = shadowOf(bookings);
        final ListView list = (ListView) bookings.findViewById(R.id.orders);
        waitFor(loaded(list));
        // The mobile goes out as the mobile query parameter, and the list is requested once.
        assertEquals(1, requested("/mybooking?mobile=13800138000").size());
        View order = list.getAdapter().getView(0, null, list);
        assertEquals("店五", text(order, R.id.store_name));

        // A row tap opens the store home with storeId as a long extra, taken from the numeric
        // storeId in the reply.
        list.performItemClick(order, 0, 0);
        Intent store = shadow.getNextStartedActivity();
        assertEquals(StoreHomeActivity.class.getName(), screen(store));
        assertEquals(5L, store.getLongExtra("storeId", 0));

        order.findViewById(R.id.comment_button).performClick();
        Intent comment = shadow.getNextStartedActivityForResult().intent;
        assertEquals(StoreCommentActivity.class.getName(), screen(comment));
        // The comment screen gets every value as a string extra, including the numeric storeId.
        assertEquals("5", comment.getStringExtra("storeId"));
        assertEquals("1002", comment.getStringExtra("bookingId"));
        assertEquals("店五", comment.getStringExtra("storeName"));
        assertEquals("l5", comment.getStringExtra("storeLogo"));

        // A RESULT_OK carrying the bookingId leads the bookings screen on to the success screen,
        // again started for a result.
        shadow.receiveResult(comment, Activity.RESULT_OK, new Intent().putExtra("bookingId", "1002"));
        Intent success = shadow.getNextStartedActivityForResult().intent;
        assertEquals(StoreCommentSuccessActivity.class.getName(), screen(success));
        StoreCommentSuccessActivity done = start(StoreCommentSuccessActivity.class, success);
        // The button finishes the success screen with a result; relaying that result to bookings
        // makes bookings finish too, with result code 1011.
        done.findViewById(R.id.to_my_comment).performClick();
        assertTrue(done.isFinishing());
        shadow.receiveResult(success, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        assertTrue(bookings.isFinishing());
        assertEquals(1011, shadow.getResultCode());
    }

    @Test
    public void myCommentsShowTheServersComments() throws Exception {
        // The second entry lacks most fields and is left out, so the list waits for exactly one
        // item.
        reply("/resource/decoratehouse/my/comment", "{\"myCommentList\":[{\"storeLogoImageUrl\":\"l\",\"storeName\":\"木子设计\","
                + "\"storeId\":\"1\",\"commentTitleName\":\"好评\",\"commentContent\":\"很用心\",\"commentTime\":\"2016-05-20\","
                + "\"commentPictureList\":[\"c1\"]},{\"storeName\":\"缺少其余字段\"}]}");
        MyCommentActivity comments = start(MyCommentActivity.class);
        final RecyclerView list = (RecyclerView) comments.findViewById(R.id.mRecyclerView);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals(1, requested("/my/comment?mobile=13800138000").size());
        // The single picture link becomes one child view; tapping it opens the gallery with that
        // link as current.
        View comment = row(list, 0);
        assertEquals("很用心", text(comment, R.id.comment_content));
        ViewGroup pictures = (ViewGroup) comment.findViewById(R.id.comment_pictures);
        assertEquals(1, pictures.getChildCount());
        pictures.getChildAt(0).performClick();
        Intent gallery = shadowOf(comments).getNextStartedActivity();
        assertEquals(AlbumGalleryActivity.class.getName(), screen(gallery));
        assertEquals("c1", gallery.getStringExtra("current"));
    }

    @Test
    public void myMarksMergeTheServersListIntoTheLocalTableByDay() throws Exception {
        // A local mark written before the screen opens lands in a group for the current day, ahead
        // of the server's day.
        new MarkDB(DecorateApplication.getInstance()).add(7L, "本地店", "l7");
        // createTime is sent as epoch millis from a local-zone parse, so the row must show
        // 10:00:00 whatever the zone.
        long may20 = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2016-05-20 10:00").getTime();
        reply("/resource/decoratehouse/my/store/mark", "{\"2016-05-20\":[{\"storeId\":1,\"storeName\":\"木子设计\","
                + "\"storeLogo\":\"l1\",\"createTime\":" + may20 + "}]}");
        MyMarkActivity marks = start(MyMarkActivity.class);
        final ListView days = (ListView) marks.findViewById(R.id.marks);
        waitFor(loaded(days));
        assertEquals(1, requested("/my/store/mark?mobile=13800138000").size());
        assertEquals(2, days.getAdapter().getCount());
        // Groups are keyed by day and the newer day comes first.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), days.getAdapter().getItem(0));
        assertEquals("2016-05-20", days.getAdapter().getItem(1));
        ListView stores = (ListView) days.getAdapter().getView(1, null, days).findViewById(R.id.mark_store);
        View store = stores.getAdapter().getView(0, null, stores);
        assertEquals("木子设计", text(store, R.id.store_name));
        assertEquals("10:00:00", text(store, R.id.time));
        // Tapping the server's mark opens its store, and after the merge that mark also exists in
        // the local table.
        stores.performItemClick(store, 0, 0);
        assertEquals(1L, shadowOf(marks).getNextStartedActivity().getLongExtra("storeId", 0));
        assertNotNull(new MarkDB(marks).find(1L));
        // Destroying the screen must stop the request queue it holds in mQueue.
        destroy(marks);
        assertTrue(stopped(marks.mQueue));
    }

    /**
     * Page index and page size are appended per request, e.g. "1&pageSize=20".
     */
    static final String ALBUM_MARKS = "/resource/decoratehouse/delicacyalbum/mark/list?mobile=13800138000&pageIndex=";

    /** Opens my album marks with a full first page of 20 marks, one day's group and the footer. */
    private RecyclerView albumMarks() throws Exception {
        // 20 marks match pageSize=20, so the first page counts as full and the footer stays for
        // the next page.
        StringBuilder page = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            page.append(i == 0 ? "" : ",").append(String.format(MARK, 100 + i));
        }
        reply(ALBUM_MARKS + "1&pageSize=20", "{\"delicacyAlbumMarkList\":[{\"markTime\":\"2016-05-21\","
                + "\"delicacyAlbumMarkItemVOList\":[" + page + "]}]}");
        MyAlbumMarkActivity marks = start(MyAlbumMarkActivity.class);
        final RecyclerView groups = (RecyclerView) marks.findViewById(R.id.recycler_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return groups.getAdapter().getItemCount() == 2;
            }
        });
        return groups;
    }

    @Test
    public void myAlbumMarksLoadTheNextPageAtTheEnd() throws Exception {
        reply(ALBUM_MARKS + "2&pageSize=20", "{\"delicacyAlbumMarkList\":[{\"markTime\":\"2016-05-14\","
                + "\"delicacyAlbumMarkItemVOList\":[" + String.format(MARK, 200) + "]}]}");
        final RecyclerView groups = albumMarks();
        // Nothing beyond page 1 is asked for until the footer comes into view.
        assertTrue(requested("pageIndex=2").isEmpty());
        // Scrolling to position 1, the footer, is what triggers the next page.
        groups.scrollToPosition(1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !requested("pageIndex=2").isEmpty() && groups.getAdapter().getItemViewType(1) != LoadMoreRecyclerView.TYPE_FOOTER;
            }
        });
        settle();
        // Two list requests in all prove the page-2 load is not repeated while settling.
        assertEquals(2, requested("/mark/list").size());
        // Page 2 holds one mark, fewer than 20, so the footer is not kept: the two items are the
        // two day groups.
        assertEquals(2, groups.getAdapter().getItemCount());
        View group = row(groups, 1);
        assertEquals("2016-05-14", text(group, R.id.mark_time));
        assertEquals("作品200", text(row((RecyclerView) group.findViewById(R.id.recycler_view), 0), R.id.album_title));
        // Binding one holder to two positions in turn must leave its inner list with a single item
        // decoration, so rebinding does not stack decorations.
        RecyclerView.ViewHolder holder = groups.getAdapter().createViewHolder(groups, 0);
        groups.getAdapter().bindViewHolder(holder, 0);
        groups.getAdapter().bindViewHolder(holder, 1);
        assertEquals(1, ((RecyclerView) holder.itemView.findViewById(R.id.recycler_view)).getItemDecorationCount());
    }

    @Test
    public void myAlbumMarksRetryAfterAFailedPageListsTheFirstPageOnce() throws Exception {
        // Page 2 has no canned reply in this test; the test waits for the error layout before
        // retrying.
        final RecyclerView groups = albumMarks();
        groups.scrollToPosition(1);
        final View error = ((Activity) groups.getContext()).findViewById(R.id.layout_error);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        // The retry reloads from page 1, exactly one more page-1 request, and the list still ends
        // with two items rather than duplicated groups.
        error.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return requested("pageIndex=1").size() == 2;
            }
        });
        settle();
        assertEquals(2, groups.getAdapter().getItemCount());
    }

    @Test
    public void feedbackRefusesEmptyTextAndPostsTheContent() throws Exception {
        reply("/resource/decoratehouse/feedback", "{\"code\":1}");
        final FeedbackActivity feedback = start(FeedbackActivity.class);
        // The first tap with empty text only toasts; the single post counted below proves nothing
        // was sent then.
        feedback.findViewById(R.id.feedback_button).performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望多些案例");
        feedback.findViewById(R.id.feedback_button).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return feedback.isFinishing();
            }
        });
        List<String> posts = requested("POST /resource/decoratehouse/feedback");
        assertEquals(1, posts.size());
        // The content is sent form-encoded in UTF-8.
        assertTrue(posts.get(0).contains("content=" + URLEncoder.encode("希望多些案例", "UTF-8")));
        assertEquals("提交反馈成功", ShadowToast.getTextOfLatestToast());
    }
}
