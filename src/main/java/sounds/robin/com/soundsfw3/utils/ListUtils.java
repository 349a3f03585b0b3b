/*
 * Swaps two positions of a list in place. The list must support set, and equal indices leave it
 * unchanged.
 */
package sounds.robin.com.soundsfw3.utils;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public abstract class ListUtils {
    public static final void swap(List list, int i, int j) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        Object itemAtI = list.get(i);
        list.set(i, list.get(j));
        list.set(j, itemAtI);
    }
}
