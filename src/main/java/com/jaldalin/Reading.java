/*
 * Mutable holder of an index, a count and a double value, all starting at zero.
 */
package com.jaldalin;

final class Reading {

    int index = 0;
    int count = 0;
    double value = 0;
}
