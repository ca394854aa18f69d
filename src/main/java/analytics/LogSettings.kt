/*
 * Holds one mutable logging switch, on by default, kept by SdkConfig.
 */
package analytics

internal class LogSettings {

    var enabled = true
}
