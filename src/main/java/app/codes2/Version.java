/*
 * A version number with a major part and an optional minor part. It is parsed from and printed as
 * "major.minor", with the minor zero-padded to two digits.
 */
package app.codes2;

import java.util.Locale;

public final class Version {
    private final int major;
    private final int minor;

    public Version(final int major) {
        // A minor of -1 marks it absent, which hasMinor and toString rely on.
        this(major, -1);
    }

    public Version(final int major, final int minor) {
        this.major = major;
        this.minor = minor;
    }

    public static Version parse(final String versionString) {
        // Only the first two dot parts are read, so "2.05.1" is 2.05.
        String[] versionParts = versionString.split("\\.");
        int major = Integer.parseInt(versionParts[0]);

        return versionParts.length == 1 ? new Version(major) : new Version(major, Integer.parseInt(versionParts[1]));
    }

    /**
     * The major number only: 2, 2.00 and 2.05 all give 2 (MI400 reports it as the passenger count).
     */
    public int getCode() {
        return major;
    }

    public int sortKey() {
        // The major part is weighted by 1000, so 2.05 gives 2005. Without a minor, 2 gives 1999
        // and sorts just below 2.00.
        return getMajor() * 1000 + getMinor();
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public boolean hasMinor() {
        return minor != -1;
    }

    @Override
    public String toString() {
        return hasMinor() ? String.format(Locale.ROOT, "%d.%02d", getMajor(), getMinor()) : Integer.toString(getMajor());
    }
}
