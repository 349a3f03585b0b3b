package app.functional;

import kotlin.Function;

/**
 * Six-argument callback; every argument and the result are untyped Object.
 */
public interface Function6 extends Function {
  Object invoke(Object sm, Object from, Object m, Object effector, Object s, Object e);
}
