/*
 * Stand-in for the ads SDK's generated query holder behind AdLoader (app.ads.internal.AdDelegate),
 * which can't be had here: it holds the ad string made for one request.
 */
package app.ads.internal;

public final class AdDelegate {
    private final String adString;

    public AdDelegate(String adString) {
        this.adString = adString;
    }

    public String getAdString() {
        return adString;
    }
}
