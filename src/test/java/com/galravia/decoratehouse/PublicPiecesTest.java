/*
 * Drives public pieces directly rather than through a screen: the menu category adapter, the JSON
 * caches, three image listeners, the ripple animation and GuideService's first-run flag.
 * response() builds the container Volley would hand a listener, with a bitmap or with null while
 * loading. resource() reads the resource id a drawable was made from, through its Robolectric
 * shadow, so the tests can tell which placeholder was set.
 */
package com.galravia.decoratehouse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.galravia.decoratehouse.anim.AnimImageListener;
import com.galravia.decoratehouse.anim.BackgroundImageListener;
import com.galravia.decoratehouse.anim.RippleAnimation;
import com.nineoldandroids.animation.ValueAnimator;
import com.galravia.decoratehouse.cache.ACache;
import com.galravia.decoratehouse.cache.DiskJsonCache;
import com.galravia.decoratehouse.cache.MemoryJsonCache;
import com.galravia.decoratehouse.vo.Category;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The public pieces no screen uses yet; and GuideService's first run. */
public class PublicPiecesTest extends AppTest {

    /**
     * A single 4×4 bitmap shared by the tests, so that assertSame can prove the listener set this
     * exact bitmap.
     */
    final Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

    static DecorateApplication app() {
        return DecorateApplication.getInstance();
    }

    /** What Volley hands a listener: a bitmap, or null while it is not loaded yet. */
    static ImageLoader.ImageContainer response(Bitmap bitmap) {
        // ImageContainer is an inner class and needs an ImageLoader instance. The loader is given
        // a null cache because it never loads anything here.
        return new ImageLoader(Volley.newRequestQueue(app()), null).new ImageContainer(bitmap, "u", "u", null);
    }

    static int resource(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    static Category category(long id, String name) {
        Category category = new Category();
        category.setId(id);
        category.setName(name);
        return category;
    }

    @Test
    public void menuCategoriesShowIconsTheSelectedOneAndClicks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Category> clicked = new ArrayList<Category>();
        List<Category> categories = Arrays.asList(category(1, "装修设计"), category(148, "高端设计"));
        MenuCategoriesAdapter adapter = new MenuCategoriesAdapter(activity, categories, new MenuCategoriesAdapter.OnMenuClickListener() {
            public void onClick(Category category) {
                clicked.add(category);
            }
        });
        // Id 148 is current, so row 1, the second category, draws as selected.
        adapter.setCurrentCategoryId(148L);
        ListView parent = new ListView(activity);
        // Passing a null convertView makes the adapter build a new row.
        View row = adapter.getView(1, null, parent);
        Button button = (Button) row.findViewById(R.id.menu_category);
        assertEquals("高端设计", button.getText().toString());
        assertTrue(button.isSelected());
        assertEquals(R.drawable.icon_148, resource(button.getCompoundDrawables()[0]));
        button.performClick();
        assertEquals(Arrays.asList(categories.get(1)), clicked);

        // Reusing the row gives back the same view, now set to category 1: no longer selected and
        // showing icon_1. Every field of a reused row has to be set again.
        assertSame(row, adapter.getView(0, row, parent));
        assertFalse(button.isSelected());
        assertEquals(R.drawable.icon_1, resource(button.getCompoundDrawables()[0]));
    }

    @Test
    public void cachesKeepJson() throws Exception {
        // Written through one DiskJsonCache and read through a new one, which shows the data lives
        // in ACache and not in the wrapper.
        new DiskJsonCache(ACache.get(app())).putJson("k", new JSONObject("{\"a\":1}"));
        DiskJsonCache disk = new DiskJsonCache(ACache.get(app()));
        assertEquals(1, disk.getJson("k").getInt("a"));
        assertNull(disk.getJson("none"));
        MemoryJsonCache memory = new MemoryJsonCache();
        JSONObject json = new JSONObject("{\"b\":2}");
        memory.putJson("x", json);
        // The memory cache hands back the very object it was given.
        assertSame(json, memory.getJson("x"));
        assertNull(memory.getJson("y"));
    }

    @Test
    public void rectifyListenerIgnoresAStaleUrl() {
        ImageView view = new ImageView(app());
        // Both listeners share one view. stale is made first and current second, and calls to
        // stale after that change nothing, as the assertNull that follows shows.
        RectifyImageListener stale = new RectifyImageListener(view, "http://a", R.drawable.home_logo_default, R.drawable.list_logo_default);
        RectifyImageListener current = new RectifyImageListener(view, "http://b", R.drawable.home_logo_default, R.drawable.list_logo_default);
        stale.onResponse(response(bitmap), false);
        stale.onErrorResponse(new VolleyError());
        assertNull(view.getDrawable());
        // A null bitmap on an immediate reply sets the first id, the loading placeholder. An error
        // sets the second id.
        current.onResponse(response(null), true);
        assertEquals(R.drawable.home_logo_default, resource(view.getDrawable()));
        current.onResponse(response(bitmap), false);
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
        current.onErrorResponse(new VolleyError());
        assertEquals(R.drawable.list_logo_default, resource(view.getDrawable()));
    }

    @Test
    public void animAndBackgroundListenersSetTheImage() {
        ImageView image = new ImageView(app());
        Animation animation = new AlphaAnimation(0f, 1f);
        AnimImageListener anim = new AnimImageListener(image, R.drawable.home_logo_default, R.drawable.list_logo_default, animation);
        anim.onResponse(response(null), true);
        assertEquals(R.drawable.home_logo_default, resource(image.getDrawable()));
        // While the placeholder shows, no animation starts. The animation starts only once a real
        // bitmap arrives.
        assertNull(image.getAnimation());
        anim.onResponse(response(bitmap), false);
        assertSame(bitmap, ((BitmapDrawable) image.getDrawable()).getBitmap());
        assertSame(animation, image.getAnimation());
        anim.onErrorResponse(new VolleyError());
        assertEquals(R.drawable.list_logo_default, resource(image.getDrawable()));

        View view = new View(app());
        BackgroundImageListener background = new BackgroundImageListener(view, R.drawable.list_logo_default);
        // The background listener sets nothing while loading. It has only an error image to show.
        background.onResponse(response(null), true);
        assertNull(view.getBackground());
        background.onResponse(response(bitmap), false);
        assertSame(bitmap, ((BitmapDrawable) view.getBackground()).getBitmap());
        background.onErrorResponse(new VolleyError());
        assertEquals(R.drawable.list_logo_default, resource(view.getBackground()));
    }

    @Test
    public void rippleGrowsShrinksAndEndsAtFullSize() {
        // an animation an earlier test left running stays in the library's static lists
        ValueAnimator.clearAllAnimations();
        View view = new View(app());
        // The scale goes above 1.05 by 120 ms, drops below 0.95 by 260 ms and is back at 1 by 660
        // ms.
        RippleAnimation.startAnimation(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
        assertTrue(view.getScaleX() > 1.05f && view.getScaleY() > 1.05f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(140));
        assertTrue(view.getScaleX() < 0.95f && view.getScaleY() < 0.95f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1f, view.getScaleX(), 0.001f);
        assertEquals(1f, view.getScaleY(), 0.001f);
    }

    @Test
    public void guideRunsOnlyTheFirstTime() {
        // Fresh instances all see the same flag, so the first-run state is kept outside the
        // object. Only the first call, across instances, returns true.
        assertTrue(new GuideService().isFirstRun());
        assertFalse(new GuideService().isFirstRun());
        assertFalse(new GuideService().isFirstRun());
    }
}
