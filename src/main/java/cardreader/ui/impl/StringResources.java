/*
 * Copies generated string ids under fixed names so callers in this package read them from one
 * place. Each value is fixed when the resources are compiled, and a string renamed or removed
 * under src/main/res stops this class from building.
 */
package cardreader.ui.impl;

/**
 * Ids of the strings these screens read, under the names they use. Each is the id aapt
 * generates for the resource in src/main/res.
 */
public final class StringResources {
    /**
     * Every field here is only an id; the text itself comes from resolving it against the app's
     * resources, so it follows the device locale like any other string resource.
     */
    public static final int capabilityLabel = com.cyridor.dispatch.R.string.capabilityLabel;
    public static final int forgetReaderMessage = com.cyridor.dispatch.R.string.forgetReaderMessage;
    public static final int forgetReaderTitle = com.cyridor.dispatch.R.string.forgetReaderTitle;
    public static final int mirivoReaderName = com.cyridor.dispatch.R.string.mirivoReaderName;
    public static final int modelLabel = com.cyridor.dispatch.R.string.modelLabel;
    public static final int readerCapable = com.cyridor.dispatch.R.string.readerCapable;
    public static final int readerNamePrefix = com.cyridor.dispatch.R.string.readerNamePrefix;
    public static final int readerNotCapable = com.cyridor.dispatch.R.string.readerNotCapable;
    public static final int serialLabel = com.cyridor.dispatch.R.string.serialLabel;
    public static final int softwareBuildLabel = com.cyridor.dispatch.R.string.softwareBuildLabel;
    public static final int softwareConfigurationLabel = com.cyridor.dispatch.R.string.softwareConfigurationLabel;
    public static final int softwareVersionLabel = com.cyridor.dispatch.R.string.softwareVersionLabel;
    public static final int updateFailedTitle = com.cyridor.dispatch.R.string.updateFailedTitle;
    public static final int updateProgressTitle = com.cyridor.dispatch.R.string.updateProgressTitle;
    public static final int updateSubtitle = com.cyridor.dispatch.R.string.updateSubtitle;
}
