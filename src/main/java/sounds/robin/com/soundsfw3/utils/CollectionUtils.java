/*
 * Builds a new list with a generated separator between each pair of neighboring elements.
 */
package sounds.robin.com.soundsfw3.utils;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class CollectionUtils {
    public static final List intersperse(List list, Function1 genSeparator) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        Intrinsics.checkNotNullParameter(genSeparator, "genSeparator");
        // An empty list comes back as the same object, not a copy.
        if (list.isEmpty()) {
            return list;
        }
        // n elements need n minus 1 separators, so three elements give a capacity of five.
        List output = new ArrayList<>(list.size() + (list.size() - 1));

        Iterator it = list.iterator();
        int index = 0;
        while (it.hasNext()) {
            Object nextElement = it.next();
            int nextIndex = index + 1;
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            output.add(nextElement);
            // Each separator receives the index of the element before it, and none follows the
            // last element: [a, b, c] becomes a, sep(0), b, sep(1), c.
            if (index < list.size() - 1) {
                output.add(genSeparator.invoke(Integer.valueOf(index)));
            }
            index = nextIndex;
        }
        return output;
    }
}
