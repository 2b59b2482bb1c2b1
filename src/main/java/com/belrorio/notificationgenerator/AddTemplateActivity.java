/*
 * Maps a stored interval multiplier back to a position in the interval list by searching a fixed
 * table of unit lengths in ms.
 */
package com.belrorio.notificationgenerator;

/**
 * Holds the interval units of a template's scheduling. No screen opens this class, so it has no
 * layout and no manifest entry.
 */
public class AddTemplateActivity {

    /**
     * Length in ms of each unit of R.array.intervals_array, in the same order: minutes, hours,
     * days, weeks.
     */
    private static final long[] INTERVAL_MULTIPLIERS = {
            60 * 1000L,
            60 * 60 * 1000L,
            24 * 60 * 60 * 1000L,
            7 * 24 * 60 * 60 * 1000L
    };

    /**
     * Returns the index in intervals_array of the unit whose length equals the multiplier, or 0
     * (minutes) when no unit matches.
     */
    public static int getSpinnerSelectionByIntervalMultiplier(long intervalMultiplier) {
        // The match is exact: 3,600,000 (one hour) gives index 1, while 7,200,000 matches no unit
        // and falls through.
        for (int i = 0; i < INTERVAL_MULTIPLIERS.length; i++) {
            if (INTERVAL_MULTIPLIERS[i] == intervalMultiplier) {
                return i;
            }
        }
        // Any unmatched multiplier, 0 included, selects the first unit.
        return 0;
    }
}
