/*
 * Abstract JobNode subtype that declares no members of its own.
 */
package coroutines

abstract class JobBase : JobNode()
