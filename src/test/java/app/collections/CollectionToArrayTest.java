/*
 * Tests the two toArray forms of CollectionToArray. The misreporting helper builds a collection
 * whose size() disagrees with its iterator, showing that the result length follows the iterator
 * whether the reported size is too big or too small. The second test covers the array-filling
 * form. An array that is big enough is reused and gets a null right after the last element. A
 * shorter one is replaced by a new array of the same component type. An empty collection writes
 * null into slot 0.
 */
package app.collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class CollectionToArrayTest {

    /** Iterates over items but reports sizeHint as its size. */
    private static AbstractCollection<Object> misreporting(int sizeHint, Object... items) {
        List<Object> list = Arrays.asList(items);
        return new AbstractCollection<Object>() {
            @Override
            public Iterator<Object> iterator() {
                return list.iterator();
            }

            @Override
            public int size() {
                return sizeHint;
            }
        };
    }

    @Test
    public void copiesWhatTheIteratorGivesWhateverTheSize() {
        assertArrayEquals(new Object[] {"a", "b", "c"}, CollectionToArray.toArray(Arrays.asList("a", "b", "c")));
        // An empty list and an empty set give the very same array instance.
        assertSame(CollectionToArray.toArray(Collections.emptyList()), CollectionToArray.toArray(Collections.emptySet()));
        assertArrayEquals(new Object[] {1, 2, 3}, CollectionToArray.toArray(misreporting(5, 1, 2, 3)));
        assertArrayEquals(new Object[] {1, 2, 3, 4, 5}, CollectionToArray.toArray(misreporting(2, 1, 2, 3, 4, 5)));
    }

    @Test
    public void fillsTheGivenArrayOrOneOfItsType() {
        String[] roomy = {"x", "x", "x", "x", "x"};
        Object[] filled = CollectionToArray.toArray(Arrays.asList("a", "b", "c"), roomy);
        assertSame(roomy, filled);
        // Slot 3 becomes null right after "c" and slot 4 keeps its "x".
        assertArrayEquals(new String[] {"a", "b", "c", null, "x"}, roomy);

        Object[] grown = CollectionToArray.toArray(Arrays.asList("a", "b", "c"), new String[1]);
        assertEquals(String[].class, grown.getClass());
        assertArrayEquals(new String[] {"a", "b", "c"}, grown);

        String[] unused = {"x"};
        CollectionToArray.toArray(Collections.emptyList(), unused);
        assertNull(unused[0]);
    }
}
