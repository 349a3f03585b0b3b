/*
 * Declares a zero-argument invoke returning Object, typed as a Kotlin Function.
 */
package app.functional;

import kotlin.Function;

public interface Function0 extends Function{
    Object invoke();
}
