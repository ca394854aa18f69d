/*
 * Holds nullable texts for the info screen: a title, a heading, three numbered items, a footer
 * carrying link tags and a description.
 */
package app.result

class InfoContent(
    val title: String?,
    val infoTitle: String?,
    val infoItemOne: String?,
    val infoItemTwo: String?,
    val infoItemThree: String?,
    val infoFooter: String?,
    val infoDescription: String?,
)
