package com.jaldalin.gauge;

/**
 * Implementations report a current value and map one int to another.
 */
public interface ValueMapper {
    int getValue();
    int convert(int x);
}
