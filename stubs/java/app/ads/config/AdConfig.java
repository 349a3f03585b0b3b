/*
 * Stand-in for the ads SDK's ad format (the app names it app.ads.config.AdConfig), which can't be
 * had here: the kind of ad a query is made for.
 */
package app.ads.config;

public enum AdConfig {
    BANNER,
    INTERSTITIAL
}
