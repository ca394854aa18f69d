/*
 * Declares a Helpers class that has no members.
 */
package util

class Helpers {
}
