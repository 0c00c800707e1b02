/*
 * Implemented by components that refresh their translated text through retranslate.
 */
package com.jaldalin;

public interface Translatable {
    void retranslate();
}
