/*
 * Checks that TimeFormatter.format shows milliseconds as minutes:seconds, dropping partial seconds
 * and letting minutes go past 59: 999 gives 0:00, and 4,500,000 gives 75:00.
 */
package com.melsario.mp3.music.free.appfree.music.mp3.song.car.insurance.creditcard;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatterTest {
    @Test
    public void formatsMillisecondsAsMinutesAndSeconds() {
        assertEquals("0:00", TimeFormatter.format(0));
        assertEquals("0:00", TimeFormatter.format(999));
        assertEquals("1:01", TimeFormatter.format(61000));
        assertEquals("75:00", TimeFormatter.format(4500000));
    }
}
