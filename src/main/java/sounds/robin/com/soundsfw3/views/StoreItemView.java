/*
 * Binds one store listing card: bindItem loads the item's icon through Picasso, sets the title and
 * a description chosen from it, shows a tier badge from the priority, fills rating, download and
 * size text, styles the action button and wires clicks to open the item's store page. updateBadges
 * and bindActions share the priority thresholds, so priority 3 or below gets both a badge and the
 * accent button. Each bind replaces listeners and resets every visibility and colour it touches,
 * which lets a recycled card show a new item. Child views are found in onFinishInflate, and most
 * uses tolerate a missing view.
 */
package sounds.robin.com.soundsfw3.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.MaterialColors;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import binding.Bindable;
import binding.BindingModel;

import sounds.robin.com.soundsfw3.R;
import sounds.robin.com.soundsfw3.store.SoundItem;

public final class StoreItemView extends FrameLayout implements Bindable {

    /**
     * Looked up in onFinishInflate; a view absent from the layout stays null, which is why most
     * binding steps check before use.
     */
    private ImageView thumbnailView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView ratingView;
    private TextView downloadsView;
    private TextView sizeView;
    private MaterialCardView cardView;
    private MaterialButton actionButton;
    private TextView lowTierBadge;
    private LinearLayout midTierBadge;
    private TextView hiddenBadge;
    private View dividerView;

