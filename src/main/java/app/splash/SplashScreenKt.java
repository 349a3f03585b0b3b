/*
 * Draws the splash layout as nested layout nodes: a column holding a weighted, primary-coloured
 * box with a square splash image, and a second primary-coloured box that shows a banner only when
 * AdsManager allows ads. The banner view is created once per unit id, and its update step leaves
 * it untouched. Each entry point registers a restart lambda that calls it again with bit 1 set in
 * changed. loadAdaptiveIcon turns an adaptive launcher icon into a bitmap painter on SDK 26 and
 * above, and getAdaptiveBannerAdSize sizes the banner from the screen width.
 */
package app.splash;

import androidx.compose.ui.Modifier;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import androidx.compose.ui.graphics.AndroidImageBitmap_androidKt;

import app.ads.AdsManager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;
import androidx.compose.ui.viewinterop.AndroidView_androidKt;

import androidx.compose.ui.layout.MeasurePolicy;

import java.util.Objects;

import androidx.compose.foundation.layout.BoxKt;
import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnScopeInstance;

import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.ScopeUpdateScope;
import androidx.compose.runtime.ComposablesKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;

import com.google.android.gms.ads.AdView;

import com.google.android.gms.ads.AdRequest;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import sounds.robin.com.soundsfw3.R;

public abstract class SplashScreenKt {
    public static final void showAdBanner(final String adUnitId, Composer parentComposer, final int changed) {
        Intrinsics.checkNotNullParameter(adUnitId, "adUnitId");
        Composer composer = parentComposer.startRestartGroup(282029830);
        int dirty = changed;
        // The bits under mask 14 describe adUnitId; if the caller left them zero, they are set to
        // 4 or 2 depending on composer.changed(adUnitId).
        if ((changed & 14) == 0) {
            dirty |= composer.changed(adUnitId) ? 4 : 2;
        }
        // (dirty & 11) == 2 holds only when the adUnitId bits are 2 and bit 8 is clear. For
        // example, changed 0 with composer.changed true gives dirty 4, and 4 & 11 = 0, so the banner
        // branch runs.
        if ((dirty & 11) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            Log.d("SplashActivityCompose", "Getting adview");
            Modifier.Companion modifierCompanion = Modifier.Companion;
            Modifier fillModifier = androidx.compose.foundation.layout.SizeKt.fillMaxWidth(modifierCompanion, 1.0F);
            composer.startReplaceableGroup(-416343708);
            // A value of 4 under mask 14 makes the stored factory get replaced, so a new unit id
            // never reuses a view factory that captured the old one.
            boolean adUnitIdChanged = ((dirty & 14) == 4);
            Object adViewFactory = composer.rememberedValue();
            // The factory is rebuilt when the unit id changed or when the stored slot still holds
            // the Composer.Companion.getEmpty() marker value. In every other case the stored lambda is reused.
            if (adUnitIdChanged || adViewFactory == Composer.Companion.getEmpty()) {
                adViewFactory = (Function1) context -> createAdView(adUnitId, (Context) context);
                composer.updateRememberedValue(adViewFactory);
            }
            Function1 factory = (Function1) adViewFactory;
            composer.endReplaceableGroup();
            composer.startReplaceableGroup(-416333615);
            Object updateBlock = composer.rememberedValue();
            // The update lambda captures nothing, so it is created only while the slot holds the
            // marker value and is never replaced.
            if (updateBlock == Composer.Companion.getEmpty()) {
                updateBlock = (Function1) adView -> updateAdView((AdView) adView);
                composer.updateRememberedValue(updateBlock);
            }
            composer.endReplaceableGroup();
            AndroidView_androidKt.AndroidView(factory, fillModifier, (Function1) updateBlock, composer, 432, 0);
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            // Passing the original changed value means the restarted call sees the same caller
            // bits, plus bit 1.
            scope.updateScope((nextComposer, flags) -> showAdBannerWithFlags(adUnitId, changed, nextComposer, flags));
        }
    }

