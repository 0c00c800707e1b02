package com.jaldalin.gauge;

/**
 * A series of int samples: its size, and the sample at an index.
 */
public interface ValueMapper {
    int size();
    int get(int index);
}
