/*
 * Adapts showSplashScreen to the two-argument p_2 interface. r unboxes both arguments and returns
 * B_2.a, and render calls showSplashScreen with 0 unless (changed & 11) == 2 and composer.o() both
 * hold.
 */
package app.splash;

import H6.p_2;

import t.n_2;

import u6.B_2;

final class SplashScreenLambda implements p_2 {
    public static final SplashScreenLambda INSTANCE = new SplashScreenLambda();

    public final void render(n_2 composer, int changed) {
        if ((changed & 11) != 2 || !composer.o()) {
            SplashScreenKt.showSplashScreen(composer, 0);
        } else {
            composer.u();
        }
    }

    @Override
    public Object r(Object composer, Object changed) {
        render((n_2) composer, ((Number) changed).intValue());
        return B_2.a;
    }
}
