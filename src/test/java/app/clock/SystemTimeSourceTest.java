/*
 * Brackets SystemTimeSource's now() between two System.currentTimeMillis readings, so it must
 * return wall-clock milliseconds.
 */
package app.clock;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemTimeSourceTest {

    @Test
    public void nowIsTheWallClock() {
        long before = System.currentTimeMillis();
        long now = SystemTimeSource.getInstance().now();
        long after = System.currentTimeMillis();
        assertTrue(before <= now && now <= after);
    }
}
