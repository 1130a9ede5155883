/*
 * Builds a debug string from any object by reflection, reading each of its instance fields,
 * private ones included, and joining them with commas.
 */
package jp.quatenex.common.android.notice.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class ModeToString {

    /**
     * Writes a model as ClassName{field=value, ...}, with its non-static fields in declaration
     * order.
     */
    public static String Mode2String(Object model) {
        // A null model throws NullPointerException here.
        StringBuilder sb = new StringBuilder(model.getClass().getSimpleName()).append('{');
        boolean first = true;
        // getDeclaredFields covers only the class's own fields, so inherited fields never appear
        // in the output.
        for (Field field : model.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            // Needed to read private fields; without it field.get would throw for them.
            field.setAccessible(true);
            if (!first) {
                sb.append(", ");
            }
            first = false;
            try {
                // A null field value prints as "null", for example name=null.
                sb.append(field.getName()).append('=').append(field.get(model));
            } catch (IllegalAccessException e) {
                sb.append(field.getName()).append("=?");
            }
        }
        return sb.append('}').toString();
    }
}
