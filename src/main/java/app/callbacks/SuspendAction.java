/*
 * Suspending-style callback taking a value and a Continuation, returning Object.
 */
package app.callbacks;

import kotlin.coroutines.Continuation;

public interface SuspendAction {
    Object invoke(Object value, Continuation continuation);
}
