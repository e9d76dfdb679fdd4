package com.pelnenix.bearing.client.eventguide.detail

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import com.pelnenix.bearing.client.model.Attendee
import com.pelnenix.bearing.client.util.db.StorageManager

/** The DAOs DetailActivity reads stored records through (the app database). */
object BR_DB_MANAGER {
    fun getDatabaseManager() = DatabaseManager

    object DatabaseManager {
        fun getAttendeeDao() = AttendeeDao
        fun getProductsDao() = ProductsDao
    }

    object AttendeeDao {
        fun getAttendee(oid: String?): Attendee? = oid?.let { row("attendees", it, Attendee::fromCursor) }
    }

    object ProductsDao {
        fun getProduct(productId: String): ContentValues? = rowValues("products", productId)
    }

    /** The stored row of the table with this oid as values; null when absent. */
    internal fun rowValues(table: String, oid: String): ContentValues? =
        row(table, oid) { c -> ContentValues().also { DatabaseUtils.cursorRowToContentValues(c, it) } }

    /** The first row of the table with this oid, read by [read]; null when absent. */
    private fun <T> row(table: String, oid: String, read: (Cursor) -> T): T? =
        StorageManager.getInstance().getWritableDatabase()
            .query(table, null, "oid = ?", arrayOf(oid), null, null, null)
            .use { if (it.moveToFirst()) read(it) else null }
}
