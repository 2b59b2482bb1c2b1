/*
 * Checks the static scheduling helpers under Robolectric: pushing a repeating start past the
 * present, validating a start time, rendering an unset date, and mapping an interval length to its
 * position in the intervals resource array.
 */
package com.belrorio.notificationgenerator.receiver;

import static com.belrorio.notificationgenerator.TestTemplates.HOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrorio.notificationgenerator.AddTemplateActivity;
import com.belrorio.notificationgenerator.R;
import com.belrorio.notificationgenerator.util.DateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;

/**
 * The date and interval rules that the row button and the list rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulingRulesTest {

    @Test
    public void futureDateMovesStartForwardByWholeIntervalsPastNow() {
        // Read as now, start and an interval of 2 × HOUR: a 1h start steps 3h, 5h … 11h, and 11h
        // is the first value after 10h.
        assertEquals(11 * HOUR, AlarmReceiver.getFutureDate(10 * HOUR, HOUR, 2, HOUR));
        // A 2h start lands exactly on 10h, which is not past now, so one more step gives 12h.
        assertEquals(12 * HOUR, AlarmReceiver.getFutureDate(10 * HOUR, 2 * HOUR, 2, HOUR));
        // A start already ahead of now stays unchanged.
        assertEquals(13 * HOUR, AlarmReceiver.getFutureDate(10 * HOUR, 13 * HOUR, 2, HOUR));
    }

    @Test
    public void startDateIsValidOnlyWhileAheadOfNow() {
        assertTrue(DateHelper.isValidSchedulingDateStart(HOUR, HOUR + 1));
        // Equal times fail, so the start must be strictly later.
        assertFalse(DateHelper.isValidSchedulingDateStart(HOUR, HOUR));
        assertFalse(DateHelper.isValidSchedulingDateStart(HOUR, HOUR - 1));
    }

    @Test
    public void unsetDateHasNoText() {
        // Zero marks an unset date and gives empty text, while other values are formatted.
        assertEquals("", DateHelper.getDateTime(0, DateFormat.MEDIUM, DateFormat.SHORT));
        assertFalse(DateHelper.getDateTime(HOUR, DateFormat.MEDIUM, DateFormat.SHORT).isEmpty());
    }

    @Test
    public void intervalMultiplierSelectsItsUnitInIntervalsArray() {
        String[] units = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.intervals_array);
        assertEquals("minutes", units[AddTemplateActivity.getSpinnerSelectionByIntervalMultiplier(60 * 1000L)]);
        assertEquals("hours", units[AddTemplateActivity.getSpinnerSelectionByIntervalMultiplier(HOUR)]);
        assertEquals("days", units[AddTemplateActivity.getSpinnerSelectionByIntervalMultiplier(24 * HOUR)]);
        assertEquals("weeks", units[AddTemplateActivity.getSpinnerSelectionByIntervalMultiplier(7 * 24 * HOUR)]);
        // A length matching no unit falls back to position 0.
        assertEquals(0, AddTemplateActivity.getSpinnerSelectionByIntervalMultiplier(5));
    }
}
