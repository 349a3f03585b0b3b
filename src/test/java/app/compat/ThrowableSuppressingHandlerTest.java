/*
 * Checks that addSuppressed(cause, exception) appends exception to cause's suppressed list and
 * that a null exception throws NullPointerException. The handler is an empty anonymous subclass,
 * so the method tested is the inherited one.
 */
package app.compat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ThrowableSuppressingHandlerTest {

    @Test
    public void attachesTheExceptionAsSuppressedAndRejectsNull() {
        ThrowableSuppressingHandler handler = new ThrowableSuppressingHandler() { };
        Throwable cause = new IllegalStateException("cause");
        Throwable exception = new RuntimeException("while closing");

        handler.addSuppressed(cause, exception);
        assertArrayEquals(new Throwable[] {exception}, cause.getSuppressed());

        assertThrows(NullPointerException.class, () -> handler.addSuppressed(cause, null));
    }
}
