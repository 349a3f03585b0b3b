/*
 * A FileProvider subclass that adds no behavior. Its companion has no members, so all file sharing
 * comes from FileProvider itself.
 */
package sounds.robin.com.soundsfw3.utils;

import androidx.core.content.FileProvider;

public final class ExternalFileProvider extends FileProvider {
    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {

        }

    }

}
