/*
 * Holds one Function2 built once from SplashScreenLambda.INSTANCE with key -1809882639, which
 * getSplashScreenLambda returns.
 */
package app.splash;

import androidx.compose.runtime.internal.ComposableLambdaKt;

import kotlin.jvm.functions.Function2;

public final class SplashComposables {

    public static final SplashComposables INSTANCE = new SplashComposables();

    private static Function2 splashScreenLambda = ComposableLambdaKt.composableLambdaInstance(-1809882639, false, SplashScreenLambda.INSTANCE);

    public final Function2 getSplashScreenLambda() {
        return splashScreenLambda;
    }
}
