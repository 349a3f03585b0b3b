package app.functional;

import kotlin.Function;

/**
 * Four-argument callback; all parameters and the result are untyped Object.
 */
public interface Function4 extends Function {
    Object invoke(Object transition, Object tr, Object sm, Object onEnter);
}
