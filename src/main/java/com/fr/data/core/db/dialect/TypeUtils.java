package com.fr.data.core.db.dialect;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Types;

/**
 * Names of java.sql.Types constants.
 */
public class TypeUtils {

    private TypeUtils() {
    }

    /**
     * The name of the java.sql.Types constant with this value, such as "VARCHAR"; "OTHER" if none.
     */
    public static String getTypeName(int type) {
        // The loop keeps only static int fields of java.sql.Types and returns the first one whose
        // value matches.
        Field[] fields = Types.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            if (Modifier.isStatic(fields[i].getModifiers()) && fields[i].getType() == int.class) {
                try {
                    if (fields[i].getInt(null) == type) {
                        return fields[i].getName();
                    }
                } catch (IllegalAccessException e) {
                    // public constants are always readable
                }
            }
        }
        // An unknown value gives the same name as the OTHER constant itself, so the two cannot be
        // told apart.
        return "OTHER";
    }
}
