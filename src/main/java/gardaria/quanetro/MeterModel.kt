/*
 * Maps a model code string to a MeterModel: F4G01 and F4G02 both give F4G02, and any unknown code
 * falls back to SVM05.
 */
package gardaria.quanetro

enum class MeterModel {
    SVE06,
    SVM05,
    F4G02,
    F4G03,
    F4G04,
    F4G05,
    F4G06;

    companion object {
        fun fromCode(type: String): MeterModel = when (type) {
            "SVE06" -> SVE06
            "SVM05" -> SVM05
            "F4G01", "F4G02" -> F4G02
            "F4G03" -> F4G03
            "F4G04" -> F4G04
            "F4G05" -> F4G05
            "F4G06" -> F4G06
            else -> SVM05
        }
    }
}
