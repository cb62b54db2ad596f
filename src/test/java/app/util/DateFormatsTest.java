/*
 * Checks DateFormats against the clock: formatRelativeTime and daysUntil both take a moment as
 * epoch seconds, and the expected strings and counts pin how each one rounds.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import com.quatafen.tt.act.MyApp;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = MyApp.class)
public class DateFormatsTest {

    /**
     * Current time in whole epoch seconds, truncated to int because that is the type the helpers
     * take.
     */
    private static int now() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    @Test
    public void relativeTimeCountsMinutesThenHoursThenShowsTheDay() {
        // Thirty seconds ago is rounded up to one minute, never shown as zero.
        assertEquals("under a minute shows as one", "1 min ago", DateFormats.formatRelativeTime(now() - 30));
        assertEquals("59 min ago", DateFormats.formatRelativeTime(now() - 59 * 60 - 10));
        assertEquals("5 h ago", DateFormats.formatRelativeTime(now() - 5 * 3600 - 10));
        Calendar day = Calendar.getInstance();
        day.set(2020, Calendar.MARCH, 4, 12, 0, 0);
        // A moment well past a day falls back to month and day, so 4 March becomes "03-04"
        // whatever the year.
        assertEquals("03-04", DateFormats.formatRelativeTime((int) (day.getTimeInMillis() / 1000L)));
    }

    @Test
    public void daysUntilRoundsUpAndIsZeroOnceDue() {
        assertEquals(0, DateFormats.daysUntil(now() - 5));
        assertEquals(1, DateFormats.daysUntil(now() + 100));
        // 90000 s is just over one day of 86400 s, and the partial day counts as a whole one,
        // giving 2.
        assertEquals(2, DateFormats.daysUntil(now() + 90000));
    }
}
