/*
 * Reads the significand of a finite double as a long; getSignificand uses isFinite to reject NaN
 * and infinities.
 */
package app.numeric;

import com.google.common.base.Preconditions;

abstract class DoubleBits {
    static long getSignificand(double d) {
        Preconditions.checkArgument(isFinite(d), "not a normal value");
        int exponent = Math.getExponent(d);
        long bits = Double.doubleToRawLongBits(d) & 4503599627370495L;
        // subnormal values have no implicit leading bit
        return exponent == -1023 ? bits << 1 : bits | 4503599627370496L;
    }

    static boolean isFinite(double d) {
        // Math.getExponent returns 1024 only for NaN and infinities.
        return Math.getExponent(d) <= 1023;
    }
}
