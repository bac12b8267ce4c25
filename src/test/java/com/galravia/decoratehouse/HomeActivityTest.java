/*
 * Checks HomeActivity against canned server replies, pulling each launched Intent from the shadow
 * in the order the taps happened. getNextStartedActivity takes one Intent off the queue per call,
 * so every assertion must follow its own tap. The second test calls the private subStr method by
 * reflection and checks its byte cut on mixed Latin and Chinese text.
 */
package com.galravia.decoratehouse;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravia.decoratehouse.album.AlbumDetailActivity;
import com.galravia.decoratehouse.store.StoreHomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppTest {

    /**
     * bookingCount is id times 10, so store 9 shows 90 as its rank text.
     */
    static String store(long id, String name) {
        return "{\"storeId\":" + id + ",\"storeName\":\"" + name + "\",\"rankIndex\":1,\"bookingCount\":" + (id * 10)
                + ",\"logoImageUrl\":\"\",\"roundLogoImageUrl\":\"\",\"coverImageUrl\":\"\"}";
    }

    @Test
    public void homeShowsAdvertsStoresAlbumsAndEachButtonWorks() throws Exception {
        reply("/resource/decoratehouse/home/page", "{\"result\":["
                + "{\"imageUrl\":\"\",\"categoryId\":148,\"categoryName\":\"高端设计\"},"
                + "{\"imageUrl\":\"\",\"categoryId\":3,\"categoryName\":\"装修公司\"}],"
                + "\"hotStoreList\":[" + store(7, "木子设计") + "," + store(9, "云上装饰") + "]}");
        reply("/resource/decoratehouse/home/delicacyalbum", "{\"recommendDelicacyAlbumList\":[{\"delicacyAlbumId\":101,"
                + "\"coverImageUrl\":\"\",\"decorationStyle\":\"美式\",\"roomType\":\"三房\",\"decorationMethod\":\"全包\","
                + "\"decorationCost\":\"18\",\"title\":\"t\",\"storeName\":\"s\",\"storeId\":\"9\"}]}");
        // Answers the version check. The wait below also asserts the exact query the activity
        // sends.
        reply("/interface.php", "{\"app_version\":1,\"version_info\":\"\",\"apk_url\":\"\"}");
        final HomeActivity home = start(HomeActivity.class);
        final ViewPager pager = (ViewPager) home.findViewById(R.id.home_pages);
        final GridView grid = (GridView) home.findViewById(R.id.grid_hot_store);
        final ListView albums = (ListView) home.findViewById(R.id.home_album_recommend);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends once 2 adverts, 2 stores, 1 album and the version request are all
                // in place.
                return pager.getChildCount() == 2 && grid.getChildCount() == 2 && albums.getChildCount() == 1
                        && !requested("/interface.php?act=getAndroidVersion&appId=3").isEmpty();
            }
        });
        ShadowActivity screen = shadowOf(home);
        pager.getChildAt(0).performClick();
        // The first advert carries categoryId 148, which its tap passes on.
        assertEquals(148L, screen.getNextStartedActivity().getLongExtra("categoryId", 0));
        assertEquals("云上装饰", ((TextView) grid.getChildAt(1).findViewById(R.id.hot_store_name)).getText().toString());
        assertEquals("90", ((TextView) grid.getChildAt(1).findViewById(R.id.hot_store_rank)).getText().toString());
        // Position 1 is the second store, id 9.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent store = screen.getNextStartedActivity();
        assertEquals(StoreHomeActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(9L, store.getExtras().get("storeId"));
        // The method and cost fields are joined: "全包" plus "18".
        assertEquals("全包18", ((TextView) albums.getChildAt(0).findViewById(R.id.album_decoration_method)).getText().toString());
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult album = screen.getNextStartedActivityForResult();
        assertEquals(AlbumDetailActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals("9", album.intent.getStringExtra("storeId"));
        assertEquals(101L, album.intent.getLongExtra("albumId", 0));

        // buttons, ids and names are parallel arrays, so index i ties each button to its expected
        // category.
        int[] buttons = {R.id.home_nav_c1, R.id.home_nav_c2, R.id.home_nav_c3, R.id.home_nav_c5, R.id.home_nav_c148};
        long[] ids = {1, 2, 3, 5, 148};
        String[] names = {"装修设计", "二手房精装", "装修公司", "监理", "高端设计"};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent list = screen.getNextStartedActivity();
            assertEquals(StoreListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(ids[i], list.getExtras().get("categoryId"));
            assertEquals(names[i], list.getStringExtra("categoryName"));
        }
        home.findViewById(R.id.home_nav_album).performClick();
        assertEquals(WorksListActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.settings).performClick();
        assertEquals(SettingActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.menu).performClick();
        // Lets the side menu's opening run for a second before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(home.getSideMenu().isMenuVisible());
        home.getSideMenu().closeMenu(false);

        // Back pressed once only shows the toast; the second press finishes the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void subStrCutsByGb2312BytesWithoutSplittingACharacter() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        Method subStr = HomeActivity.class.getDeclaredMethod("subStr", String.class, int.class);
        subStr.setAccessible(true);
        // Each Chinese character counts as 2 bytes: "ab" is 2 bytes and "装" 2 more, which fills 4.
        assertEquals("ab装", subStr.invoke(home, "ab装修", 4));
        // A limit of 5 fits "装修" (4 bytes); the third character would make 6, so it is left out.
        assertEquals("装修", subStr.invoke(home, "装修设计", 5));
        assertEquals("abc", subStr.invoke(home, "abc", 3));
        // One byte cannot hold a 2-byte character, so the result is empty.
        assertEquals("", subStr.invoke(home, "装", 1));
        assertNull(subStr.invoke(home, null, 4));
    }
}
