/*
 * Checks that the shared NoProxySelector instance answers a URI with a one-element list holding
 * Proxy.NO_PROXY, and that a null URI throws IllegalArgumentException with the message "uri must
 * not be null".
 */
package app.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.net.Proxy;
import java.net.URI;
import java.util.Collections;

import org.junit.Test;

public class NoProxySelectorTest {

    @Test
    public void selectsNoProxyAndRejectsANullUri() {
        assertEquals(Collections.singletonList(Proxy.NO_PROXY), NoProxySelector.instance.select(URI.create("https://backend.example/sounds")));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> NoProxySelector.instance.select(null));
        assertEquals("uri must not be null", e.getMessage());
    }
}
