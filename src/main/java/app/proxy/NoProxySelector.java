/*
 * A ProxySelector singleton that sends every connection directly, returning only Proxy.NO_PROXY
 * for any non-null URI.
 */
package app.proxy;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class NoProxySelector extends ProxySelector {

    /**
     * The constructor is private, so this shared instance is the only one.
     */
    public static final NoProxySelector instance = new NoProxySelector();

    private NoProxySelector() {
    }

    /**
     * With no proxy in use there is nothing to mark as failed.
     */
    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException e) {
    }

    @Override
    public List select(URI uri) {
        if(uri == null) {
            throw new IllegalArgumentException("uri must not be null");
        }
        return CollectionsKt.listOf(Proxy.NO_PROXY);
    }
}