    /**
     * Loading starts here, inside the factory, so a request goes out once for each created view
     * and not on every update.
     */
    private static final AdView createAdView(String adUnitId, final Context context) {
        AdView adView = new AdView(context);
        adView.setAdSize(getAdaptiveBannerAdSize(context));
        adView.setAdUnitId(adUnitId);
        Log.d("SplashActivityCompose", "Loading ad");
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * Returns Unit.INSTANCE without touching the view, so the view keeps the size and unit id it got when
     * created.
     */
    private static final Unit updateAdView(AdView adView) {
        return Unit.INSTANCE;
    }

    /**
     * The flags argument is ignored; only changed | 1 is passed through updateChangedFlags.
     */
    private static final Unit showAdBannerWithFlags(String adUnitId, int changed, Composer composer, int flags) {
        showAdBanner(adUnitId, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    public static final void showSplashScreen(Composer parentComposer, final int changed) {
        Composer composer = parentComposer.startRestartGroup(274791090);
        // Only a changed value of exactly 0, together with composer.getSkipping(), takes the composer.skipToGroupEnd()
        // path; any other value rebuilds the layout.
        if (changed == 0 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            Modifier.Companion modifierCompanion = Modifier.Companion;
            androidx.compose.foundation.layout.Arrangement.Vertical arrangement = androidx.compose.foundation.layout.Arrangement.INSTANCE.getTop();
            androidx.compose.ui.Alignment.Companion alignmentCompanion = androidx.compose.ui.Alignment.Companion;
            MeasurePolicy columnMeasurePolicy = ColumnKt.columnMeasurePolicy(arrangement, alignmentCompanion.getStart(), composer, 0);
            int columnHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
            CompositionLocalMap columnLocals = composer.getCurrentCompositionLocalMap();
            Modifier columnModifier = androidx.compose.ui.ComposedModifierKt.materializeModifier(composer, modifierCompanion);
            androidx.compose.ui.node.ComposeUiNode.Companion nodeCompanion = androidx.compose.ui.node.ComposeUiNode.Companion;
            kotlin.jvm.functions.Function0 columnFactory = nodeCompanion.getConstructor();
            // When composer.getApplier() is null, invalidApplier() is called before the node is emitted; the same
            // check comes before each of the three nodes.
            if (!Objects.nonNull(composer.getApplier())) {
                ComposablesKt.invalidApplier();
            }
            // Each composer.startReusableNode() here has a matching composer.endNode() further down. The inner box
            // closes first, then the ad box, then this column, and that order keeps the nesting
            // balanced.
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(columnFactory);
            } else {
                composer.useNode();
            }
            SplashScreenInteropKt.set(composer, columnMeasurePolicy, nodeCompanion.getSetMeasurePolicy());
            SplashScreenInteropKt.set(composer, columnLocals, nodeCompanion.getSetResolvedCompositionLocals());
            Function2 columnHashSetter = nodeCompanion.getSetCompositeKeyHash();
            // The hash is written only when composer.getInserting() is true or the stored value differs
            // from columnHash, so an unchanged hash causes no write.
            if (composer.getInserting() || !Intrinsics.areEqual(composer.rememberedValue(), columnHash)) {
                composer.updateRememberedValue(columnHash);
                composer.apply(columnHash, columnHashSetter);
            }
            SplashScreenInteropKt.set(composer, columnModifier, nodeCompanion.getSetModifier());
            ColumnScopeInstance columnScope = ColumnScopeInstance.INSTANCE;
            androidx.compose.ui.Alignment contentAlignment = alignmentCompanion.getCenter();
            // Built from the column scope with factor 1.0F, then the primary colour background,
            // then fillMaxWidth and fillMaxHeight, each with fraction 1.0F.
            Modifier boxModifier = androidx.compose.foundation.layout.SizeKt.fillMaxHeight(androidx.compose.foundation.layout.SizeKt.fillMaxWidth(SplashScreenInteropKt.background(columnScope.weight(modifierCompanion, 1.0F, true), androidx.compose.ui.res.ColorResources_androidKt.colorResource(R.color.primary, composer, 6)), 1.0F), 1.0F);
            MeasurePolicy boxMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(contentAlignment, false);
            int boxHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
            CompositionLocalMap boxLocals = composer.getCurrentCompositionLocalMap();
            Modifier boxMaterialized = androidx.compose.ui.ComposedModifierKt.materializeModifier(composer, boxModifier);
            kotlin.jvm.functions.Function0 boxFactory = nodeCompanion.getConstructor();
            if (!Objects.nonNull(composer.getApplier())) {
                ComposablesKt.invalidApplier();
            }
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(boxFactory);
            } else {
                composer.useNode();
            }
            SplashScreenInteropKt.set(composer, boxMeasurePolicy, nodeCompanion.getSetMeasurePolicy());
            SplashScreenInteropKt.set(composer, boxLocals, nodeCompanion.getSetResolvedCompositionLocals());
            Function2 boxHashSetter = nodeCompanion.getSetCompositeKeyHash();
            if (composer.getInserting() || !Intrinsics.areEqual(composer.rememberedValue(), boxHash)) {
                composer.updateRememberedValue(boxHash);
                composer.apply(boxHash, boxHashSetter);
            }
            SplashScreenInteropKt.set(composer, boxMaterialized, nodeCompanion.getSetModifier());
            androidx.compose.foundation.layout.BoxScopeInstance boxScope = androidx.compose.foundation.layout.BoxScopeInstance.INSTANCE;
            androidx.compose.ui.graphics.painter.Painter splashPainter = loadAdaptiveIcon(R.mipmap.splash_image, composer, 6);
            // The same 170 value, in dp, goes to both height and width, so the
            // image is square.
            float imageSize = 170;
            androidx.compose.foundation.ImageKt.Image(splashPainter, "Splash", SplashScreenInteropKt.width(SplashScreenInteropKt.height(modifierCompanion, imageSize), imageSize), null, null, 0.0F, null, composer, 440, 120);
            // Closing the inner box here makes the ad box a second child of the column and not a
            // child of the image box.
            composer.endNode();
            Modifier adBoxModifier = androidx.compose.foundation.layout.SizeKt.fillMaxWidth(SplashScreenInteropKt.background(modifierCompanion, androidx.compose.ui.res.ColorResources_androidKt.colorResource(R.color.primary, composer, 6)), 1.0F);
            // Unlike the inner box, which is centred, this box aligns its content
            // at the bottom centre.
            MeasurePolicy adMeasurePolicy = BoxKt.maybeCachedBoxMeasurePolicy(alignmentCompanion.getBottomCenter(), false);
            int adHash = ComposablesKt.getCurrentCompositeKeyHash(composer, 0);
            CompositionLocalMap adLocals = composer.getCurrentCompositionLocalMap();
            Modifier adMaterialized = androidx.compose.ui.ComposedModifierKt.materializeModifier(composer, adBoxModifier);
            kotlin.jvm.functions.Function0 adFactory = nodeCompanion.getConstructor();
            if (!Objects.nonNull(composer.getApplier())) {
                ComposablesKt.invalidApplier();
            }
            composer.startReusableNode();
            if (composer.getInserting()) {
                composer.createNode(adFactory);
            } else {
                composer.useNode();
            }
            SplashScreenInteropKt.set(composer, adMeasurePolicy, nodeCompanion.getSetMeasurePolicy());
            SplashScreenInteropKt.set(composer, adLocals, nodeCompanion.getSetResolvedCompositionLocals());
            Function2 adHashSetter = nodeCompanion.getSetCompositeKeyHash();
            if (composer.getInserting() || !Intrinsics.areEqual(composer.rememberedValue(), adHash)) {
                composer.updateRememberedValue(adHash);
                composer.apply(adHash, adHashSetter);
            }
            SplashScreenInteropKt.set(composer, adMaterialized, nodeCompanion.getSetModifier());
            composer.startReplaceableGroup(-673964780);
            // The application context, not the composition's own context, is what
            // AdsManager.getInstance receives.
            Context applicationContext = composer.consume(AndroidCompositionLocals_androidKt.getLocalContext()).getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
            // When shouldShowAds is false, the ad box is still emitted with its background but
            // stays empty.
            if (AdsManager.FACTORY.getInstance(applicationContext).shouldShowAds()) {
                showAdBanner("ca-app-pub-0000000000000000/0000000000", composer, 6);
            }
            composer.endReplaceableGroup();
            composer.endNode();
            composer.endNode();
        }
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope((nextComposer, flags) -> showSplashScreenWithFlags(changed, nextComposer, flags));
        }
    }

