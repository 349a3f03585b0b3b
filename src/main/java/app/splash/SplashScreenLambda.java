/*
 * Adapts showSplashScreen to the two-argument Function2 interface. invoke unboxes both arguments and returns
 * Unit.INSTANCE, and render calls showSplashScreen with 0 unless (changed & 11) == 2 and composer.getSkipping() both
 * hold.
 */
package app.splash;

import androidx.compose.runtime.Composer;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

final class SplashScreenLambda implements Function2 {
    public static final SplashScreenLambda INSTANCE = new SplashScreenLambda();

    public final void render(Composer composer, int changed) {
        if ((changed & 11) != 2 || !composer.getSkipping()) {
            SplashScreenKt.showSplashScreen(composer, 0);
        } else {
            composer.skipToGroupEnd();
        }
    }

    @Override
    public Object invoke(Object composer, Object changed) {
        render((Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }
}
