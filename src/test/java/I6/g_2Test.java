package I6;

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

public class g_2Test {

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
        assertArrayEquals(new Object[] {"a", "b", "c"}, g_2.a(Arrays.asList("a", "b", "c")));
        assertSame(g_2.a(Collections.emptyList()), g_2.a(Collections.emptySet()));
        assertArrayEquals(new Object[] {1, 2, 3}, g_2.a(misreporting(5, 1, 2, 3)));
        assertArrayEquals(new Object[] {1, 2, 3, 4, 5}, g_2.a(misreporting(2, 1, 2, 3, 4, 5)));
    }

    @Test
    public void fillsTheGivenArrayOrOneOfItsType() {
        String[] roomy = {"x", "x", "x", "x", "x"};
        Object[] filled = g_2.b(Arrays.asList("a", "b", "c"), roomy);
        assertSame(roomy, filled);
        assertArrayEquals(new String[] {"a", "b", "c", null, "x"}, roomy);

        Object[] grown = g_2.b(Arrays.asList("a", "b", "c"), new String[1]);
        assertEquals(String[].class, grown.getClass());
        assertArrayEquals(new String[] {"a", "b", "c"}, grown);

        String[] unused = {"x"};
        g_2.b(Collections.emptyList(), unused);
        assertNull(unused[0]);
    }
}
