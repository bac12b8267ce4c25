/*
 * Drives HelloActivity through its three start paths, reading the activities it started from the
 * Robolectric shadows. The first run goes to the guide and then home. A later run warms the cache,
 * syncs marks and then goes home. Leaving early starts nothing.
 */
package com.galravia.decoratehouse;

import android.content.Intent;
import android.os.Looper;

import com.galravia.decoratehouse.cache.CacheKey;
import com.galravia.decoratehouse.db.MarkDB;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HelloActivityTest extends AppTest {

    @Test
    public void firstRunOpensGuideAndLeavingItOpensHome() throws Exception {
        HelloActivity hello = start(HelloActivity.class);
        // The guide is started for a result, which is why the test later feeds that result back.
        ShadowActivity.IntentForResult guide = shadowOf(hello).getNextStartedActivityForResult();
        assertEquals(GuideActivity.class.getName(), guide.intent.getComponent().getClassName());

        GuideActivity guideActivity = start(GuideActivity.class, guide.intent);
        guideActivity.findViewById(R.id.guide_start).performClick();
        assertTrue(guideActivity.isFinishing());
        // Hands the guide's result code back to the splash, as the framework would when the guide
        // finishes.
        shadowOf(hello).receiveResult(guide.intent, shadowOf(guideActivity).getResultCode(), null);
        Intent home = shadowOf(hello).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void laterRunPrefetchesSyncsMarksAndOpensHomeAfterThreeSeconds() throws Exception {
        reply("/resource/decoratehouse/home/page", "{\"result\":[],\"hotStoreList\":[]}");
        reply("/resource/decoratehouse/home/store", "{\"hotStoreList\":[{\"storeId\":1}]}");
        reply("/resource/decoratehouse/leftmenu", "{\"result\":[]}");
        reply("/resource/decoratehouse/store/mark/synchronize", "{\"code\":1}");
        // Calling isFirstRun once beforehand makes the splash start on a later run.
        new GuideService().isFirstRun();
        // A registered phone number, which the test expects to see in the mark sync request.
        DecorateApplication.getInstance().register("13800138000");
        // A saved mark, so that the splash has something to synchronize.
        new MarkDB(DecorateApplication.getInstance()).add(7L, "店", "logo");

        final HelloActivity hello = start(HelloActivity.class);
        // Replies come back on the main looper, so this waits until both cache keys are filled and
        // the sync request has arrived.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DecorateApplication.getJsonCache().getJson(CacheKey.HOMESTORE) != null
                        && DecorateApplication.getJsonCache().getJson(CacheKey.ADVERTISEMENT) != null
                        && !requested("/store/mark/synchronize").isEmpty();
            }
        });
        assertTrue(requested("/store/mark/synchronize").get(0).contains("13800138000"));
        // Nothing may start before the delay has passed.
        assertEquals(null, shadowOf(hello).getNextStartedActivity());
        // Moves the looper clock forward by the 3 s delay so the posted start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent home = shadowOf(hello).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void leavingTheSplashBeforeTheDelayOpensNothingAndStopsItsQueue() throws Exception {
        new GuideService().isFirstRun();
        HelloActivity hello = start(HelloActivity.class);
        // Destroys the splash before its delay ends, so the delayed start must be dropped.
        destroy(hello);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(hello).getNextStartedActivity());
        // The splash's request queue must have been stopped on destroy, shown by its cache thread
        // ending.
        assertTrue(stopped(hello.mQueue));
    }
}
