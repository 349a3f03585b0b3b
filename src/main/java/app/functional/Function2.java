/*
 * Declares a two-argument invoke returning Object, typed as a Kotlin Function.
 */
package app.functional;

import kotlin.Function;

public interface Function2 extends Function {
  Object invoke(Object p1, Object p2);
}
