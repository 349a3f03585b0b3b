package app.ads;

import app.ads.config.AdConfig;
import app.ads.config.RequestParams;
import app.ads.internal.AdDelegate;
import app.ads.internal.SettingsProvider;
import app.ads.util.AdThreads;

import android.content.Context;

import com.google.android.gms.internal.ads.Nn;
import com.google.android.gms.internal.ads.mf;
import com.google.android.gms.internal.ads.mg;

public class AdLoader {
  private final AdDelegate delegate;

  public AdLoader(AdDelegate delegate) {
    this.delegate = delegate;
  }

  public static void loadAd(
      final Context context,
      final AdConfig config,
      final RequestParams requestParams,
      final AdLoadCallback callback) {
    loadAdInternal(context, config, requestParams, null, callback);
  }

  private static void loadAdInternal(
      final Context context,
      final AdConfig config,
      final RequestParams requestParams,
      final String noSecureQuery,
      final AdLoadCallback callback) {
    // Runs before either flag is read, so it happens on the calling thread on both the queued and
    // the direct path.
    mf.a(context);

    // Both flags must be true to go asynchronous; if either is false, control falls through to the
    // direct construction below. The return keeps the request from being issued a second time.
    if (((Boolean) mg.j.e()).booleanValue()) {
      if (((Boolean) SettingsProvider.getInstance().get(mf.ib)).booleanValue()) {
        AdThreads.executor.execute(new AdLoadTask(context, config, requestParams, noSecureQuery, callback));
        return;
      }
    }

    // Matches AdLoadTask.run, including mapping a null RequestParams to a null query.
    new Nn(
            context,
            config,
            requestParams == null ? null : requestParams.getQuery(),
            noSecureQuery)
        .b(callback);
  }

  public String getAdString() {
    return this.delegate.getAdString();
  }
}
