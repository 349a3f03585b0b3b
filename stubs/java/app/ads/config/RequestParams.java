/*
 * Stand-in for the ads SDK's ad request as AdLoader reads it (app.ads.config.RequestParams),
 * which can't be had here: it carries the request's query text.
 */
package app.ads.config;

public final class RequestParams {
    private final String query;

    public RequestParams(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
