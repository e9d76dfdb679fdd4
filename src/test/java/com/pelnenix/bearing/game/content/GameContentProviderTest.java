/*
 * Exercises GameContentProvider through the content resolver of a Robolectric GuideActivity. One
 * test stores a player action through the activity and checks the row, its timestamp format and
 * the change notification. It then inserts, updates, reads and deletes a player row through an
 * update URI. The other test checks URI routing, and that a bulk insert containing a duplicate key
 * leaves none of its rows behind.
 */
package com.pelnenix.bearing.game.content;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import com.pelnenix.bearing.game.model.PlayerAction;
import com.pelnenix.bearing.widget.GuideActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameContentProviderTest {
    private final GuideActivity activity = Robolectric.setupActivity(GuideActivity.class);
    private final ContentResolver r = activity.getContentResolver();

    private static ContentValues cv(String id, String name) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("name", name);
        return v;
    }

    /**
     * Queries the columns ordered by _id, strips the dump's opening and closing lines and
     * collapses whitespace.
     */
    private String rows(Uri uri, String... columns) {
        try (Cursor c = r.query(uri, columns, null, null, "_id")) {
            return DatabaseUtils.dumpCursorToString(c).replaceAll("(?s)^[^\n]*\n|\n?<+\n$", "").replaceAll("\\s+", " ");
        }
    }

    @Test
    public void guideActivityStoresPlayerActionsThroughTheProvider() {
        Uri actions = GameContentProvider.getUri("player_actions");
        activity.registerPlayerAction(PlayerAction.TriggerName.ADD_SESSION);
        // The time column must be a yyyy-MM-dd HH:mm:ss string.
        assertTrue(rows(actions, "trigger_name", "time").matches("0 \\{ trigger_name=ADD_SESSION time=\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d }"));
        // The first notification recorded goes to the player_actions URI.
        assertEquals(actions, shadowOf(r).getNotifiedUris().get(0).uri);
        // The returned item URI serves the update, query and delete that follow.
        Uri item = r.insert(GameContentProvider.getUpdateUri("player"), cv("7", "Ann"));
        assertEquals(1, r.update(item, cv("7", "Bo"), null, null));
        assertEquals("0 { name=Bo }", rows(item, "name"));
        assertEquals(1, r.delete(item, null, null));
    }

    @Test
    public void routesKnownUrisOnlyAndRollsBackAFailedBulkInsert() {
        // Only the player update URI has a type; the plain URI gives null, and an unknown table
        // throws.
        assertEquals("playerUpdateType", r.getType(GameContentProvider.getUpdateUri("player")));
        assertNull(r.getType(GameContentProvider.getUri("player")));
        assertThrows(IllegalArgumentException.class, () -> r.query(GameContentProvider.getUri("players"), null, null, null, null));
        Uri categories = GameContentProvider.getUri("categories");
        assertEquals(2, r.bulkInsert(categories, new ContentValues[]{cv("1", "A"), cv("2", "B")}));
        // Id 1 repeats, so the batch fails and its row 3 is rolled back too, leaving only A and B.
        assertThrows(SQLiteException.class, () -> r.bulkInsert(categories, new ContentValues[]{cv("3", "C"), cv("1", "D")}));
        assertEquals("0 { name=A } 1 { name=B }", rows(categories, "name"));
    }
}
