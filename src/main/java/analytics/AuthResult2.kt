/*
 * Three singleton states in a sealed hierarchy, so when-checks over them stay exhaustive.
 */
package analytics

sealed class AuthResult2 {
    object Initial : AuthResult2()
    object Loading : AuthResult2()
    object Failed : AuthResult2()
}