    public StoreItemView(Context context,
                         AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(BindingModel model,
                     int position) {

        bindItem((SoundItem) model, position);
    }

    /**
     * Binds in a fixed sequence: icon, title, description, badges, stats, actions, then touch
     * feedback; the title, description and stats steps skip any view the layout lacks.
     */
    public void bindItem(
            SoundItem model,
            int position
    ) {

        /*
     * Load thumbnail
     */
        Uri uri = Uri.parse(
                "android.resource://" +
                        getContext().getPackageName()
                        + "/"
                        + model.getIconResId()
        );

        Log.d(
                StoreItemView.class.getSimpleName(),
                "Loading " + uri
        );

        // The URI names the icon by its numeric resource id under this package's android.resource
        // scheme; fit() waits until thumbnailView is measured and scales to its bounds, centerCrop
        // fills them by cropping, and into() replaces any earlier request for the same ImageView,
        // so a recycled card cannot show the previous icon late.
        Picasso.get()
                .load(uri)
                .fit()
                .centerCrop()
                .into(thumbnailView);

        /*
     * Title
     */
        if (titleView != null)
            titleView.setText(
                    model.getTitle()
            );

        /*
     * Description
     */
        if (descriptionView != null)
            descriptionView.setText(
                    describeSound(
                            model.getTitle()
                    )
            );

        /*
     * Tier badges
     */
        updateBadges(
                model,
                position
        );

        /*
     * Rating / downloads / size
     */
        bindStats(model);

        /*
     * Actions
     */
        bindActions(model);

        // Press feedback: the card shrinks on touch down and springs back on release or cancel; a
        // fresh listener replaces the old one on every bind.
        if (cardView != null)
            cardView.setOnTouchListener(
                    (v, event) -> {

                        // getAction is compared directly; ACTION_MOVE and other actions fall
                        // through unchanged.
                        switch (event.getAction()) {

                            case MotionEvent.ACTION_DOWN:

                                cardView.animate()
                                        .scaleX(0.97F)
                                        .scaleY(0.97F)
                                        .setDuration(100)
                                        .start();

                                break;

                            case MotionEvent.ACTION_UP:
                            // CANCEL also restores full size, covering a gesture taken over by a
                            // scrolling parent.
                            case MotionEvent.ACTION_CANCEL:

                                cardView.animate()
                                        .scaleX(1.0F)
                                        .scaleY(1.0F)
                                        .setDuration(100)
                                        .start();

                                break;
                        }

                        // Returning false leaves the event unconsumed, so the card's click
                        // listener from bindActions still runs.
                        return false;
                    }
            );
    }

    /**
     * Priority picks at most one tier badge: 1 or below shows the low badge, 2 or 3 the mid badge,
     * above 3 neither; priority 0 shows low, 3 shows mid, 4 shows none. Every branch sets both
     * badges so a recycled card never shows two.
     */
    private void updateBadges(SoundItem model,
                              int position) {
        if (model.getPriority() <= 1) {
            if (lowTierBadge != null)
                lowTierBadge.setVisibility(
                        VISIBLE
                );
            if (midTierBadge != null)
                midTierBadge.setVisibility(
                        GONE
                );
        } else if (model.getPriority() <= 3) {
            if (lowTierBadge != null)
                lowTierBadge.setVisibility(
                        GONE
                );
            if (midTierBadge != null)
                midTierBadge.setVisibility(
                        VISIBLE
                );
        } else {
            if (lowTierBadge != null)
                lowTierBadge.setVisibility(
                        GONE
                );
            if (midTierBadge != null)
                midTierBadge.setVisibility(
                        GONE
                );
        }

        // The hidden-tier badge is hidden for every item.
        if (hiddenBadge != null)
            hiddenBadge.setVisibility(
                    GONE
            );
    }

    /**
     * %.1f rounds to one decimal using the default locale, so a score of 4.46 shows as 4.5, or 4,5
     * where a comma is the decimal mark; a size of 12.34 shows 12.3 MB.
     */
    private void bindStats(
            SoundItem model
    ) {
        if (ratingView != null)
            ratingView.setText(
                    String.format(
                            "%.1f",
                            model.getScore()
                    )
            );

        // The installs text is shown unchanged with the word downloads appended.
        if (downloadsView != null)
            downloadsView.setText(
                    model.getInstallsText()
                            + " downloads"
            );

        if (sizeView != null)
            sizeView.setText(
                    String.format(
                            "%.1f MB",
                            model.getSizeMb()
                    )
            );
    }

    /**
     * The button label is the same for every item; only its colours depend on priority.
     */
    private void bindActions(SoundItem model) {
        if (actionButton != null) {

            actionButton.setText(
                    actionButton
                            .getContext()
                            .getString(
                                    R.string.store_action_get
                            )
            );

            // Same threshold as the mid badge, so low and mid tier items get the accent button.
            if (model.getPriority() <= 3) {

                actionButton.setBackgroundColor(
                        actionButton
                                .getContext()
                                .getColor(
                                        R.color.highlight_accent
                                )
                );

                actionButton.setTextColor(
                        actionButton
                                .getContext()
                                .getColor(
                                        R.color.highlight_on_accent
                                )
                );

                // Tints the icon to match the text on the accent background.
                actionButton.setIconTintResource(
                        R.color.highlight_on_accent
                );
            } else {
                // The theme's button colours, so a view that showed a highlighted item before
                // does not keep them.
                int onPrimary = MaterialColors.getColor(actionButton, com.google.android.material.R.attr.colorOnPrimary);
                actionButton.setBackgroundColor(MaterialColors.getColor(actionButton, androidx.appcompat.R.attr.colorPrimary));
                actionButton.setTextColor(onPrimary);
                actionButton.setIconTint(ColorStateList.valueOf(onPrimary));
            }

            // Both the button and the card open the same store page; only the button adds confirm
            // haptic feedback.
            actionButton.setOnClickListener(
                    v -> {

                        actionButton.performHapticFeedback(
                                HapticFeedbackConstants.CONFIRM
                        );

                        openStore(
                                model.getStoreUrl()
                        );
                    }
            );
        }

        if (cardView != null)
            cardView.setOnClickListener(
                    v ->
                            openStore(
                                    model.getStoreUrl()
                            )
            );
    }


    /**
     * Lowercasing with Locale.ROOT keeps matching independent of the device language; after that
     * the title must equal a case label exactly, so "Dance Hall" matches but "dancehall" or "Wild
     * West" falls to the default line.
     */
    private String describeSound(String sound) {

        switch (sound
                .toLowerCase(
                        Locale.ROOT
                )) {
            case "dance hall":
                return "Party sounds & DJ effects for your events";

            case "cowbell":
                return "Musical cowbell rhythms & beats";

            case "dolphin":
                return "Ocean dolphin clicks & underwater sounds";

            case "chicken":
                return "Chicken clucks, rooster crows & farm sounds";

            case "duck":
                return "Duck quacks & pond nature sounds";

            case "door knock":
                return "Realistic door knocking sounds collection";

            case "snore":
                return "Funny snoring sounds collection";

            case "siren":
                return "Emergency & alert sirens for any situation";

            case "kiss":
                return "Romantic kiss sounds for special moments";

            case "ghost":
                return "Spooky ghost sounds for Halloween";

            case "kitten":
                return "Adorable kitten meows & purring sounds";

            case "coyote":
                return "Wild coyote howls & desert sounds";

            case "elephant":
                return "Majestic elephant trumpets & sounds";

            case "santa":
                return "Christmas Ho Ho Ho & sleigh bells";

            case "deer":
                return "Forest deer calls & nature ambience";

            case "airport":
                return "Airport announcements & jet sounds";

            case "bird":
                return "Beautiful bird songs & chirping effects";

            case "wildwest":
                return "Western cowboy & saloon sound effects";

            case "barking":
                return "Dog barking sounds - all breeds & sizes";

            case "cow":
                return "Farm animal sounds - cows, bulls & more";

            case "applause":
                return "Audience applause & cheering effects";

            case "rabbit":
                return "Cute bunny sounds & nature effects";

            default:
                // Any unlisted or unmatched title gets this generic line.
                return "Premium sound effects & audio tools";
        }
    }

    /**
     * Tries a market: link first and falls back to the web details page when no app handles it;
     * the value is appended after id= as is. If neither opens, the failure is only logged.
     */
    private void openStore(
            String packageName
    ) {

        Context context = getContext();

        try {

            Intent intent =
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                    "market://details?id="
                                            + packageName
                            )
                    );

            // NEW_TASK is needed because the view's Context may not be an Activity, and starting
            // an activity from a non-Activity context requires it.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
            );

