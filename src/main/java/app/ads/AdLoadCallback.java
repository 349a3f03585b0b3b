/*
 * Abstract two-outcome callback: success receives an AdLoader, failure receives an error string.
 */
package app.ads;

public abstract class AdLoadCallback {

  public abstract void onSuccess(AdLoader adLoader);

  public abstract void onFailure(String error);
}
