/*
 * Builds the list of store items from a raw JSON resource and the app's raw resources.
 * loadSoundItems maps raw resource names that begin with ic_launcher_ to their ids, parses the
 * JSON through readStoreJson and JsonHelper, turns each app into a SoundItem, and drops apps whose
 * image has no matching resource. The factory creates one shared instance from the first context
 * it receives and ignores later ones.
 */
package sounds.robin.com.soundsfw3.store;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import json.JsonConverter;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import sounds.robin.com.soundsfw3.R;

public final class SoundViewModel {
    private static SoundViewModel instance = null;
    public static final SoundViewModelFactory factory = new SoundViewModelFactory();
    public static final int CACHE_SIZE = 8;
    private final Context context;

    public SoundViewModel(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    private static final int invokeComparator(Function2 comparison, Object left, Object right) {
        return ((Number) comparison.invoke(left, right)).intValue();
    }

    /**
     * Sorts by ascending priority, then by title: priority 1 "B" comes before priority 2 "A", and
     * at equal priority "A" comes before "B".
     */
    private static final int compareItems(SoundItem first, SoundItem second) {
        if (first.getPriority() != second.getPriority()) {
            return first.getPriority() - second.getPriority();
        }
        return first.getTitle().compareTo(second.getTitle());
    }



    /**
     * Copies the whole raw store resource into memory in 1024-byte chunks and decodes it with the
     * platform default charset. Any failure while opening or reading returns null instead of
     * throwing.
     */
    private final String readStoreJson() {
        try (InputStream inputStream = context.getResources().openRawResource(R.raw.store)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            while (true) {
                int read = inputStream.read(data);
                if (read != -1) {
                    buffer.write(data, 0, read);
                } else {
                    return buffer.toString();
                }
            }
        } catch (Exception e) {
            return null;
        }
    }

    public final List<SoundItem> loadSoundItems() {
        try {
            String name;
            // Reads every static field of R.raw by reflection and keeps only names beginning with
            // ic_launcher_, each mapped to its int resource id. app.image is matched against these
            // names.
            Field[] fields = R.raw.class.getFields();
            Map<String,Integer> iconIds = new HashMap<>();
            for (Field field : fields) {
                name = field.getName();
                if (StringsKt.startsWith(name, "ic_launcher_", false)) {
                    // For a static field the argument is ignored, so any object works as the
                    // receiver.
                    iconIds.put(name, field.getInt(field));
                }
            }
            JsonConverter jsonHelper = JsonConverter.Companion.getInstance();
            Intrinsics.checkNotNull(jsonHelper);

            StoreJsonResponse response = jsonHelper.fromJson(readStoreJson(), StoreJsonResponse.class);
            List items = CollectionsKt.emptyList();

            // A missing data object or apps array leaves the result empty instead of failing.
            if (response != null && response.data != null) {
                StoreJsonResponse.Data.App[] apps = response.data.apps;
                if (apps != null) {
                    ArrayList allItems = new ArrayList(apps.length);
                    for (StoreJsonResponse.Data.App app : apps) {
                        name = app.name;
                        // A null name or store_url throws here and, through the rethrow below,
                        // fails the whole load.
                        Intrinsics.checkNotNullExpressionValue(name, "name");
                        Integer resIdInteger = iconIds.get(app.image);
                        // An unknown image gives id 0, and the filter below uses that value to
                        // drop the app.
                        int resId = resIdInteger != null ? resIdInteger.intValue() : 0;
                        String store_url = app.store_url;
                        Intrinsics.checkNotNullExpressionValue(store_url, "store_url");
                        String prioText = app.prio;
                        // A missing or non-numeric prio becomes 99, which puts the app in the
                        // shuffled tail.
                        Integer prio = prioText != null ? StringsKt.toIntOrNull(prioText) : null;
                        arrayListAdd(allItems, new SoundItem(name, resId, store_url, 4, prio != null ? prio.intValue() : 99));
                    }
                    ArrayList withIcons = new ArrayList();
                    for (Object item : allItems) {
                        if (((SoundItem) item).getIconResId() != 0) {
                            withIcons.add(item);
                        }
                    }
                    items = withIcons;
                }
            }

            // Items with priority up to 2 come first, sorted; the rest follow in random order
            List topItems = new ArrayList();
            for (Object item : items) {
                if (((SoundItem) item).getPriority() <= 2) {
                    topItems.add(item);
                }
            }

            Function2 byPriorityThenTitle = (first, second) -> compareItems((SoundItem) first, (SoundItem) second);
            // The comparator is only adapted between function types, so the order is exactly that
            // of compareItems.
            List sortedTop = CollectionsKt.sortedWith(topItems, (left, right) -> invokeComparator(byPriorityThenTitle, left, right));
            List otherItems = new ArrayList();
            for (Object item : items) {
                if (((SoundItem) item).getPriority() > 2) {
                    otherItems.add(item);
                }
            }
            // The tail is shuffled on every call, so two loads share the same head but usually
            // order the rest differently. For example, priorities 1, 2, 5 and 7 give the 1 and 2
            // items in that order, then the 5 and 7 items in either order.
            return CollectionsKt.plus((Collection) sortedTop, (Iterable) CollectionsKt.shuffled(otherItems));
        } catch (Throwable thrown) {
            // Checked exceptions, such as IllegalAccessException from reflection, pass through
            // unchanged and undeclared.
            throw sneakyThrow(thrown);
        }
    }

    private static void arrayListAdd(ArrayList list, SoundItem item) {
        list.add(item);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class SoundViewModelFactory {

        private SoundViewModelFactory() {

        }
        public final SoundViewModel getInstance(Context appContext) {
            Intrinsics.checkNotNullParameter(appContext, "appContext");
            // The null check means only the first call's context is kept.
            if (SoundViewModel.getInstance() == null) {
                SoundViewModel.setInstance(new SoundViewModel(appContext));
            }
            SoundViewModel soundViewModel = SoundViewModel.getInstance();
            Intrinsics.checkNotNull(soundViewModel);
            return soundViewModel;
        }

    }

    public static final SoundViewModel getInstance() {
        return instance;
    }

    public static final void setInstance(SoundViewModel soundViewModel) {
        instance = soundViewModel;
    }
}
