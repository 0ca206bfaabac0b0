package com.fr.base;

import java.lang.reflect.Field;

/**
 * Reflection helpers: fields read and written whatever their visibility.
 */
public class ReflectionUtils {

    private ReflectionUtils() {
    }

    /**
     * Sets the field of the object (declared in its class or a super class), private or not.
     *
     * @throws NoSuchFieldException when no class of the object declares the field
     */
    public static void setPrivateFieldValue(Object object, String fieldName, Object value) throws Exception {
        // Walks from the object's own class upward. The first class that declares the name wins,
        // so a subclass field hides a super class field of the same name. A null object throws
        // NullPointerException.
        for (Class c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(object, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the super class
            }
        }
        throw new NoSuchFieldException(fieldName + " in " + object.getClass().getName());
    }
}
