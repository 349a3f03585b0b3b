/*
 * Builds one shared HTTP client and one Retrofit instance when the class initializes, and every
 * caller of getRetrofit gets that same instance. Each request passes through three interceptors,
 * registered in this order: one adds the X-Auth-ID header, one logs at BASIC level, and one
 * reports I/O failures before rethrowing them. Retrofit is configured with that client, the
 * backend base URL and the converter from B7.a_2.f().
 */
package app.splash;

import A7.M_2;

import I6.n_2;

import e7.B_2;
import e7.D_2;
import e7.w_2;
import e7.z_2;

import f5.h_2;

import java.io.IOException;

public final class SoundboardNetwork {

    public static final SoundboardNetwork INSTANCE = new SoundboardNetwork();
    private static final w_2 authInterceptor;

    private static final s7.a_2 loggingInterceptor;

    private static final z_2 httpClient;

    private static final M_2 retrofit;
    public static final int retryLimit = 8;

    static {
        w_2 addAuth = new w_2() {
            @Override
            public final D_2 a(w_2.a_2 chain) {
                return SoundboardNetwork.addAuthHeader(chain);
            }
        };
        authInterceptor = addAuth;
        s7.a_2 logging = new s7.a_2(null, 1, null);
        logging.c(s7.a_2.a_3.BASIC);
        loggingInterceptor = logging;
        // Because the reporting interceptor is registered last, the failures it sees already carry
        // the auth header and have gone through logging.
        httpClient = new z_2.a_2().a(addAuth).a(logging).a(new w_2() {
            @Override
            public final D_2 a(w_2.a_2 chain) {
                n_2.e(chain, "chain");
                try {
                    return chain.b(chain.c());
                } catch (Exception e) {
                    // Only I/O failures are reported to crash reporting; everything is rethrown
                    if (e instanceof IOException) {
                        h_2.a(W4.c_2.a).d(e);
                    }
                    throw e;
                }
            }
        }).b();
        retrofit = new M_2.b_2().c("https://backend.example").f(httpClient).a(B7.a_2.f()).d();
    }

    private SoundboardNetwork() {
    }

    private static final D_2 addAuthHeader(w_2.a_2 chain) {
        n_2.e(chain, "chain");
        // Starts from a builder copied from the current request, so only the header is added and
        // the rest of the request is kept.
        B_2.a_2 builder = chain.c().i();
        String firebaseInstanceId = Z4.a_2.a(W4.c_2.a).getFirebaseInstanceId();
        // The id goes to n_2.b before it is used as the header value.
        n_2.b(firebaseInstanceId);
        return chain.b(builder.a("X-Auth-ID", firebaseInstanceId).b());
    }

    public final M_2 getRetrofit() {
        return retrofit;
    }
}
