// Stand-in for the Firebase Realtime Database, a server that can't be had here: just the members
// the app calls. Values are stored at their path in an in-memory tree and logged with their path.
package com.google.firebase.database

import android.util.Log
import java.util.UUID

class FirebaseDatabase private constructor() {

    private val root = HashMap<String, Any?>()

    val reference: DatabaseReference
        get() = DatabaseReference(root, emptyList())

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance
    }
}

class DatabaseReference internal constructor(private val root: MutableMap<String, Any?>, private val path: List<String>) {

    /** The last part of the path; null at the root. */
    val key: String?
        get() = path.lastOrNull()

    /** Paths may not hold '.', '#', '$', '[' or ']', as in the real database. */
    fun child(pathString: String): DatabaseReference {
        require(pathString.none { it in ".#$[]" }) { "Invalid Firebase Database path: $pathString" }
        return DatabaseReference(root, path + pathString.split('/').filter { it.isNotEmpty() })
    }

    /** A new child under a new unique key. */
    fun push() = child("-" + UUID.randomUUID().toString().replace("-", "").take(19))

    @Suppress("UNCHECKED_CAST")
    fun setValue(value: Any?) {
        var node = root
        for (part in path.dropLast(1)) {
            node = node.getOrPut(part) { HashMap<String, Any?>() } as MutableMap<String, Any?>
        }
        // Null is kept as a stored value here, whereas the real database deletes the node; objects
        // are also stored as given, not converted.
        node[path.last()] = value
        Log.i("FirebaseDatabase", "/" + path.joinToString("/") + " = " + value)
    }
}
