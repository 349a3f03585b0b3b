/*
 * Declares a three-argument invoke returning Object, typed as a Kotlin Function.
 */
package app.functional;

import kotlin.Function;

public interface Function3 extends Function {
  Object invoke(Object p1, Object p2, Object p3);
}
