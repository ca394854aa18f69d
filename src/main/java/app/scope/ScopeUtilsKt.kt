/*
 * Helpers that merge two collections without duplicates and gather non-empty scopes into a
 * CompactList.
 */
package app.scope

import collections.CompactList
import scopes.Scope

fun <T> Collection<T>?.plus(collection: Collection<T>): Collection<T>? {
    when {
        collection.isEmpty() -> {
            return this
        }
        this == null -> {
            return collection
        }
        // A LinkedHashSet receiver is changed in place, while any other receiver is copied first,
        // so [a,b] plus [b,c] gives [a,b,c] in first-seen order.
        this is LinkedHashSet -> {
            this.addAll(collection)
            return this
        }
        else -> {
            val linkedHashSet = LinkedHashSet<T>(this)
            linkedHashSet.addAll(collection)
            return linkedHashSet
        }
    }
}

/**
 * Skips nulls and Scope.Empty, compared by identity, and keeps the others in iteration order.
 */
fun Iterable<Scope?>.collectScopes(): CompactList<Scope> {
    val destination = CompactList<Scope>()
    this.forEach { scope ->
        if (scope != null && scope !== Scope.Empty) {
            destination.add(scope)
        }
    }
    return destination
}
