package com.fenvevo.merchant.reader.util;

/**
 * Text helpers of the reader side: alternative texts and the reader's software versions
 * (dotted numbers such as "3.3.12.1", compared part by part, a missing part counting as 0).
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** The text, or the alternative when the text is null or empty. */
    public static String getAltString(String text, String alternative) {
        return text == null || text.isEmpty() ? alternative : text;
    }

    /**
     * Whether the version is older than the reference version; a version not known (null or
     * empty) counts as older.
     */
    public static boolean isLessThanSoftwareVersion(String referenceVersion, String version) {
        if (version == null || version.isEmpty()) {
            return true;
        }
        return compareVersions(version, referenceVersion) < 0;
    }

    /** Whether the two versions name the same release ("3.3" and "3.3.0" do); two unknown versions are equal. */
    public static boolean areBothSemanticVersionsEqual(String first, String second) {
        if (first == null || second == null) {
            return first == second;
        }
        return compareVersions(first, second) == 0;
    }

    private static int compareVersions(String first, String second) {
        String[] firstParts = first.trim().split("\\.");
        String[] secondParts = second == null ? new String[0] : second.trim().split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++) {
            int difference = Long.compare(versionPart(firstParts, i), versionPart(secondParts, i));
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }

    /** The leading digits of the part at the index ("12-rc" gives 12); a missing part gives 0. */
    private static long versionPart(String[] parts, int index) {
        if (index >= parts.length) {
            return 0;
        }
        String part = parts[index].trim();
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Long.parseLong(part.substring(0, end));
    }
}
