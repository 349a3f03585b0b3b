/*
 * Holds one store entry for a list binding: title, icon resource, store link and priority. The
 * size, score and installs text come from a generator seeded with the title's hash, so a given
 * title always shows the same figures.
 */
package sounds.robin.com.soundsfw3.store;

import binding.BindingModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;
import kotlin.random.RandomKt;

public final class SoundItem extends BindingModel {
    private final String title;
    private final int iconResId;
    private final String storeUrl;
    private final int maxStars;
    private final int priority;


    public SoundItem(String title, int iconResId, String storeUrl, int maxStars, int priority) {

        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(storeUrl, "storeUrl");
        this.title = title;
        this.iconResId = iconResId;
        this.storeUrl = storeUrl;
        this.maxStars = maxStars;
        this.priority = priority;
    }

    /**
     * Each call starts a fresh generator with the same seed, so this method and getScore both use
     * the same first float; a draw of 0.2 gives 4.3 here.
     */
    public final float getSizeMb() {
        Random random = RandomKt.Random(this.title.hashCode());
        return (random.nextFloat() * 4.0f) + 3.5f;
    }




    public final String getInstallsText() {
        Random random = RandomKt.Random(this.title.hashCode());
        int p = this.priority;
        // The upper bound of nextInt is exclusive: priority 1 gives 35 to 45K+, priority 4 gives
        // 20 to 34K+, and anything above 10 gives 3 to 9K+.
        if (p <= 2) return random.nextInt(35,46)+"K+";
        if (p <= 5) return random.nextInt(20,35)+"K+";
        if (p <= 10) return random.nextInt(10,20)+"K+";
        return random.nextInt(3,10)+"K+";
    }

    public final int getIconResId() {
        return this.iconResId;
    }

    public final int getPriority() {
        return this.priority;
    }

    /**
     * Maps the first seeded float onto 4.3 up to, but not including, 4.8.
     */
    public final float getScore() {
        Random random = RandomKt.Random(this.title.hashCode());
        return (random.nextFloat() * 0.5f) + 4.3f;
    }

    @Override
    public int getSpanSize() {
        return 1;
    }

    public final String getStoreUrl() {
        return this.storeUrl;
    }

    public final String getTitle() {
        return this.title;
    }


    @Override
    public int getId() {
        // Items with the same title share this id.
        return this.title.hashCode();
    }
    @Override
    public boolean isSameAs(BindingModel model) {
        Intrinsics.checkNotNullParameter(model, "model");
        return Intrinsics.areEqual(this, model);
    }

}