            context.startActivity(intent);

        } catch (
                ActivityNotFoundException ignored
        ) {

            try {

                Intent intent =
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                        "https://play.google.com/store/apps/details?id="
                                                + packageName
                                )
                        );

                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                );

                context.startActivity(intent);

            } catch (
                    ActivityNotFoundException e
            ) {

                Log.e(
                        StoreItemView.class
                                .getSimpleName(),
                        "Could not open play store for "
                                + packageName
                );
            }
        }
    }

    /**
     * Runs after the XML children exist, so the lookups belong here; binding before inflation
     * finishes would meet null fields.
     */
    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        thumbnailView =
                findViewById(
                        R.id.imgThumbnail
                );

        titleView =
                findViewById(
                        R.id.txtTitle
                );

        descriptionView =
                findViewById(
                        R.id.txtDescription
                );

        ratingView =
                findViewById(
                        R.id.txtRating
                );

        downloadsView =
                findViewById(
                        R.id.txtDownloads
                );

        sizeView =
                findViewById(
                        R.id.txtSize
                );

        cardView =
                findViewById(
                        R.id.cardView
                );

        actionButton =
                findViewById(
                        R.id.btnAction
                );

        lowTierBadge =
                findViewById(
                        R.id.badgeLowTier
                );

        midTierBadge =
                findViewById(
                        R.id.badgeMidTier
                );

        hiddenBadge =
                findViewById(
                        R.id.badgeHiddenTier
                );

        dividerView =
                findViewById(
                        R.id.dividerView
                );
    }
}
