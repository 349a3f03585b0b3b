/*
 * Draws the splash layout as nested layout nodes: a column holding a weighted, primary-coloured
 * box with a square splash image, and a second primary-coloured box that shows a banner only when
 * AdsManager allows ads. The banner view is created once per unit id, and its update step leaves
 * it untouched. Each entry point registers a restart lambda that calls it again with bit 1 set in
 * changed. loadAdaptiveIcon turns an adaptive launcher icon into a bitmap painter on SDK 26 and
 * above, and getAdaptiveBannerAdSize sizes the banner from the screen width.
 */
package app.splash;

import E.g_2;

import H6.l_2;
import H6.p_2;

import L.Q_2;

import ads.AdsManager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.compose.ui.platform.L_2;
import androidx.compose.ui.viewinterop.e_2;

import b0.u_2;

import java.util.Objects;

import s.d_2;
import s.h_2;
import s.j_2;

import t.H0_2;
import t.S0_2;
import t.k_2;
import t.n_2;
import t.u1_2;
import t.z_2;

import t3.i_2;

import u3.a_2;

import u6.B_2;

public abstract class SplashScreenKt {
    public static final void showAdBanner(final String adUnitId, n_2 parentComposer, final int changed) {
        I6.n_2.e(adUnitId, "adUnitId");
        n_2 composer = parentComposer.m(282029830);
        int dirty = changed;
        // The bits under mask 14 describe adUnitId; if the caller left them zero, they are set to
        // 4 or 2 depending on composer.I(adUnitId).
        if ((changed & 14) == 0) {
            dirty |= composer.I(adUnitId) ? 4 : 2;
        }
        // (dirty & 11) == 2 holds only when the adUnitId bits are 2 and bit 8 is clear. For
        // example, changed 0 with composer.I true gives dirty 4, and 4 & 11 = 0, so the banner
        // branch runs.
        if ((dirty & 11) == 2 && composer.o()) {
            composer.u();
        } else {
            Log.d("SplashActivityCompose", "Getting adview");
            g_2.a_2 modifierCompanion = g_2.a_5;
            g_2 fillModifier = androidx.compose.foundation.layout.b_2.d(modifierCompanion, 0.0F, 1, null);
            composer.J(-416343708);
            // A value of 4 under mask 14 makes the stored factory get replaced, so a new unit id
            // never reuses a view factory that captured the old one.
            boolean adUnitIdChanged = ((dirty & 14) == 4);
            Object adViewFactory = composer.f();
            // The factory is rebuilt when the unit id changed or when the stored slot still holds
            // the n_2.a.a() marker value. In every other case the stored lambda is reused.
            if (adUnitIdChanged || adViewFactory == n_2.a.a()) {
                adViewFactory = (l_2) context -> createAdView(adUnitId, (Context) context);
                composer.B(adViewFactory);
            }
            l_2 factory = (l_2) adViewFactory;
            composer.A();
            composer.J(-416333615);
            Object updateBlock = composer.f();
            // The update lambda captures nothing, so it is created only while the slot holds the
            // marker value and is never replaced.
            if (updateBlock == n_2.a.a()) {
                updateBlock = (l_2) adView -> ignoreAdEvent((i_2) adView);
                composer.B(updateBlock);
            }
            composer.A();
            e_2.b(factory, fillModifier, (l_2) updateBlock, composer, 432, 0);
        }
        S0_2 scope = composer.q();
        if (scope != null) {
            // Passing the original changed value means the restarted call sees the same caller
            // bits, plus bit 1.
            scope.a((nextComposer, flags) -> showAdBannerWithFlags(adUnitId, changed, (n_2) nextComposer, (Integer) flags));
        }
    }

    /**
     * Loading starts here, inside the factory, so a request goes out once for each created view
     * and not on every update.
     */
    private static final i_2 createAdView(String adUnitId, final Context context) {
        I6.n_2.e(context, "context");
        i_2 adView = new i_2(context);
        adView.setAdSize(getAdaptiveBannerAdSize(context));
        adView.setAdUnitId(adUnitId);
        Log.d("SplashActivityCompose", "Loading ad");
        adView.b(new a_2.a_3().g());
        return adView;
    }

    /**
     * Returns B_2.a without touching the view, so the view keeps the size and unit id it got when
     * created.
     */
    private static final B_2 ignoreAdEvent(i_2 it) {
        I6.n_2.e(it, "it");
        return B_2.a;
    }

