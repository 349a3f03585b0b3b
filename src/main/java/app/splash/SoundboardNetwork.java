/*
 * Builds one shared HTTP client and one Retrofit instance when the class initializes, and every
 * caller of getRetrofit gets that same instance. Each request passes through three interceptors,
 * registered in this order: one adds the X-Auth-ID header, one logs at BASIC level, and one
 * reports I/O failures before rethrowing them. Retrofit is configured with that client, the
 * backend base URL and the Gson converter.
 */
package app.splash;

import retrofit2.Retrofit;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import com.google.firebase.Firebase;
import com.google.firebase.analytics.AnalyticsKt;
import com.google.firebase.crashlytics.CrashlyticsKt;

import java.io.IOException;

public final class SoundboardNetwork {

    public static final SoundboardNetwork INSTANCE = new SoundboardNetwork();
    private static final Interceptor authInterceptor;

    private static final okhttp3.logging.HttpLoggingInterceptor loggingInterceptor;

    private static final OkHttpClient httpClient;

    private static final Retrofit retrofit;
    public static final int retryLimit = 8;

    static {
        Interceptor addAuth = new Interceptor() {
            @Override
            public final Response intercept(Interceptor.Chain chain) throws IOException {
                return SoundboardNetwork.addAuthHeader(chain);
            }
        };
        authInterceptor = addAuth;
        okhttp3.logging.HttpLoggingInterceptor logging = new okhttp3.logging.HttpLoggingInterceptor();
        logging.level(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC);
        loggingInterceptor = logging;
        // Because the reporting interceptor is registered last, the failures it sees already carry
        // the auth header and have gone through logging.
        httpClient = new OkHttpClient.Builder().addInterceptor(addAuth).addInterceptor(logging).addInterceptor(new Interceptor() {
            @Override
            public final Response intercept(Interceptor.Chain chain) throws IOException {
                try {
                    return chain.proceed(chain.request());
                } catch (Exception e) {
                    // Only I/O failures are reported to crash reporting; everything is rethrown
                    if (e instanceof IOException) {
                        CrashlyticsKt.getCrashlytics(Firebase.INSTANCE).recordException(e);
                    }
                    throw e;
                }
            }
        }).build();
        // The soundboard.backend system property points the API at another server (e.g. the local
        // replacement server in stubs/server).
        retrofit = new Retrofit.Builder().baseUrl(System.getProperty("soundboard.backend", "https://backend.example")).client(httpClient).addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).build();
    }

    private SoundboardNetwork() {
    }

    private static final Response addAuthHeader(Interceptor.Chain chain) throws IOException {
        // Starts from a builder copied from the current request, so only the header is added and
        // the rest of the request is kept.
        Request.Builder builder = chain.request().newBuilder();
        String firebaseInstanceId = AnalyticsKt.getAnalytics(Firebase.INSTANCE).getFirebaseInstanceId();
        // The id goes to Intrinsics.checkNotNull before it is used as the header value.
        Intrinsics.checkNotNull(firebaseInstanceId);
        return chain.proceed(builder.addHeader("X-Auth-ID", firebaseInstanceId).build());
    }

    public static final Retrofit getRetrofit() {
        return retrofit;
    }
}
