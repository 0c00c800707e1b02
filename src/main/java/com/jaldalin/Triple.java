/*
 * Groups three mutable int fields into one holder with no behaviour.
 */
package com.jaldalin;

final class Triple {
            int first, second, third;
}
