/*
 * Marker interface extending Kotlin's Function, with no methods of its own.
 */
package app.functional;

import kotlin.Function;

public interface Function11 extends Function {}
