/*
 * Gives enums a text code and finds the item in an array whose code is the longest prefix of a
 * given string. findByCode fails with IllegalArgumentException when no item matches.
 */
package app.codes2;

public interface Coded {
    String getCode();

    class CodeLookup {
        public static <T extends Coded> T findByCode(T[] items, String code) {
            Coded result = matchLongestPrefix(items, null, code);

            if (result == null) {
                throw new IllegalArgumentException(String.format("No matching code for string: %s", code));
            }

            return (T) result;
        }

        /**
         * Null codes are skipped. Only a strictly longer code replaces the current match, so on a
         * tie the earlier item wins. When nothing matches, bestMatch comes back unchanged.
         */
        public static <T extends Coded> T matchLongestPrefix(T[] items, T bestMatch, String code) {
            int bestCodeLength = 0;

            for (Coded item : items) {
                String itemCode = item.getCode();

                if (itemCode != null && code.startsWith(itemCode) && itemCode.length() > bestCodeLength) {
                    bestCodeLength = itemCode.length();
                    bestMatch = (T) item;
                }
            }

            return bestMatch;
        }
    }
}
