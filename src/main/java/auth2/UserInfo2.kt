/*
 * A user profile view that exposes only a nullable public name.
 */
package auth2

interface UserInfo2 {

    val publicName: String?
}