    /**
     * The flags argument is ignored; only changed | 1 is passed through H0_2.a.
     */
    private static final B_2 showAdBannerWithFlags(String adUnitId, int changed, n_2 composer, int flags) {
        showAdBanner(adUnitId, composer, H0_2.a(changed | 1));
        return B_2.a;
    }

    public static final void showSplashScreen(n_2 parentComposer, final int changed) {
        n_2 composer = parentComposer.m(274791090);
        // Only a changed value of exactly 0, together with composer.o(), takes the composer.u()
        // path; any other value rebuilds the layout.
        if (changed == 0 && composer.o()) {
            composer.u();
        } else {
            g_2.a_2 modifierCompanion = g_2.a_5;
            s.a_2.k_2 arrangement = s.a_2.a.a();
            E.b_2.a_2 alignmentCompanion = E.b_2.a;
            u_2 columnMeasurePolicy = h_2.a(arrangement, alignmentCompanion.i(), composer, 0);
            int columnHash = k_2.a(composer, 0);
            z_2 columnLocals = composer.y();
            g_2 columnModifier = E.e_2.b(composer, modifierCompanion);
            d0.g_2.a_2 nodeCompanion = d0.g_2.t_3;
            H6.a_2 columnFactory = nodeCompanion.a();
            // When composer.p() is null, k_2.b() is called before the node is emitted; the same
            // check comes before each of the three nodes.
            if (!Objects.nonNull(composer.p())) {
                k_2.b();
            }
            // Each composer.n() here has a matching composer.H() further down. The inner box
            // closes first, then the ad box, then this column, and that order keeps the nesting
            // balanced.
            composer.n();
            if (composer.l()) {
                composer.e(columnFactory);
            } else {
                composer.z();
            }
            n_2 columnUpdater = u1_2.a(composer);
            u1_2.b(columnUpdater, columnMeasurePolicy, nodeCompanion.c());
            u1_2.b(columnUpdater, columnLocals, nodeCompanion.e());
            p_2 columnHashSetter = nodeCompanion.b();
            // The hash is written only when columnUpdater.l() is true or the stored value differs
            // from columnHash, so an unchanged hash causes no write.
            if (columnUpdater.l() || !I6.n_2.a(columnUpdater.f(), columnHash)) {
                columnUpdater.B(columnHash);
                columnUpdater.F(columnHash, columnHashSetter);
            }
            u1_2.b(columnUpdater, columnModifier, nodeCompanion.d());
            s.l_2 columnScope = s.l_2.a;
            E.b_2 contentAlignment = alignmentCompanion.d();
            // Built from the column scope with factor 1.0F, then the primary colour background,
            // then b_2.d and b_2.b, each called with 0.0F.
            g_2 boxModifier = androidx.compose.foundation.layout.b_2.b(androidx.compose.foundation.layout.b_2.d(androidx.compose.foundation.a_2.b(j_2.a(columnScope, modifierCompanion, 1.0F, false, 2, null), g0.b_2.a(R.color.primary, composer, 6), null, 2, null), 0.0F, 1, null), 0.0F, 1, null);
            u_2 boxMeasurePolicy = d_2.g(contentAlignment, false);
            int boxHash = k_2.a(composer, 0);
            z_2 boxLocals = composer.y();
            g_2 boxMaterialized = E.e_2.b(composer, boxModifier);
            H6.a_2 boxFactory = nodeCompanion.a();
            if (!Objects.nonNull(composer.p())) {
                k_2.b();
            }
            composer.n();
            if (composer.l()) {
                composer.e(boxFactory);
            } else {
                composer.z();
            }
            n_2 boxUpdater = u1_2.a(composer);
            u1_2.b(boxUpdater, boxMeasurePolicy, nodeCompanion.c());
            u1_2.b(boxUpdater, boxLocals, nodeCompanion.e());
            p_2 boxHashSetter = nodeCompanion.b();
            if (boxUpdater.l() || !I6.n_2.a(boxUpdater.f(), boxHash)) {
                boxUpdater.B(boxHash);
                boxUpdater.F(boxHash, boxHashSetter);
            }
            u1_2.b(boxUpdater, boxMaterialized, nodeCompanion.d());
            s.g_2 boxScope = s.g_2.a;
            Q.b_2 splashPainter = loadAdaptiveIcon(R.mipmap.splash_image, composer, 6);
            // The same 170 value, converted by s0.i_2.e, goes to both b_2.e and b_2.f, so the
            // image is square.
            float imageSize = 170;
            r.a_2.a(splashPainter, "Splash", androidx.compose.foundation.layout.b_2.f(androidx.compose.foundation.layout.b_2.e(modifierCompanion, s0.i_2.e(imageSize)), s0.i_2.e(imageSize)), null, null, 0.0F, null, composer, 440, 120);
            // Closing the inner box here makes the ad box a second child of the column and not a
            // child of the image box.
            composer.H();
            g_2 adBoxModifier = androidx.compose.foundation.layout.b_2.d(androidx.compose.foundation.a_2.b(modifierCompanion, g0.b_2.a(R.color.primary, composer, 6), null, 2, null), 0.0F, 1, null);
            // Unlike the inner box, which uses alignmentCompanion.d(), this box aligns its content
            // with alignmentCompanion.m().
            u_2 adMeasurePolicy = d_2.g(alignmentCompanion.m(), false);
            int adHash = k_2.a(composer, 0);
            z_2 adLocals = composer.y();
            g_2 adMaterialized = E.e_2.b(composer, adBoxModifier);
            H6.a_2 adFactory = nodeCompanion.a();
            if (!Objects.nonNull(composer.p())) {
                k_2.b();
            }
            composer.n();
            if (composer.l()) {
                composer.e(adFactory);
            } else {
                composer.z();
            }
            n_2 adUpdater = u1_2.a(composer);
            u1_2.b(adUpdater, adMeasurePolicy, nodeCompanion.c());
            u1_2.b(adUpdater, adLocals, nodeCompanion.e());
            p_2 adHashSetter = nodeCompanion.b();
            if (adUpdater.l() || !I6.n_2.a(adUpdater.f(), adHash)) {
                adUpdater.B(adHash);
                adUpdater.F(adHash, adHashSetter);
            }
            u1_2.b(adUpdater, adMaterialized, nodeCompanion.d());
            composer.J(-673964780);
            // The application context, not the composition's own context, is what
            // AdsManager.getInstance receives.
            Context applicationContext = ((Context) composer.d(L_2.g())).getApplicationContext();
            I6.n_2.d(applicationContext, "getApplicationContext(...)");
            // When shouldShowAds is false, the ad box is still emitted with its background but
            // stays empty.
            if (AdsManager.Companion.getInstance(applicationContext).shouldShowAds()) {
                showAdBanner("ca-app-pub-0000000000000000/0000000000", composer, 6);
            }
            composer.A();
            composer.H();
            composer.H();
        }
        S0_2 scope = composer.q();
        if (scope != null) {
            scope.a((nextComposer, flags) -> showSplashScreenWithFlags(changed, (n_2) nextComposer, (Integer) flags));
        }
    }

