/*
 * Builds strings of random ASCII letters from one shared Random; a zero or negative length gives
 * an empty string.
 */
package com.uzmap.pkg.base.util;

import java.util.Random;

public class NameGenerator {
    private static final Random random = new Random();

    // A random name of the given number of ASCII letters, upper or lower case.
    public static String generate(int length) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < length; i++) {
            // False and 3 give 'D'.
            sb.append((char) ((random.nextBoolean() ? 'a' : 'A') + random.nextInt(26)));
        }

        return sb.toString();
    }
}
