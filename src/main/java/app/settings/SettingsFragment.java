/*
 * Settings screen with buttons to rate the app, send feedback and go back to the main menu, plus a
 * dark-mode switch. The theme choice lives in the "theme_preferences" SharedPreferences under
 * "dark_mode". A "theme_change_pending" flag is set to true before the activity is recreated, and
 * the recreated fragment clears it in loadThemePreferences. The switch listener acts only on
 * touches, and not while isUpdatingSwitch is true, so restoring the saved state never starts
 * another recreate. onDestroyView detaches the listener and hands the fragment to ViewCleaner.
 */
package app.settings;

import app.cleanup.ViewCleaner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;

import sounds.robin.com.soundsfw3.R;

public class SettingsFragment extends Fragment {

    AppCompatButton rateButton;
    AppCompatButton feedbackButton;
    AppCompatButton menuButton;
    SwitchMaterial darkModeSwitch;
    ImageView lightIcon;
    ImageView darkIcon;
    /**
     * True only while loadThemePreferences sets the switch from stored prefs, so onDarkModeChanged
     * ignores that change.
     */
    private boolean isUpdatingSwitch = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        rateButton = view.findViewById(R.id.rate_button);
        feedbackButton = view.findViewById(R.id.feedback_button);
        menuButton = view.findViewById(R.id.back_button);
        darkModeSwitch = view.findViewById(R.id.dark_mode_switch);
        lightIcon = view.findViewById(R.id.settings_light_icon);
        darkIcon = view.findViewById(R.id.settings_dark_icon);

        // setupListeners runs first, so the listener is already attached when loadThemePreferences
        // calls setChecked. The guard flag is what keeps it from reacting.
        setupListeners();
        loadThemePreferences();

        return view;
    }


    private void setupListeners() {
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedbackEmail();
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayStore();
            }
        });

        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainMenu();
            }
        });

        darkModeSwitch.setOnCheckedChangeListener(
                (checkbox, isChecked) -> onDarkModeChanged(checkbox, isChecked)
        );
    }

    private void onDarkModeChanged(CompoundButton compoundButton, boolean isChecked) {
        // isUpdatingSwitch covers the restore from prefs, and isPressed() rejects any other change
        // that does not come from a touch, such as the switch restoring its own saved state.
        if (isUpdatingSwitch || !compoundButton.isPressed()) {
            return;
        }

        //Animate and perform haptic
        animateThemeIcons(isChecked);
        compoundButton.performHapticFeedback(HapticFeedbackConstants.CONFIRM);

        //Save preference
        saveDarkMode(isChecked);
        saveThemeChangePending(true);

        //Apply theme
        if (isChecked) {
            // This mode applies to the whole app, and recreate below makes the current activity
            // pick it up.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        //Recreate the activity to apply theme changes
        Activity activity = getActivity();
        // A finishing activity is not recreated. The mode and prefs are already saved either way.
        if (activity != null && !activity.isFinishing()) {
            activity.recreate();
        }
    }

    private void loadThemePreferences() {
        // getActivity() must be non-null here. It is called from onCreateView, while the fragment
        // is attached. The default false means light mode until the user turns dark mode on.
        SharedPreferences prefs = getActivity().getSharedPreferences("theme_preferences", Context.MODE_PRIVATE);
        boolean isDarkMode = prefs.getBoolean("dark_mode", false);

        //Update switch without triggering animation/listeners
        isUpdatingSwitch = true;
        darkModeSwitch.setChecked(isDarkMode);
        updateThemeIcons(isDarkMode);
        // Reset right away, so later touches on the switch pass the guard.
        isUpdatingSwitch = false;

        //Clear the pending flag
        if (prefs.getBoolean("theme_change_pending", false)) {
            saveThemeChangePending(false);
        }
    }

    private void saveDarkMode(boolean isDarkMode) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("theme_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("dark_mode", isDarkMode);
        // apply() writes to disk in the background, but later reads of the same SharedPreferences
        // already see the new value.
        editor.apply();
    }

    private void saveThemeChangePending(boolean hasPending) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("theme_preferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("theme_change_pending", hasPending);
        editor.apply();
    }

    private void updateThemeIcons(boolean isDarkMode) {
        // Both icons must exist, so a layout without them just skips the icon state.
        if (lightIcon != null && darkIcon != null) {
            lightIcon.setSelected(!isDarkMode);
            darkIcon.setSelected(isDarkMode);
        }
    }

    private void animateThemeIcons(boolean isDarkMode) {
        if (lightIcon == null || darkIcon == null) {
            return;
        }

        // For example, turning dark mode on plays icon_select on darkIcon and icon_deselect on
        // lightIcon, and sets their selected states to match.
        ImageView selectedIcon = isDarkMode ? darkIcon : lightIcon;
        ImageView unselectedIcon = isDarkMode ? lightIcon : darkIcon;

        Animation selectedAnim = AnimationUtils.loadAnimation(getContext(), R.anim.icon_select);
        selectedIcon.startAnimation(selectedAnim);
        selectedIcon.setSelected(true);

        Animation unselectedAnim = AnimationUtils.loadAnimation(getContext(), R.anim.icon_deselect);
        unselectedIcon.startAnimation(unselectedAnim);
        unselectedIcon.setSelected(false);
    }

    private void openPlayStore() {
        Context context = getContext();
        if (context != null) {
            String packageName = context.getPackageName();
            try {
                // Tries the store app's market scheme first. If no activity handles it, the catch
                // falls back to the web URL of the same listing.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    private void sendFeedbackEmail() {
        // ACTION_SENDTO with a mailto URI limits the choice to email apps. The subject is preset
        // and the body is empty.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "feedback@support.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "I have a suggestion");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        Intent chooserIntent = Intent.createChooser(emailIntent, "Send email...");
        startActivity(chooserIntent);
    }

    private void openMainMenu() {
        FragmentActivity activity = getActivity();

        // Get parent activity and open the menu
        if (activity != null && activity instanceof sounds.robin.com.soundsfw3.MainActivity) {
            sounds.robin.com.soundsfw3.MainActivity mainActivity = (sounds.robin.com.soundsfw3.MainActivity) activity;
            mainActivity.openMenu();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (darkModeSwitch != null) {
            // Detaching the listener stops the switch from calling back into this fragment after
            // its view has been destroyed.
            darkModeSwitch.setOnCheckedChangeListener(null);
        }
        ViewCleaner.clean(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
