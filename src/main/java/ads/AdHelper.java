package ads;

import android.content.Context;

/**
 * Ad helper of a screen, made with that screen's context.
 */
public class AdHelper {
    private final Context context;

    public AdHelper(Context context) {
        this.context = context;
    }
}
