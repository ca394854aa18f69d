package com.cyridor.common.data.util;

public class Ranges {
    /**
     * An integer range from min to max.
     */
    public static class IntRange {
        public int min;
        public int max;

        public IntRange() {
        }

        public IntRange(int min, int max) {
            this.min = min;
            this.max = max;
        }
    }
}
