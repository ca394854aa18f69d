package ui.activation

interface LinkProvider {
    /**
     * A missing or null entry makes openLink return null for that type.
     */
    fun getLinks(): Map<LinkType, String?>
}
