// Stand-in for the Telerik chart (not served by any registry here): keeps what it is given, draws nothing.
package com.telerik.android.common;

public interface Function<T, R> {
    R apply(T argument);
}
