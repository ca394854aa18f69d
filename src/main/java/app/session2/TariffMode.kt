/*
 * Lists three tariff modes: Manual, Simple and Detailed.
 */
package app.session2

enum class TariffMode {
	Manual,
	Simple,
	Detailed
}
