/*
 * Calls PercentChance.isWithinChance 2000 times per percentage and counts the successes. Only the
 * fixed ends are checked: zero and negative never pass, and 100 always does.
 */
package sounds.robin.com.soundsfw3.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PercentChanceTest {

    private static int successes(int percent, int draws) {
        int count = 0;
        for (int i = 0; i < draws; i++) {
            if (PercentChance.Companion.isWithinChance(percent)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void zeroNeverSucceedsAndHundredAlwaysDoes() {
        assertEquals(0, successes(0, 2000));
        // A negative percent acts like zero: none of the 2000 draws may succeed.
        assertEquals(0, successes(-5, 2000));
        assertEquals(2000, successes(100, 2000));
    }
}
