// Stand-in for Cloud Firestore, which no registry here serves. Each collection is a JSON file of
// documents (id to fields) under firestore/ on the class path (stubs/data); queries order by a field.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class FirebaseFirestore private constructor() {
    fun collection(path: String) = Query(path, null, Query.Direction.ASCENDING)

    /** Offline, a query finds no cached documents and fails, as Firestore's does. */
    fun disableNetwork(): Task<Void?> = Task.forResult<Void?>(null).also { online = false }

    fun enableNetwork(): Task<Void?> = Task.forResult<Void?>(null).also { online = true }

    companion object {
        private val instance = FirebaseFirestore()
        internal var online = true

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

open class Query internal constructor(private val path: String, private val field: String?, private val direction: Direction) {
    enum class Direction { ASCENDING, DESCENDING }

    fun orderBy(field: String, direction: Direction) = Query(path, field, direction)

    fun get(): Task<QuerySnapshot> {
        if (!FirebaseFirestore.online) return Task.forException(FirebaseFirestoreException("Failed to get documents from server. (The client is offline.)"))
        // A collection with no JSON file fails here, where Firestore answers a query on an empty
        // collection with an empty snapshot.
        val stream = javaClass.classLoader!!.getResourceAsStream("firestore/$path.json")
            ?: return Task.forException(FirebaseFirestoreException("No collection $path"))
        val type = object : TypeToken<LinkedHashMap<String, JsonObject>>() {}.type
        val documents: Map<String, JsonObject> = stream.reader().use { Gson().fromJson(it, type) }
        var list = documents.map { QueryDocumentSnapshot(it.key, it.value) }
        if (field != null) {
            // Documents lacking the field sort first as null, last when descending, where
            // Firestore leaves them out; maps and arrays also count as null here.
            list = list.sortedWith(compareBy { it.value(field) })
            if (direction == Direction.DESCENDING) list = list.reversed()
        }
        return Task.forResult(QuerySnapshot(list))
    }
}

class QuerySnapshot(private val documents: List<QueryDocumentSnapshot>) : Iterable<QueryDocumentSnapshot> {
    override fun iterator() = documents.iterator()
}

class QueryDocumentSnapshot(val id: String, private val fields: JsonObject) {
    val data: Map<String, Any?>
        get() = Gson().fromJson(fields, Map::class.java) as Map<String, Any?>

    internal fun value(field: String): Comparable<*>? {
        val element = fields.get(field)
        if (element == null || !element.isJsonPrimitive) return null
        val primitive = element.asJsonPrimitive
        return if (primitive.isNumber) primitive.asDouble else primitive.asString
    }

    /** Fills the class's fields by name. */
    fun <T> toObject(valueType: Class<T>): T = Gson().fromJson(fields, valueType)
}

class FirebaseFirestoreException(message: String) : Exception(message)
