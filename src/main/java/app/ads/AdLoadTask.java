/*
 * Runnable that captures the arguments of one ad request so that AdLoader can queue the same Nn
 * construction it otherwise performs inline on AdThreads.executor. run reads only the final fields
 * set at construction and hands the callback to Nn.b.
 */
package app.ads;

import app.ads.config.AdConfig;
import app.ads.config.RequestParams;

import android.content.Context;

import com.google.android.gms.internal.ads.Nn;

public final class AdLoadTask implements Runnable {
  public final Context context;

  public final AdConfig adConfig;

  public final RequestParams requestParams;

  public final String noSecureQuery;

  public final AdLoadCallback callback;

  public AdLoadTask(
      final Context context,
      final AdConfig config,
      final RequestParams requestParams,
      final String noSecureQuery,
      final AdLoadCallback callback) {
    this.context = context;
    this.adConfig = config;
    this.requestParams = requestParams;
    this.noSecureQuery = noSecureQuery;
    this.callback = callback;
  }

  @Override
  public final void run() {
    // A null RequestParams becomes a null query instead of failing on getQuery.
    new Nn(
            this.context,
            this.adConfig,
            this.requestParams == null ? null : this.requestParams.getQuery(),
            this.noSecureQuery)
        .b(this.callback);
  }
}
