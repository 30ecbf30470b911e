// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.engine.databinding;

import java.lang.reflect.Field;

/** Reads the named field, declared on the instance's class or one of its superclasses. */
public class FieldNameDataPointBinding extends DataPointBinding {
    private final String fieldName;

    public FieldNameDataPointBinding(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public Object getValue(Object instance) {
        for (Class<?> type = instance.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(instance);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalArgumentException(e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " on " + instance.getClass().getName());
    }
}
