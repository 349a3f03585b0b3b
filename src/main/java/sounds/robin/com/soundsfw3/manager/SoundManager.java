/*
 * Keeps one shared catalogue of sounds: bundled ones found by reflection over R.raw, and user
 * sounds stored as mp3 files in the app's external Music folder and listed as JSON in
 * SharedPreferences. init must run first, since it stores the context and fills _sounds and
 * _userSounds, which every getter, add, delete and preference call then reads. Adding copies or
 * trims the input into a file named through toFileName and saves the list, and loading maps stored
 * names back through toDisplayName. A saved list of names fixes the order of bundled sounds, and
 * deleting a sound signals listeners through soundsChanged.
 */
package sounds.robin.com.soundsfw3.manager;

import kotlin.io.FileSystemException;
import kotlin.io.FilesKt;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import json.JsonConverter;

import com.google.gson.GsonBuilder;

import logging.Logger;
import logtags.LogTag;

import sounds.robin.com.soundsfw3.R;
import sounds.robin.com.soundsfw3.model.AssetSound;
import sounds.robin.com.soundsfw3.model.CustomSoundsJson;
import sounds.robin.com.soundsfw3.model.FileSound;
import sounds.robin.com.soundsfw3.model.FileSoundJson;
import sounds.robin.com.soundsfw3.model.Sound;

import kotlin.jvm.functions.Function0;

import kotlin.collections.CollectionsKt;

import org.mp4parser.Container;
import org.mp4parser.muxer.FileDataSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.tracks.AACTrackImpl;
import org.mp4parser.muxer.tracks.ClippedTrack;

public final class SoundManager {
    private static final String PREFS_NAME = "sounds_shared_pref";
    private static final String CUSTOM_SOUNDS_KEY = "custom_sounds";
    private static final String SOUND_ORDER_KEY = "sound_order";

    public static final SoundManager INSTANCE = new SoundManager();

    /**
     * Only deleteSound emits to this flow, always with TRUE; adding, trimming or reordering sounds
     * does not emit.
     */
    private static final MutableSharedFlow soundsChanged = SharedFlowKt.MutableSharedFlow(1, 0, BufferOverflow.SUSPEND);

    /**
     * Set by init; every file path and SharedPreferences access goes through it, so calling any of
     * those before init fails with a NullPointerException.
     */
    private static Context mContext;

    /**
     * Holds the bundled sounds, and is replaced wholesale by setSounds rather than changed in
     * place.
     */
    private static List _sounds;
    private static final Function0 soundsDelegate;
    /**
     * The user sound list that add, trim and delete change in place and that saveCustomSounds
     * persists.
     */
    private static List _userSounds;
    private static final Function0 userSoundsDelegate;
    private static final Function0 combinedSoundsDelegate;

    public static final int MAX_SOUNDS = 8;

    private SoundManager() {
    }

    static {
        // Each delegate hands back its backing list as it is at the call, or calls
        // throwUninitialized when init has not filled that list yet.
        soundsDelegate = (() -> {
            List list = SoundManager._sounds;
            if (list != null) {
                return list;
            }
            Intrinsics.throwUninitializedPropertyAccessException("_sounds");
            return null;
        });

        userSoundsDelegate = (() -> {
            List list = SoundManager._userSounds;
            if (list != null) {
                return list;
            }
            Intrinsics.throwUninitializedPropertyAccessException("_userSounds");
            return null;
        });

        // Bundled sounds come first, then user sounds, joined by CollectionsKt.plus.
        combinedSoundsDelegate = (() -> {
            List list = SoundManager._sounds;
            if (list == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_sounds");
                list = null;
            }
            Collection assetSounds = list;
            List userSounds = SoundManager._userSounds;
            if (userSounds == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_userSounds");
                userSounds = null;
            }
            return CollectionsKt.plus(assetSounds, userSounds);
        });
    }

    public final List<Sound> getSounds() {
        return (List) soundsDelegate.invoke();
    }

