/*
 * Static helpers turning primitives into int hashes and folding them with multiplier 31:
 * combineHash(2, 5) gives 2*31+5 = 67, and hashLong XORs a long's high and low halves.
 */
package com.cisco.veop.sf_sdk.log;

public class HashUtils {
    private static final int HASH_PRIME = 31;

    public static int combineHash(int hash, int nextHash) {
        return hash * HASH_PRIME + nextHash;
    }

    public static int hashBoolean(boolean b) {
        return b ? 1 : 0;
    }

    public static int hashLong(long l) {
        return (int) (l ^ (l >>> 32));
    }

    public static int hashFloat(float f) {
        return Float.floatToIntBits(f);
    }

    public static int hashDouble(double d) {
        return HashUtils.hashLong(Double.doubleToLongBits(d));
    }
}
