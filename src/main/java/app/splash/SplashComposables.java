/*
 * Holds one p_2 built once from SplashScreenLambda.INSTANCE with key -1809882639, which
 * getSplashScreenLambda returns.
 */
package app.splash;

import H6.p_2;

public final class SplashComposables {

    public static final SplashComposables INSTANCE = new SplashComposables();

    private static p_2 splashScreenLambda = A.c_2.b(-1809882639, false, SplashScreenLambda.INSTANCE);

    public final p_2 getSplashScreenLambda() {
        return splashScreenLambda;
    }
}