    public final List<FileSound> getUserSounds() {
        return (List) userSoundsDelegate.invoke();
    }

    public final List<Sound> getCombinedSounds() {
        return (List) combinedSoundsDelegate.invoke();
    }

    public final MutableSharedFlow getSoundsChanged() {
        return soundsChanged;
    }

    /**
     * Must run before any other member. The user list is made mutable because addCopiedSound,
     * trimAndAddSound and deleteSound change it in place.
     */
    public final void init(Context appContext) {
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        mContext = appContext;
        _sounds = loadAssetSounds();
        _userSounds = CollectionsKt.toMutableList(loadCustomSounds());
    }

    // Turns an encoded file name back into a readable sound name.
    public final String toDisplayName(String filename) {
        Intrinsics.checkNotNullParameter(filename, "filename");
        try {
            // An empty name makes substring(0, 1) throw, and the catch turns that into returning
            // the name unchanged.
            String firstLetter = filename.substring(0, 1);
            Locale locale = Locale.getDefault();
            String upperCase = firstLetter.toUpperCase(locale);
            String rest = filename.substring(1);
            // Placeholders are swapped back before the final step turns every remaining underscore
            // into a space; in the other order the tokens would be split apart. Example:
            // "hi_comma_ there_exclamation_" becomes "Hi, there!", and "5_min" becomes "5 min".
            return StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(upperCase + rest, "_asterisk_", "*", false), "_questionmark_", "?", false), "_double_point_", ":", false), "_exclamation_", "!", false), "_tripple_points_", "...", false), "_comma_", ",", false), "_singlequote_", "'", false), "_bracket_right_", ")", false), "_bracket_left_", "(", false), "_dash_", "-", false), "_", " ", false);
        } catch (Exception e) {
            Logger.get(LogTag.DEFAULT).log(e);
            return filename;
        }
    }

    // Replaces characters that are not allowed in file names with placeholders.
    public final String toFileName(String filename) {
        Intrinsics.checkNotNullParameter(filename, "filename");
        // Spaces and underscores are left as they are, so an underscore in a user's name later
        // comes back from toDisplayName as a space. Example: "Hi, there!" becomes "Hi_comma_
        // there_exclamation_".
        return StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(StringsKt.replace(filename, "*", "_asterisk_", false), "?", "_questionmark_", false), ":", "_double_point_", false), "!", "_exclamation_", false), "...", "_tripple_points_", false), ",", "_comma_", false), "'", "_singlequote_", false), ")", "_bracket_right_", false), "(", "_bracket_left_", false), "-", "_dash_", false);
    }

    /**
     * Copies the input into the external Music folder under the encoded name plus .mp3. It then
     * appends a FileSound that keeps the name as given and rewrites the stored list. The same name
     * always maps to the same path, so adding it twice leaves two entries pointing at one file.
     */
    public final File addCopiedSound(File inputFile, String name) throws FileSystemException, FileNotFoundException {
        Intrinsics.checkNotNullParameter(inputFile, "inputFile");
        Intrinsics.checkNotNullParameter(name, "name");
        List<FileSound> soundsToSave = null;
        File outputFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC), toFileName(name) + ".mp3");
        Log.d("SoundManager", "Output file " + outputFile);
        FilesKt.copyTo(inputFile, outputFile, true, 8192);
        _userSounds.add(new FileSound(name, outputFile));
        List<FileSound> userSounds = _userSounds;
        if (userSounds == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_userSounds");
        } else {
            soundsToSave = userSounds;
        }
        saveCustomSounds(soundsToSave);
        return outputFile;
    }

    /**
     * Keeps only the part of the input between two fractions of its sample count. That part is
     * encoded into the same kind of output file as addCopiedSound uses and recorded the same way.
     */
    public final File trimAndAddSound(File inputFile, String name, double trimFromPercent, double trimToPercent) throws IOException {
        Intrinsics.checkNotNullParameter(inputFile, "inputFile");
        Intrinsics.checkNotNullParameter(name, "name");
        List<FileSound> soundsToSave = null;
        File outputFile = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC), toFileName(name) + ".mp3");
        Log.d("SoundManager", "Output file " + outputFile);
        AACTrackImpl in = new AACTrackImpl(new FileDataSourceImpl(inputFile));
        // The bounds are fractions of the sample count, truncated toward zero: with 1000 samples,
        // 0.25 and 0.75 give samples 250 to 750.
        long trimFrom = (long) (in.getSamples().size() * trimFromPercent);
        long trimTo = (long) (in.getSamples().size() * trimToPercent);
        ClippedTrack segment = new ClippedTrack(in, trimFrom, trimTo);
        Movie movie = new Movie();
        movie.addTrack(segment);
        Container container = new DefaultMp4Builder().build(movie);
        // The container writes into this channel, which is closed before the segment and the input
        // it reads from, also when writing fails.
        FileChannel outputChannel = new FileOutputStream(outputFile).getChannel();
        try {
            container.writeContainer(outputChannel);
        } finally {
            outputChannel.close();
            segment.close();
            in.close();
        }
        FileSound sound = new FileSound(name, outputFile);
        _userSounds.add(sound);
        List<FileSound> userSounds = _userSounds;
        if (userSounds == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_userSounds");
        } else {
            soundsToSave = userSounds;
        }
        saveCustomSounds(soundsToSave);
        return outputFile;
    }

    /**
     * Returns an empty list when nothing is stored under custom_sounds or the stored object has no
     * sound list.
     */
    private final List loadCustomSounds() {
        CustomSoundsJson customSoundsJson;
        Context appContext = mContext.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String json = prefs.getString(CUSTOM_SOUNDS_KEY, null);
        if (json != null) {
            JsonConverter converter = JsonConverter.Companion.getInstance();
            Intrinsics.checkNotNull(converter);
            customSoundsJson = converter.fromJson(json, CustomSoundsJson.class);
        } else {
            customSoundsJson = null;
        }
        if (customSoundsJson != null) {
            List sounds = customSoundsJson.getSounds();
            if (sounds != null) {
                Iterable<FileSoundJson> iterable = sounds;
                Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                for (FileSoundJson it : iterable) {
                    // Stored names are in encoded form (see saveCustomSounds), so they are decoded
                    // here.
                    collection.add(new FileSound(INSTANCE.toDisplayName(it.getName()), new File(it.getFilePath())));
                }
                List allSounds = (List) collection;
                // Drop sounds whose file no longer exists
                Collection existingSounds = new ArrayList();
                // Entries dropped here stay in preferences until the next saveCustomSounds
                // rewrites the entry from _userSounds.
                for (Object element : allSounds) {
                    FileSound sound = (FileSound) element;
                    if (sound.getFile().exists()) {
                        existingSounds.add(element);
                    }
                }
                return (List) existingSounds;
            }
        }
        return CollectionsKt.emptyList();
    }

    // Builds the bundled sounds from the raw resources, sorted by name and then by the saved order.
    private final List loadAssetSounds() {
        // Maps each encoded sound name to its raw resource id.
        HashMap map = new HashMap();
        Field[] fields = R.raw.class.getFields();
        int fieldCount = fields.length;
        for (int fieldIndex = 0; fieldIndex < fieldCount; fieldIndex++) {
            Field field = fields[fieldIndex];
            String name = field.getName();
            // Only raw resources whose names contain "___" count as sounds, and the marker is
            // removed to form the key. For example, a field named "5_min___" gives "5_min", which
            // is later shown as "5 min". When two fields reduce to the same key, the first one in
            // the array wins.
            if (StringsKt.contains(name, "___", false)) {
                String sound = StringsKt.replace(name, "___", "", false);
                if (!map.containsKey(sound)) {
                    try {
                        // R.raw fields are static, so getInt reads the resource id and ignores its
                        // argument.
                        map.put(sound, Integer.valueOf(fields[fieldIndex].getInt(fields[fieldIndex])));
                    } catch (IllegalAccessException e) {
                        // inaccessible resource fields are skipped
                    }
                }
            }
        }
        Collection collection = new ArrayList(map.size());
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            collection.add(new AssetSound(INSTANCE.toDisplayName((String) entry.getKey()), ((Number) entry.getValue()).intValue()));
        }
        List allSounds = (List) collection;
        Function2 byName = new Function2() {
            @Override
            public final Object invoke(Object first, Object second) {
                return SoundManager.compareByName((AssetSound) first, (AssetSound) second);
            }
        };
        // This first sort goes by compareNames; the second sort below then decides the final
        // order.
        CollectionsKt.sortWith(allSounds, (first, second) -> applyNameComparison(byName, first, second));
        List orderedSounds = readSoundOrder();
        HashMap orderMap = new HashMap();
        int position = 0;
        // Each saved name gets its index in the saved list. For example, a saved order of "Bell",
        // "Alarm" gives Bell 0 and Alarm 1.
        for (Object item : orderedSounds) {
            int index = position;
            position++;
            // The index only goes negative if the count wraps past Integer.MAX_VALUE.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            orderMap.put((String) item, Integer.valueOf(index));
        }
        Function2 byOrder = new Function2() {
            @Override
            public final Object invoke(Object first, Object second) {
                return SoundManager.compareByOrder(orderMap, (AssetSound) first, (AssetSound) second);
            }
        };
        // Saved names come first in their saved order; all other sounds follow, sorted among
        // themselves by name (see compareByOrder).
        CollectionsKt.sortWith(allSounds, (first, second) -> applyOrderComparison(byOrder, first, second));
        return allSounds;
    }

    /**
     * Saves the given order as a JSON list of sound names under sound_order and makes that list
     * the new bundled list. loadAssetSounds reads the order back on the next init.
     */
    public final void setSounds(List sounds) {
        Intrinsics.checkNotNullParameter(sounds, "sounds");
        Collection collection = new ArrayList();
        Iterator it = sounds.iterator();
        while (it.hasNext()) {
            collection.add(((Sound) it.next()).getName());
        }
        List orderedList = (List) collection;
        JsonConverter converter = JsonConverter.Companion.getInstance();
        // If no converter is available the value is null, and putString with null removes the key,
        // so the saved order is cleared.
        String jsonString = converter != null ? converter.toJson(orderedList) : null;
        Context appContext = mContext.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(SOUND_ORDER_KEY, jsonString).apply();
        _sounds = sounds;
    }

    /**
     * Returns the names saved by setSounds, or an empty list when none are stored, no converter is
     * available, or the JSON parses to null.
     */
    public final List readSoundOrder() {
        List list;
        Context appContext = mContext.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String jsonString = prefs.getString(SOUND_ORDER_KEY, null);
        if (jsonString == null) {
            return CollectionsKt.emptyList();
        }
        JsonConverter converter = JsonConverter.Companion.getInstance();
        // Parsing goes through a GsonBuilder with a TypeToken for a list of strings, so each item
        // can be cast to String by the caller.
        if (converter != null && (list = (List) new GsonBuilder().create().fromJson(jsonString, new TypeToken<List<? extends String>>() {
        }.getType())) != null) {
            return list;
        }
        return CollectionsKt.emptyList();
    }

    /**
     * Rewrites the whole custom_sounds entry from the given list, storing each name through
     * toFileName and each file as an absolute path; loadCustomSounds reverses both.
     */
    private final void saveCustomSounds(List userSounds) {
        Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(userSounds, 10));
        for (FileSound it : (Iterable<FileSound>) userSounds) {
            String storedName = toFileName(it.getName());
            String absolutePath = it.getFile().getAbsolutePath();
            collection.add(new FileSoundJson(storedName, absolutePath));
        }
        List soundsJson = (List) collection;
        JsonConverter converter = JsonConverter.Companion.getInstance();
        Intrinsics.checkNotNull(converter);
        String jsonString = converter.toJson(new CustomSoundsJson(soundsJson));
        Context appContext = mContext.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefs.edit().putString(CUSTOM_SOUNDS_KEY, jsonString).apply();
    }

    /**
     * Deletes the backing file only for a FileSound; any other sound just drops out of the user
     * list if it is there. In every case the list is saved and soundsChanged gets TRUE.
     */
    public final void deleteSound(Sound sound) {
        Intrinsics.checkNotNullParameter(sound, "sound");
        List soundsToSave = null;
        FileSound fileSound = sound instanceof FileSound ? (FileSound) sound : null;
        if (fileSound != null) {
            File file = fileSound.getFile();
            if (file != null) {
                file.delete();
            }
        }
        _userSounds.remove(sound);
        List<FileSound> userSounds = _userSounds;
        if (userSounds == null) {
            Intrinsics.throwUninitializedPropertyAccessException("_userSounds");
        } else {
            soundsToSave = userSounds;
        }
        saveCustomSounds(soundsToSave);
        soundsChanged.tryEmit(Boolean.TRUE);
    }

    /**
     * Lets compareNames serve as the Function2 used for the first sort in loadAssetSounds.
     */
    private static final int compareByName(AssetSound first, AssetSound second) {
        return INSTANCE.compareNames(first.getName(), second.getName());
    }

    /**
     * Unwraps the boxed Integer result of a Function2 so it can act as a comparator.
     */
    private static final int applyNameComparison(Function2 comparison, Object first, Object second) {
        return ((Number) comparison.invoke(first, second)).intValue();
    }

    // Sounds without a saved position go last; equal positions fall back to name order.
    private static final int compareByOrder(HashMap orderMap, AssetSound first, AssetSound second) {
        int aIndex;
        // 100 is the position given to unsaved names. Example: with Bell at 0 and an unsaved Zap,
        // Bell against Zap gives 0 - 100, a negative number, so Bell sorts first.
        Integer aSaved = (Integer) orderMap.get(first.getName());
        if (aSaved != null) {
            aIndex = aSaved.intValue();
        } else {
            aIndex = 100;
        }
        Integer bSaved = (Integer) orderMap.get(second.getName());
        int bIndex = bSaved != null ? bSaved.intValue() : 100;
        if (aIndex == bIndex) {
            return INSTANCE.compareNames(first.getName(), second.getName());
        }
        return aIndex - bIndex;
    }

    /**
     * Same unwrapping as applyNameComparison, used for the order-based sort.
     */
    private static final int applyOrderComparison(Function2 comparison, Object first, Object second) {
        return ((Number) comparison.invoke(first, second)).intValue();
    }

    // Names that start with a number and share the rest are compared numerically.
    private final int compareNames(String aName, String bName) {
        // Only the first space-separated word is tried as a number; for "10 min" that gives 10.
        Integer aNumber = StringsKt.toIntOrNull(CollectionsKt.firstOrNull(StringsKt.split(aName, new String[]{" "}, false, 0)));
        Integer bNumber = StringsKt.toIntOrNull(CollectionsKt.firstOrNull(StringsKt.split(bName, new String[]{" "}, false, 0)));
        // The words after the first must match exactly, so "5 min" and "10 min" compare by their
        // numbers while "5 min" and "10 sec" do not.
        boolean restWordsEqual = Intrinsics.areEqual(CollectionsKt.joinToString(CollectionsKt.drop(StringsKt.split(aName, new String[]{" "}, false, 0), 1), " ", "", "", -1, "...", null), CollectionsKt.joinToString(CollectionsKt.drop(StringsKt.split(bName, new String[]{" "}, false, 0), 1), " ", "", "", -1, "...", null));
        // Example: "5 min" against "10 min" gives 5 < 10, so "5 min" comes first, where the plain
        // string comparison below would put "10 min" first.
        if (aNumber != null && bNumber != null && restWordsEqual) {
            return Intrinsics.compare(aNumber.intValue(), bNumber.intValue());
        }
        // The fallback is the case-sensitive String.compareTo, so uppercase letters sort before
        // lowercase ones.
        return aName.compareTo(bName);
    }
}
