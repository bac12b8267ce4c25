/*
 * Checks the two local mark stores. MarkDB keeps one row per store id with its name, logo and
 * create time, and AlbumMarkDB keeps marked album ids; both list newest first. The last test
 * hand-builds a version 1 database with only the store table. It then checks that opening it
 * through the helpers keeps the old store row and allows album marks.
 */
package com.galravia.decoratehouse.db;

import android.database.sqlite.SQLiteDatabase;

import com.galravia.decoratehouse.AppTest;
import com.galravia.decoratehouse.DecorateApplication;
import com.galravia.decoratehouse.vo.AlbumMark;
import com.galravia.decoratehouse.vo.StoreMark;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The local mark tables: add, find, delete, newest first, and the upgrade from version 1. */
public class MarkDBTest extends AppTest {

    /**
     * Ids alone are compared so that order and membership are what the assertions check.
     */
    static List<Long> stores(List<StoreMark> marks) {
        List<Long> ids = new ArrayList<Long>();
        for (StoreMark mark : marks) {
            ids.add(mark.getStoreId());
        }
        return ids;
    }

    static List<Long> albums(List<AlbumMark> marks) {
        List<Long> ids = new ArrayList<Long>();
        for (AlbumMark mark : marks) {
            ids.add(mark.getAlbumId());
        }
        return ids;
    }

    @Test
    public void storeMarksNewestFirstAndAReMarkReplacesTheRow() throws Exception {
        MarkDB marks = new MarkDB(DecorateApplication.getInstance());
        marks.add(1L, "一店", "l1");
        // The pauses keep create times apart, so the newest-first order cannot tie.
        Thread.sleep(5);
        marks.add(2L, "二店", "l2");
        Thread.sleep(5);
        assertEquals(Arrays.asList(2L, 1L), stores(marks.findAll()));
        // Marking store 1 again replaces its name and logo and moves it to the front, so the table
        // keeps one row per id.
        marks.add(1L, "一店新名", "l1b");
        assertEquals(Arrays.asList(1L, 2L), stores(marks.findAll()));
        assertEquals("一店新名", marks.find(1L).getStoreName());
        assertEquals("l1b", marks.find(1L).getStoreLogo());

        StoreMark old = new StoreMark();
        old.setStoreId(3L);
        old.setStoreName("三店");
        old.setStoreLogo("l3");
        old.setCreateTime(new Date(1000));
        // edit keeps the given create time; 1000 ms is older than the other rows, so store 3 sorts
        // last.
        marks.edit(old);
        assertEquals(Arrays.asList(1L, 2L, 3L), stores(marks.findAll()));
        assertEquals(1000, marks.find(3L).getCreateTime().getTime());

        marks.delete(2L);
        assertNull(marks.find(2L));
        assertEquals(Arrays.asList(1L, 3L), stores(marks.findAll()));
    }

    @Test
    public void albumMarksNewestFirstAndDeleted() throws Exception {
        AlbumMarkDB marks = new AlbumMarkDB(DecorateApplication.getInstance());
        // Nothing has been marked yet, so the check is false.
        assertFalse(marks.isMarked(101L));
        marks.add(101L);
        Thread.sleep(5);
        marks.add(102L);
        assertTrue(marks.isMarked(101L));
        assertEquals(Arrays.asList(102L, 101L), albums(marks.findAll()));
        marks.delete(101L);
        assertFalse(marks.isMarked(101L));
        assertEquals(Arrays.asList(102L), albums(marks.findAll()));
    }

    @Test
    public void aVersionOneDatabaseKeepsItsStoresAndGainsTheAlbumTable() {
        // The file is created at the database path named decoratehouse.db; mkdirs covers a
        // databases directory that does not exist yet.
        File file = DecorateApplication.getInstance().getDatabasePath("decoratehouse.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Only the store table exists, and the insert's values follow the column order name, logo,
        // time, id.
        v1.execSQL("CREATE TABLE store_mark (store_name TEXT, store_logo TEXT, create_time NUMBER, store_id INTEGER PRIMARY KEY)");
        v1.execSQL("INSERT INTO store_mark VALUES (?, ?, ?, ?)", new Object[]{"旧店", "l9", 1000L, 9L});
        // Version 1 is recorded so the helpers open an older database rather than a fresh one.
        v1.setVersion(1);
        v1.close();

        assertEquals("旧店", new MarkDB(DecorateApplication.getInstance()).find(9L).getStoreName());
        AlbumMarkDB albums = new AlbumMarkDB(DecorateApplication.getInstance());
        albums.add(101L);
        assertTrue(albums.isMarked(101L));
    }
}
