/*
 * Shows a full-screen dialog with a message and may show an ad, then reports completion to the
 * caller through the fragment result key "AdShown". Factory.create stores the message in the
 * arguments, and onViewCreated binds it before calling requestAd. requestAd either posts the
 * result and dismisses at once, or asks AdsManager to load an ad. onAdLoaded shows the ad and sets
 * adShown. When the user returns, onResume posts the result and dismisses. A tap on the root view
 * dismisses without posting a result.
 */
package app.settings;

import app.ads.AdsManager;
import app.loader.AdLoader;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

import sounds.robin.com.soundsfw3.R;

public final class AdDialogFragment extends DialogFragment {

    /**
     * create puts the message in the fragment arguments, which the framework restores when it
     * re-creates the fragment.
     */
    public static final Factory FACTORY = new Factory();
    public static final int DEFAULT_SPACING = 8 ;

    /**
     * Set by onAdLoaded after show(). onResume reads it to post the result and dismiss when the
     * user comes back from the ad.
     */
    private boolean adShown;

    /**
     * Computed on the first getMessageView call, from bindMessage once the view exists. Lazy keeps
     * that first result, even if it is null.
     */
    private final Lazy messageView = LazyKt.lazy(() ->
        findMessageView(this)
    );

    public static final class Factory {
        private Factory() {
        }

        public final AdDialogFragment create(String message) {
            // A null message throws here, so the "Message" argument is never stored as null by
            // this path.
            Intrinsics.checkNotNullParameter(message, "message");
            AdDialogFragment dialog = new AdDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("Message", message);
            dialog.setArguments(bundle);
            return dialog;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_ad, container, false);
        // Closing this way dismisses without setting the "AdShown" result.
        view.setOnClickListener(v -> onCloseClicked(this, v));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView has returned, so getView is non-null and the lazy lookup
        // finds the TextView. requestAd comes last, because it may dismiss the dialog straight
        // away.
        bindMessage();
        setupViews();
        requestAd();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume adShown is still false, so nothing happens. After the ad was shown
        // and closed, the fragment resumes again and finishes the flow.
        if (this.adShown) {
            FragmentKt.setFragmentResult(this, "AdShown", new Bundle());
            dismiss();
        }
    }

    private void bindMessage() {
        TextView view = getMessageView();
        if (view != null) {
            view.setText(getMessage());
        }
    }

    private String getMessage() {
        String message;
        Bundle args = getArguments();
        // Returns an empty string when there are no arguments or no "Message" entry, so setText
        // never gets null.
        return (args == null || (message = args.getString("Message")) == null) ? "" : message;
    }

    @Override // androidx.fragment.app.DialogFragment
    public int getTheme() {
        // DialogFragment applies this style when it builds the dialog, which gives the full-screen
        // look.
        return R.style.AppTheme_FullscreenDialog;
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // FEATURE_NO_TITLE must be requested before the dialog's content is set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        if (window != null) {
            // A fully transparent background, so only the inflated layout shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /**
     * Every path that shows no ad still posts the "AdShown" result before calling dismiss.
     */
    private void requestAd() {
        FragmentActivity activity = getActivity();
        // With no host activity there is nothing to show an ad in, so the caller is released at
        // once.
        if (activity == null) {
            FragmentKt.setFragmentResult(this, "AdShown", new Bundle());
            dismiss();
            return;
        }
        AdsManager.Factory factory = AdsManager.FACTORY;
        // When shouldShowAd returns false, the result is posted the same way as after an ad, so
        // callers wait for "AdShown" in every case.
        if (!factory.getInstance(requireContext()).shouldShowAd(0.2f)) {
            FragmentKt.setFragmentResult(this, "AdShown", new Bundle());
            dismiss();
            return;
        }
        // The load gets the application context. The activity captured above is used only to show
        // the ad.
        Context applicationContext = requireContext().getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // The callback may pass null. onAdLoaded treats null as no ad being available.
        factory.getInstance(applicationContext).loadAd(adLoader ->
            onAdLoaded(this, activity, adLoader)
        );
    }

    /**
     * Returns Unit because it is the body of a Kotlin-typed callback lambda.
     */
    private static final Unit onAdLoaded(AdDialogFragment adDialogFragment, FragmentActivity activity, AdLoader adLoader) {
        // The user closed the dialog while the ad loaded: nothing is shown or dismissed then.
        if (!adDialogFragment.isAdded()) {
            return Unit.INSTANCE;
        }
        // A null loader means there is no ad, so the caller is released here just as requestAd
        // does.
        if (adLoader == null) {
            FragmentKt.setFragmentResult(adDialogFragment, "AdShown", new Bundle());
            adDialogFragment.dismiss();
        } else {
            adLoader.show(activity);
            // Set only after show(), so onResume posts the result and dismisses only for a shown ad.
            adDialogFragment.adShown = true;
        }
        return Unit.INSTANCE;
    }

    private void setupViews() {

    }

    private static void onCloseClicked(AdDialogFragment adDialogFragment, View view) {
        adDialogFragment.dismiss();
    }

    private TextView getMessageView() {
        return (TextView) this.messageView.getValue();
    }

    private static TextView findMessageView(AdDialogFragment adDialogFragment) {
        // Returns null before the view exists or when the layout has no ad_message. bindMessage
        // checks for null.
        View view = adDialogFragment.getView();
        if (view != null) {
            return view.findViewById(R.id.ad_message);
        }
        return null;
    }
}