    private static final Unit showSplashScreenWithFlags(int changed, Composer composer, int flags) {
        showSplashScreen(composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    public static final androidx.compose.ui.graphics.painter.Painter loadAdaptiveIcon(int resId, Composer composer, int changed) {
        composer.startReplaceableGroup(1738981867);
        Resources resources = composer.consume(AndroidCompositionLocals_androidKt.getLocalContext()).getResources();
        Resources.Theme theme = composer.consume(AndroidCompositionLocals_androidKt.getLocalContext()).getTheme();
        androidx.compose.ui.graphics.painter.Painter painter;
        // AdaptiveIconDrawable exists only from API 26, so older devices go straight to the plain
        // resource painter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Each SDK branch opens and closes its own replaceable group with a different key, inside the
            // outer pair opened at the top of this method.
            composer.startReplaceableGroup(1237181509);
            Drawable drawable = androidx.core.content.res.ResourcesCompat.getDrawable(resources, resId, theme);
            AdaptiveIconDrawable adaptiveIcon = drawable instanceof AdaptiveIconDrawable ? (AdaptiveIconDrawable) drawable
                    : null;
            // Adaptive icons are rasterized to a bitmap; anything else uses the regular resource painter
            painter = adaptiveIcon != null
                    ? SplashScreenInteropKt.bitmapPainter(AndroidImageBitmap_androidKt.asImageBitmap(androidx.core.graphics.drawable.DrawableKt.toBitmap(adaptiveIcon, adaptiveIcon.getIntrinsicWidth(), adaptiveIcon.getIntrinsicHeight(), null)))
                    : androidx.compose.ui.res.PainterResources_androidKt.painterResource(resId, composer, changed & 14);
            composer.endReplaceableGroup();
        } else {
            composer.startReplaceableGroup(1237650043);
            painter = androidx.compose.ui.res.PainterResources_androidKt.painterResource(resId, composer, changed & 14);
            composer.endReplaceableGroup();
        }
        composer.endReplaceableGroup();
        return painter;
    }

    private static final com.google.android.gms.ads.AdSize getAdaptiveBannerAdSize(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Converts the pixel width to density-independent units and truncates it. For example,
        // 1080 pixels at density 2.75 gives 392.7, which becomes 392.
        int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        com.google.android.gms.ads.AdSize adSize = com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
        Intrinsics.checkNotNullExpressionValue(adSize, "getCurrentOrientationAnc\u2026AdaptiveBannerAdSize(...)");
        return adSize;
    }
}
