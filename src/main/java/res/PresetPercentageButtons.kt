package res

/**
 * Ids of the preset buttons in the percentage grid of the tipping screen, in display order: the
 * first three take the preset options, the next one the custom amount.
 */
fun presetPercentageButtonIds(): List<Int> = listOf(
    com.cyridor.dispatch.R.id.preset_percentage_button_1,
    com.cyridor.dispatch.R.id.preset_percentage_button_2,
    com.cyridor.dispatch.R.id.preset_percentage_button_3,
    com.cyridor.dispatch.R.id.preset_percentage_button_4,
)
