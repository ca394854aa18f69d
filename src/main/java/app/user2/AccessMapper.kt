/*
 * Builds an Access by passing the eight fields of an Access2, first to eighth, in order to
 * Access.invoke.
 */
package app.user2

import com.torlatro.android.entities.Access

class AccessMapper {
    fun map(from: Access2) =
        Access.invoke(
            from.first,
            from.second,
            from.third,
            from.fourth,
            from.fifth,
            from.sixth,
            from.seventh,
            from.eighth
        )
}