    private static final B_2 showSplashScreenWithFlags(int changed, n_2 composer, int flags) {
        showSplashScreen(composer, H0_2.a(changed | 1));
        return B_2.a;
    }

    public static final Q.b_2 loadAdaptiveIcon(int resId, n_2 composer, int changed) {
        composer.J(1738981867);
        Resources resources = ((Context) composer.d(L_2.g())).getResources();
        Resources.Theme theme = ((Context) composer.d(L_2.g())).getTheme();
        Q.b_2 painter;
        // AdaptiveIconDrawable exists only from API 26, so older devices go straight to the plain
        // resource painter.
        if (Build.VERSION.SDK_INT >= 26) {
            // Each SDK branch opens and closes its own J/A pair with a different key, inside the
            // outer pair opened at the top of this method.
            composer.J(1237181509);
            Drawable drawable = androidx.core.content.res.h_2.e(resources, resId, theme);
            AdaptiveIconDrawable adaptiveIcon = drawable instanceof AdaptiveIconDrawable ? (AdaptiveIconDrawable) drawable
                    : null;
            // Adaptive icons are rasterized to a bitmap; anything else uses the regular resource painter
            painter = adaptiveIcon != null
                    ? new Q.a_2(Q_2.c(androidx.core.graphics.drawable.b_2.b(adaptiveIcon, 0, 0, null, 7, null)), 0L, 0L, 6,
                    null) : g0.e_2.c(resId, composer, changed & 14);
            composer.A();
        } else {
            composer.J(1237650043);
            painter = g0.e_2.c(resId, composer, changed & 14);
            composer.A();
        }
        composer.A();
        return painter;
    }

    private static final t3.h_2 getAdaptiveBannerAdSize(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Converts the pixel width to density-independent units and truncates it. For example,
        // 1080 pixels at density 2.75 gives 392.7, which becomes 392.
        int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        t3.h_2 adSize = t3.h_2.a(context, adWidth);
        I6.n_2.d(adSize, "getCurrentOrientationAnc\u2026AdaptiveBannerAdSize(...)");
        return adSize;
    }
}
