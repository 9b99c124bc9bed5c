/*
 * Checks DurationFormatter after initialize with the application context: with 1, seconds read as
 * m:ss (0 gives 0:00, 61 gives 1:01, 600 gives 10:00), while with 0, 3 reads as "3 min".
 */
package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DurationFormatterTest {
    @Test
    public void secondsAndMinutes() {
        DurationFormatter.initialize(RuntimeEnvironment.getApplication());
        assertEquals("0:00 1:01 10:00 3 min", DurationFormatter.format(0, 1) + " " + DurationFormatter.format(61, 1)
                + " " + DurationFormatter.format(600, 1) + " " + DurationFormatter.format(3, 0));
    }
}
