/*
 * Answers a yes-or-no chance check using the shared default random generator.
 */
package sounds.robin.com.soundsfw3.utils;

import kotlin.random.Random;

public abstract class PercentChance {
    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        /**
         * Draws a number from 0 to 99 and succeeds when it is below percent, so percent of the
         * draws succeed; 0 or a negative percent never succeeds.
         */
        public final boolean isWithinChance(int percent) {
            return Random.Default.nextInt(100) < percent;
        }
    }

}
