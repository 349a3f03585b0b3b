package D2;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.work.OverwritingInputMerger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class k_2Test {

    @Test
    public void instantiatesAnInputMergerByClassNameOrGivesNull() {
        assertTrue(k_2.a("androidx.work.OverwritingInputMerger") instanceof OverwritingInputMerger);
        assertNull(k_2.a("androidx.work.NoSuchInputMerger"));
        // A class that is not an InputMerger.
        assertNull(k_2.a("java.lang.Object"));
    }
}
