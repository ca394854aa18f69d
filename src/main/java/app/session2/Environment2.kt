/*
 * Lists three environment choices: Prod, Dev and Custom.
 */
package app.session2

enum class Environment2 {
    Prod,
    Dev,
    Custom,
}
