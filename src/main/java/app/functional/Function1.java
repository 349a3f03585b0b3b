/*
 * Declares a one-argument invoke returning Object, typed as a Kotlin Function.
 */
package app.functional;

import kotlin.Function;

public interface Function1 extends Function {
    Object invoke(Object p1);
}
