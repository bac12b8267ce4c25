/*
 * Checks the store list screen for one category, which is opened with a category id and name as
 * intent extras. It fetches that category's stores, shows them as rows under the given title, and
 * opens a store's home page when a row is tapped. The open helper starts the screen and waits for
 * an expected row count. The second test counts requests per path to show that a category already
 * loaded is not fetched again, while a category whose reply had no result is fetched again on the
 * next open.
 */
package com.galravia.decoratehouse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galravia.decoratehouse.store.StoreHomeActivity;

import org.junit.Test;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class StoreListActivityTest extends AppTest {

    /**
     * Polls until the stores ListView has exactly rows child views. With rows of 0 the condition
     * can hold before any reply arrives, so callers follow such opens with settle().
     */
    private StoreListActivity open(long categoryId, final int rows) throws Exception {
        Intent intent = new Intent().putExtra("categoryId", categoryId).putExtra("categoryName", "装修公司");
        StoreListActivity list = start(StoreListActivity.class, intent);
        final ListView stores = (ListView) list.findViewById(R.id.stores);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stores.getChildCount() == rows;
            }
        });
        return list;
    }

    @Test
    public void rowsOfTheCategoryShowAndARowOpensItsStore() throws Exception {
        // Category 3 gets two stores, ids 7 and 9, so open waits for two rows.
        reply("/resource/decoratehouse/3", "{\"result\":[" + HomeActivityTest.store(7, "木子设计") + ","
                + HomeActivityTest.store(9, "云上装饰") + "]}");
        StoreListActivity list = open(3, 2);
        ListView stores = (ListView) list.findViewById(R.id.stores);
        assertEquals("装修公司", ((TextView) list.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.layout_loading).getVisibility());
        // Index 1 is the second store in the reply, id 9, named 云上装饰.
        View row = stores.getChildAt(1);
        assertEquals("云上装饰", ((TextView) row.findViewById(R.id.store_name)).getText().toString());
        assertEquals("90", ((TextView) row.findViewById(R.id.store_bc)).getText().toString());
        // The click passes position 1 and id 1, yet storeId must be 9. The store id therefore
        // comes from the row's data, not from the click's id argument, and it is put as a long.
        stores.performItemClick(row, 1, 1);
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(StoreHomeActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(9L, store.getExtras().get("storeId"));
    }

    @Test
    public void eachCategoryIsFetchedOnceThenServedFromMemory() throws Exception {
        reply("/resource/decoratehouse/3", "{\"result\":[" + HomeActivityTest.store(7, "木子设计") + "]}");
        reply("/resource/decoratehouse/5", "{\"result\":[]}");
        open(3, 1);
        // A second open of the same category shows its row at once with the loading layout hidden,
        // and the request count for category 3 stays at one.
        StoreListActivity again = open(3, 1);
        assertEquals(View.GONE, again.findViewById(R.id.layout_loading).getVisibility());
        assertEquals(1, requested("/resource/decoratehouse/3").size());
        open(5, 0);
        settle();
        assertEquals(1, requested("/resource/decoratehouse/5").size());

        // A reply with a code but no result array shows no rows.
        reply("/resource/decoratehouse/4", "{\"code\":0}");
        open(4, 0);
        settle();
        // The next open of category 4 gets one store and expects one row, so the earlier
        // result-less reply left nothing remembered for that category.
        reply("/resource/decoratehouse/4", "{\"result\":[" + HomeActivityTest.store(8, "店") + "]}");
        open(4, 1);
    }
}
