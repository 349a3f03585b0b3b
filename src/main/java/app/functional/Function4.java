/*
 * Declares a four-argument invoke returning Object, typed as a Kotlin Function.
 */
package app.functional;

import kotlin.Function;

public interface Function4 extends Function {
    Object invoke(Object p1, Object p2, Object p3, Object p4);
}
