/*
 * Checks that HomeActivity's side menu and StoreListActivity's title popup each start the right
 * screen. IDS and NAMES give the category extras expected for each item index. Every click's
 * intent is taken from the shadow and compared by assertOpens. The side menu's category items
 * start with a request code, while the popup's items and both settings buttons use a plain start.
 */
package com.galravia.decoratehouse;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTest {

    /**
     * IDS and NAMES are parallel: entry i is the category of the ith item in each items array. An
     * index of IDS.length or more skips the extras check, as for the album and settings items.
     */
    static final long[] IDS = {1, 2, 3, 5, 148};
    static final String[] NAMES = {"装修设计", "二手房精装", "装修公司", "监理", "高端设计"};

    static void assertOpens(Intent intent, Class<?> screen, int i) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        if (i < IDS.length) {
            // get returns the boxed extra, so it equals IDS[i] only if it was put as a long. An
            // int extra of 1 would fail against 1L.
            assertEquals(IDS[i], intent.getExtras().get("categoryId"));
            assertEquals(NAMES[i], intent.getStringExtra("categoryName"));
        }
    }

    @Test
    public void sideMenuOpensEachCategoryTheWorksListAndSettingsAndHomeClosesIt() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        ShadowActivity screen = shadowOf(home);
        home.findViewById(R.id.menu).performClick();
        // Gives the menu's open animation time to finish before visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(home.getSideMenu().isMenuVisible());
        home.findViewById(R.id.side_menu_home).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(home.getSideMenu().isMenuVisible());
        assertFalse(home.isFinishing());

        // The album item comes last, at index 5, which is past IDS, so its WorksListActivity
        // intent is checked without category extras.
        int[] items = {R.id.side_menu_c1, R.id.side_menu_c2, R.id.side_menu_c3, R.id.side_menu_c5, R.id.side_menu_c148,
                R.id.side_menu_album};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            ShadowActivity.IntentForResult next = screen.getNextStartedActivityForResult();
            assertEquals(SideMenuBaseActivity.SECOND_PAGE, next.requestCode);
            assertOpens(next.intent, i < IDS.length ? StoreListActivity.class : WorksListActivity.class, i);
        }
        home.findViewById(R.id.side_menu_setting).performClick();
        // Settings is checked through getNextStartedActivity, not getNextStartedActivityForResult.
        assertOpens(screen.getNextStartedActivity(), SettingActivity.class, IDS.length);
    }

    @Test
    public void popupMenuOpensEachCategoryAndTheWorksListThenCloses() throws Exception {
        // categoryId is put as 2L so the screen's category matches the long values in IDS.
        Intent intent = new Intent().putExtra("categoryId", 2L).putExtra("categoryName", "二手房精装");
        StoreListActivity list = start(StoreListActivity.class, intent);
        ShadowActivity screen = shadowOf(list);
        int[] items = {R.id.title_menu_c1, R.id.title_menu_c2, R.id.title_menu_c3, R.id.title_menu_c5, R.id.title_menu_c148,
                R.id.title_menu_album};
        for (int i = 0; i < items.length; i++) {
            // Reopens the popup on every pass, because clicking an item dismisses it, as the
            // assertFalse that follows checks.
            list.findViewById(R.id.option_menu).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            popup.getContentView().findViewById(items[i]).performClick();
            assertFalse(popup.isShowing());
            assertOpens(screen.getNextStartedActivity(), i < IDS.length ? StoreListActivity.class : WorksListActivity.class, i);
        }
        list.findViewById(R.id.settings).performClick();
        assertOpens(screen.getNextStartedActivity(), SettingActivity.class, IDS.length);
        // The title's back button finishes the list screen.
        list.findViewById(R.id.back).performClick();
        assertTrue(list.isFinishing());
    }
}
