// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.widget.chart.engine.databinding;

import java.lang.reflect.Method;

/** Reads the named property through its public getter getXxx() or isXxx(). */
public class PropertyNameDataPointBinding extends DataPointBinding {
    private final String propertyName;

    public PropertyNameDataPointBinding(String propertyName) {
        this.propertyName = propertyName;
    }

    @Override
    public Object getValue(Object instance) {
        String name = Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
        try {
            Method getter;
            try {
                getter = instance.getClass().getMethod("get" + name);
            } catch (NoSuchMethodException e) {
                getter = instance.getClass().getMethod("is" + name);
            }
            return getter.invoke(instance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No readable property " + propertyName + " on " + instance.getClass().getName(), e);
        }
    }
}
