/*
 * Checks InputMergers.fromClassName: a valid InputMerger class name gives an instance of that
 * class, while an unknown class or a class that is not an InputMerger gives null instead of an
 * exception.
 */
package app.work;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.work.OverwritingInputMerger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputMergersTest {

    @Test
    public void instantiatesAnInputMergerByClassNameOrGivesNull() {
        assertTrue(InputMergers.fromClassName("androidx.work.OverwritingInputMerger") instanceof OverwritingInputMerger);
        assertNull(InputMergers.fromClassName("androidx.work.NoSuchInputMerger"));
        // A class that is not an InputMerger.
        assertNull(InputMergers.fromClassName("java.lang.Object"));
    }
}
