/*
 * Extensions that turn Android Cursor rows into values through a caller-supplied mapper, each
 * starting from the first row and moving the cursor as they go.
 */
package ecm2.android.Extensions

import android.database.Cursor

fun<T> Cursor.map(mapper: (cursor: Cursor) -> T): List<T> {
    val list = mutableListOf<T>()

    // An empty cursor makes moveToFirst false, so the result is an empty list and the mapper is
    // never called.
    if (moveToFirst()) {
        do {
            list.add(mapper(this))
        } while (moveToNext())
    }

    return list
}

// Like map, but rows for which the mapper returns null are skipped
fun<T> Cursor.compactMap(mapper: (cursor: Cursor) -> T?): List<T> {
    val list = mutableListOf<T>()

    if (moveToFirst()) {
        do {
            mapper(this)?.let {
                list.add(it)
            }
        } while (moveToNext())
    }

    return list
}

fun<T> Cursor.first(mapper: (cursor: Cursor) -> T?): T? {
    // Only the first row is read; an empty cursor gives null.
    return if (moveToFirst()) mapper(this) else null
}
