/*
 * Opens StoreHomeActivity for store 5 on the tab given by indexId; open() waits until the header
 * shows the store name from the /store/5 reply. The JSON helpers build canned store, album and
 * comment replies. The tests cover local and remote marking, when booking opens the mobile dialog,
 * paging on the works and comments tabs, expanding a store reply, the promotion tab, and stopping
 * the tab fragments' request queues on destroy.
 */
package com.galravia.decoratehouse.store;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravia.decoratehouse.AppTest;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.R;
import com.galravia.decoratehouse.album.AlbumDetailActivity;
import com.galravia.decoratehouse.db.MarkDB;
import com.galravia.decoratehouse.dialog.ValidateMobileDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreHomeActivityTest extends AppTest {

    /**
     * Base path of store 5; the tab requests append to it, e.g. /comment?pageIndex=1.
     */
    static final String S = "/resource/decoratehouse/store/5";

    /** A store detail reply, as /store/{id} gives it. */
    public static String store(String status) {
        // status is passed through unchanged; these tests use RUNNING, where booking opens the
        // dialog, and CLOSED, where it does not.
        return "{\"storeId\":5,\"storeName\":\"木子设计\",\"logoImageUrl\":\"l\","
                + "\"joinYear\":\"3\",\"markCount\":56,\"rankIndex\":2,\"bookingCount\":9,\"isMark\":false,"
                + "\"status\":\"" + status + "\"}";
    }

    private StoreHomeActivity open(int tab) throws Exception {
        final StoreHomeActivity activity = start(StoreHomeActivity.class,
                new Intent().putExtra("storeId", 5L).putExtra("indexId", tab));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "木子设计".equals(text(activity, R.id.store_name));
            }
        });
        return activity;
    }

    public static String text(Object in, int id) {
        // Takes either a View or an Activity; any other object fails the cast.
        View view = in instanceof View ? ((View) in).findViewById(id) : ((Activity) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static int icon(View view) {
        // The resource id the drawable was created from, which tells the two mark icons apart.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    static String album(int id) {
        return "{\"delicacyAlbumId\":" + id + ",\"coverImageUrl\":\"c\",\"name\":\"作品" + id + "\",\"decorationStyle\":\"美式\","
                + "\"roomType\":\"两房\",\"decorationMethod\":\"半包\",\"decorationCost\":\"8\",\"imageCount\":\"2\","
                + "\"storeId\":\"5\",\"storeName\":\"木子设计\"}";
    }

    static String comment(String name, String reply) {
        // A null reply gives status UNREPLY and a JSON null reply; any text gives REPLY with that
        // text.
        return "{\"memberName\":\"" + name + "\",\"memberLogo\":\"m\",\"createTime\":\"2016-06-01\",\"content\":\"不错\","
                + "\"pictures\":[],\"status\":\"" + (reply == null ? "UNREPLY" : "REPLY") + "\",\"reply\":"
                + (reply == null ? "null" : "\"" + reply + "\"") + ",\"replyTime\":\"2016-06-02\","
                + "\"storeName\":\"木子设计\",\"storeLogo\":\"l\"}";
    }

    @Test
    public void headerMarkToggleBookingAndHomeTab() throws Exception {
        reply(S, store("RUNNING"));
        reply(S + "/introduce", "{\"storeId\":5,\"introduce\":\"专注住宅设计\",\"imageUrl\":null,\"joinYear\":\"3\","
                + "\"bookingCount\":9,\"markCount\":56}");
        final StoreHomeActivity activity = open(0);
        // store_rank shows rankIndex 2 from the reply.
        assertEquals("2", text(activity, R.id.store_rank));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.store_introduce) != null
                        && "专注住宅设计".equals(text(activity, R.id.store_introduce));
            }
        });
        assertEquals("入驻示例平台3年", text(activity, R.id.store_join_year));

        View mark = activity.findViewById(R.id.store_mark);
        MarkDB markDB = new MarkDB(activity);
        // Logged out, a mark tap only writes the local MarkDB and switches the icon; the two
        // requests counted later both come after login.
        mark.performClick();
        assertEquals("木子设计", markDB.find(5L).getStoreName());
        assertEquals(R.drawable.icon_mark_on_store, icon(activity.findViewById(R.id.store_mark_icon)));
        // Once a mobile is registered, the next taps post a cancel and then a mark.
        DecorateApplication.getInstance().register("13800138000");
        mark.performClick();
        assertNull(markDB.find(5L));
        assertEquals(R.drawable.icon_mark_store, icon(activity.findViewById(R.id.store_mark_icon)));
        mark.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return requested("/mark").size() == 2;
            }
        });
        String posts = requested("/mark").toString();
        // The replace turns the base path into .../store/mark/cancel; the trailing newline ends
        // the logged path, so "/mark\n" cannot match the cancel post.
        assertTrue(posts.contains("POST " + S.replace("/5", "/mark/cancel\n")));
        assertTrue(posts.contains("POST " + S.replace("/5", "/mark\n")));
        for (String post : requested("/mark")) {
            assertTrue(post.contains("storeId=5") && post.contains("mobile=13800138000"));
        }

        activity.findViewById(R.id.booking).performClick();
        // Booking on a RUNNING store shows the mobile validation dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ValidateMobileDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noBookingForAStoreNotRunningAndAnIntroduceLackingKeysLeavesTheHomeTab() throws Exception {
        reply(S, store("CLOSED"));
        // The introduce reply lacks imageUrl, joinYear and the counts.
        reply(S + "/introduce", "{\"storeId\":5,\"introduce\":\"专注住宅设计\"}");
        StoreHomeActivity activity = open(0);
        activity.findViewById(R.id.booking).performClick();
        // For a CLOSED store no dialog of any kind is created.
        assertNull(ShadowDialog.getLatestDialog());
        settle();
        // With keys missing, the home tab leaves the introduce text empty.
        assertEquals("", text(activity, R.id.store_introduce));
    }

    @Test
    public void worksTabPagesAlbumsAndOpensOne() throws Exception {
        StringBuilder page = new StringBuilder();
        // Ten albums make page 1; page 2 holds one more.
        for (int i = 1; i <= 10; i++) {
            page.append(i == 1 ? "" : ",").append(album(i));
        }
        reply(S, store("RUNNING"));
        reply(S + "/delicacyalbum?pageIndex=1", "{\"storeDelicacyAlbumList\":[" + page + "]}");
        reply(S + "/delicacyalbum?pageIndex=2", "{\"storeDelicacyAlbumList\":[" + album(11) + "]}");
        StoreHomeActivity activity = open(1);
        final RecyclerView grid = (RecyclerView) activity.findViewById(R.id.store_album);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // 11 items are the ten albums plus the footer.
                return grid.getAdapter().getItemCount() == 11;
            }
        });
        // Reaching the footer loads page 2; the count stays 11 but position 10 becomes an album of
        // view type 0, since the short page leaves no footer.
        grid.scrollToPosition(10);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getItemCount() == 11 && grid.getAdapter().getItemViewType(10) == 0;
            }
        });
        assertTrue(requested("/delicacyalbum?pageIndex=2").get(0).startsWith("GET " + S));
        grid.scrollToPosition(0);
        settle();
        // The first child is album 1, opened with albumId 1 as a long.
        grid.getChildAt(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1L, detail.getLongExtra("albumId", 0));
    }

    @Test
    public void commentsPageAndExpandReplyAndPromotionTab() throws Exception {
        // Only the first comment carries a store reply; the other nine are UNREPLY.
        StringBuilder page = new StringBuilder(comment("张三丰", "谢谢"));
        for (int i = 2; i <= 10; i++) {
            page.append(",").append(comment("会员" + i, null));
        }
        reply(S, store("RUNNING"));
        reply(S + "/comment?pageIndex=1", "{\"result\":[" + page + "]}");
        reply(S + "/comment?pageIndex=2", "{\"result\":[" + comment("王五", null) + "]}");
        reply(S + "/promotion/introduce", "{\"introduce\":\"六月免量房费\",\"oneImageUrl\":null,\"twoImageUrl\":null,"
                + "\"time\":\"2016-06-01 至 2016-06-30\"}");
        final StoreHomeActivity activity = open(2);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.store_comments);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 11 && list.getChildCount() > 0;
            }
        });
        View row = list.getChildAt(0);
        // The reply stays hidden until its button is tapped, which hides the button and shows the
        // reply text.
        assertEquals(View.GONE, row.findViewById(R.id.layout_reply).getVisibility());
        row.findViewById(R.id.comment_store_reply).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.comment_store_reply).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_reply).getVisibility());
        assertEquals("谢谢", text(row, R.id.comment_reply));

        // Scrolling to the last position asks for comment page 2.
        list.scrollToPosition(10);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 11 && !requested("comment?pageIndex=2").isEmpty();
            }
        });

        ((TabLayout) activity.findViewById(R.id.tab_store_home)).getTabAt(3).select();
        // Selecting tab 3 loads the promotion reply into its layout.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.promotion_content) != null
                        && "六月免量房费".equals(text(activity, R.id.promotion_content));
            }
        });
        assertEquals("2016-06-01 至 2016-06-30", text(activity, R.id.promotion_time));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_promotion).getVisibility());

        // The fragment list is copied before destroy so it is read as it was while the activity
        // lived.
        List<Fragment> tabs = new ArrayList<Fragment>(activity.getSupportFragmentManager().getFragments());
        destroy(activity);
        // Two tab fragments are present after opening on tab 2 and selecting tab 3.
        assertEquals(2, tabs.size());
        for (Fragment tab : tabs) {
            // mQueue is private, so it is read by reflection; each fragment's queue must be
            // stopped.
            assertTrue(stopped(ReflectionHelpers.getField(tab, "mQueue")));
        }
    }

    @Test
    public void commentNicksAreMaskedAndReplyStatesShow() throws Exception {
        reply(S, store("RUNNING"));
        reply(S + "/comment?pageIndex=1", "{\"result\":[" + comment("张三丰", null) + "," + comment("ab", "谢谢")
                + "," + comment("李", null) + "]}");
        StoreHomeActivity activity = open(2);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.store_comments);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 3;
            }
        });
        // Names of two or more characters keep the first and last around ***, so ab gives a***b,
        // while a single character stays as is. The reply button is visible only for the REPLY
        // comment.
        String[] nicks = {"张***丰", "a***b", "李"};
        int[] button = {View.GONE, View.VISIBLE, View.GONE};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(nicks[i], text(row, R.id.comment_nick));
            assertEquals(button[i], row.findViewById(R.id.comment_store_reply).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.layout_reply).getVisibility());
        }
    }
}
