/*
 * Drops the references a screen or row keeps to its views, so views that were taken down are not
 * kept alive through the object that looked them up: every non-static, non-final field of the
 * target's own class whose value is a View is set to null.
 */
package app.cleanup;

import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class ViewCleaner {
    private ViewCleaner() {
    }

    public static void clean(Object target) {
        for (Field field : target.getClass().getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                    || !View.class.isAssignableFrom(field.getType())) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(target, null);
            } catch (IllegalAccessException e) {
                Log.w("ViewCleaner", "Could not clear " + field.getName(), e);
            }
        }
    }
}
