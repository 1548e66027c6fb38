/*
 * Declares a single callback that takes a z_2 value and returns a boolean.
 */
package com.dravovik.crashsight.proguard;

public interface ab {
    boolean a(z_2 crash);
}
