/*
 * Checks the works list screen. It loads a filter menu and the first page of albums, shows three
 * filter tabs above a RecyclerView, pages through a "加载更多" footer row, scrolls back to the top
 * from a floating button, and reloads page 1 whenever a filter choice changes. Requests to the
 * list path carry style, type and region indexes, with -1 meaning no choice, and an indexPage.
 * Helpers find the tab strip, the list and each tab's drop-down ListView by their positions among
 * the filter view's children.
 */
package com.galravia.decoratehouse;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galravia.decoratehouse.album.AlbumDetailActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorksListActivityTest extends AppTest {

    static final String LIST = "/resource/decoratehouse/delicacyalbum/list";

    /**
     * Builds a list reply of count albums with ids first to first+count-1, all from store 7. For
     * example, albums(20, 1) is one album with id 20.
     */
    static String albums(int first, int count) {
        StringBuilder json = new StringBuilder("{\"delicacyAlbumList\":[");
        for (int id = first; id < first + count; id++) {
            json.append(id == first ? "" : ",").append("{\"delicacyAlbumId\":").append(id)
                    .append(",\"coverImageUrl\":\"\",\"imageCount\":\"6\",\"storeLogoUrl\":\"\",\"storeName\":\"s\","
                            + "\"decorationStyle\":\"美式\",\"roomType\":\"三房\",\"decorationMethod\":\"全包\","
                            + "\"decorationCost\":\"18\",\"storeId\":7}");
        }
        return json.append("]}").toString();
    }

    /**
     * The menu reply carries counts per style name; open waits for three tabs and for rows adapter
     * items.
     */
    private WorksListActivity open(final int rows) throws Exception {
        reply("/resource/decoratehouse/delicacyalbum/menu", "{\"全部风格\":12,\"美式\":5}");
        final WorksListActivity works = start(WorksListActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The item count includes the footer, so the ten albums of a full first page give
                // 11.
                return tabs(works).getChildCount() == 3 && list(works).getAdapter().getItemCount() == rows;
            }
        });
        return works;
    }

    static ViewGroup tabs(WorksListActivity works) {
        return (ViewGroup) ((ViewGroup) works.findViewById(R.id.filterDropDownView)).getChildAt(0);
    }

    static RecyclerView list(WorksListActivity works) {
        return (RecyclerView) works.findViewById(R.id.album_list);
    }

    /** Opens the filter's tab and returns its list of choices. */
    static ListView menu(WorksListActivity works, int position) {
        // The looper is idled after the tap so the opened drop-down is laid out before its views
        // are looked up.
        tabs(works).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The filter view's third child holds the drop-downs; its last child has one ListView per
        // tab, in tab order.
        ViewGroup body = (ViewGroup) ((ViewGroup) works.findViewById(R.id.filterDropDownView)).getChildAt(2);
        return (ListView) ((ViewGroup) body.getChildAt(body.getChildCount() - 1)).getChildAt(position);
    }

    private void waitForRequest(final String query) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Matches only a request made with exactly this query string.
                return !requested(LIST + "?" + query).isEmpty();
            }
        });
    }

    @Test
    public void filtersPagingFloatButtonAndRowsWork() throws Exception {
        // Replies are registered per full query: the unfiltered page 1 has ten albums, and style
        // index 1 has the single album 20.
        reply(LIST + "?style=-1&type=-1&region=-1&indexPage=1", albums(1, 10));
        reply(LIST + "?style=1&type=-1&region=-1&indexPage=1", albums(20, 1));
        final WorksListActivity works = open(11);
        assertEquals("风格", ((TextView) tabs(works).getChildAt(0)).getText().toString());
        assertEquals("区域", ((TextView) tabs(works).getChildAt(2)).getText().toString());

        final RecyclerView list = list(works);
        list.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 10 follows the ten albums and is the footer row.
        TextView footer = (TextView) list.findViewHolderForAdapterPosition(10).itemView;
        assertEquals("加载更多", footer.getText().toString());
        footer.performClick();
        // No reply exists yet for page 2, so this request fails once settle() lets it finish.
        waitForRequest("style=-1&type=-1&region=-1&indexPage=2");
        settle();
        // the page that failed is asked for again at the next tap
        reply(LIST + "?style=-1&type=-1&region=-1&indexPage=2", albums(11, 3));
        list.findViewHolderForAdapterPosition(10).itemView.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 13;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // After the second page loads the list is no longer at the top, which makes the button's
        // effect visible.
        assertTrue(layout.findFirstVisibleItemPosition() > 0);
        works.findViewById(R.id.float_button).performClick();
        // The clock is advanced three seconds so the scroll back to the top can run to completion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, layout.findFirstVisibleItemPosition());

        // Tab 0 opens the style choices; the row at position 2 shows 美式, with its count of 5 from
        // the menu reply followed by 套.
        ListView styles = menu(works, 0);
        View american = styles.getChildAt(2);
        assertEquals("美式", ((TextView) american.findViewById(R.id.filter_item)).getText().toString());
        assertEquals("5套", ((TextView) american.findViewById(R.id.filter_statistics)).getText().toString());
        // Picking it requests style=1, whose reply holds album 20 alone, so the list drops to one
        // item and the tab takes the chosen name.
        styles.performItemClick(american, 2, 2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list(works).getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("美式", ((TextView) tabs(works).getChildAt(0)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        list(works).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent album = shadowOf(works).getNextStartedActivity();
        assertEquals(AlbumDetailActivity.class.getName(), album.getComponent().getClassName());
        // The detail intent gets storeId as the string "7" and albumId as the long 20.
        assertEquals("7", album.getStringExtra("storeId"));
        assertEquals(20L, album.getLongExtra("albumId", 0));
    }

    @Test
    public void choicesMapToIndexesAndCombineInTheUrlAnEmptyPageShowsNoWorks() throws Exception {
        // Registered on the bare list path; the filtered requests below are answered as these
        // waits require.
        reply(LIST, albums(1, 10));
        WorksListActivity works = open(11);
        // Each pair is a tab and a position. Tracing against the queries, the index sent is
        // position minus one, and position 0 sends -1. Tapping tab 0 at 12 gives style=11, and
        // later tapping it at 0 clears style to -1 while type and region keep their values.
        int[][] taps = {{0, 12}, {1, 8}, {2, 1}, {0, 0}, {1, 1}, {2, 8}, {0, 1}};
        String[] queries = {"style=11&type=-1&region=-1", "style=11&type=7&region=-1", "style=11&type=7&region=0",
                "style=-1&type=7&region=0", "style=-1&type=0&region=0", "style=-1&type=0&region=7",
                "style=0&type=0&region=7"};
        for (int i = 0; i < taps.length; i++) {
            menu(works, taps[i][0]).performItemClick(null, taps[i][1], taps[i][1]);
            // Each change restarts at page 1 and combines all three current choices.
            waitForRequest(queries[i] + "&indexPage=1");
        }
        // From here the list replies are empty, and the footer tap still asks for page 2 with the
        // current filters.
        reply(LIST, "{\"delicacyAlbumList\":[]}");
        list(works).scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idle();
        list(works).findViewHolderForAdapterPosition(10).itemView.performClick();
        waitForRequest("style=0&type=0&region=7&indexPage=2");

        // Position 3 on the type tab gives type=2 and resets to page 1. The empty page then hides
        // the list and shows the empty layout.
        menu(works, 1).performItemClick(null, 3, 3);
        waitForRequest("style=0&type=2&region=7&indexPage=1");
        final View empty = works.findViewById(R.id.layout_empty);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, list(works).getVisibility());
    }
}
