/*
 * A fixed-capacity store of the latest 100 ints, which the gauge code reads through ValueMapper.
 */
package com.jaldalin;

import com.jaldalin.gauge.ValueMapper;

/**
 * Holds the last 100 values. Index 0 in get is the oldest.
 */
public final class RingBuffer implements ValueMapper {
    private final int[] buffer = new int[100];
    private int size = 0;
    private int head = 0;

    public final void add(int val) {
        if (size < 100) {
            buffer[size++] = val;
        } else {
            // When the buffer is full, head moves to the next-oldest slot and the new value
            // overwrites the old oldest one. For example, with head 0 the 101st value goes into
            // slot 0 and head becomes 1, so get(0) reads slot 1.
            head = (head + 1) % 100;
            buffer[(head + size - 1) % 100] = val;
        }
    }

    @Override
    public final int size() {  // liczba elementów
        return size;
    }

    @Override
    public final int get(int index) {  // index 0..size-1
        if (index < 0 || index >= size) throw new IndexOutOfBoundsException();
        return buffer[(head + index) % 100];
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < size; i++) {
            sb.append(get(i));
            if (i < size - 1) sb.append(", ");
        }
        sb.append("]");
        return sb.toString();
    }
}
