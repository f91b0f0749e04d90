/*
 * Attribute id arrays in the form Android's obtainStyledAttributes takes. Each array lists
 * attribute ids in ascending order, and an id's position in its array is the index used to read
 * that attribute from the returned TypedArray.
 */
package com.briravo.eflib;

public final class R$styleable {
    /**
     * Holds the same three ids as attrsSecondary, attrsQuaternary and attrsQuinary, so index 0, 1
     * or 2 reads the same attribute from any of them.
     */
    public static final int[] attrsPrimary = new int[]{
            16842901,
            16842904,
            2130968731
    };
    public static final int[] attrsWithFlags = new int[]{
            16842901,
            16842904,
            16843883,
            16843885
    };
    public static final int[] attrsSecondary = new int[]{
            16842901,
            16842904,
            2130968731
    };
    /**
     * Starts with the three attrsPrimary ids, so indices 0 to 2 match that array; indices 3 to 5
     * add three more.
     */
    public static final int[] attrsTertiary = new int[]{
            16842901,
            16842904,
            2130968731,
            2130968909,
            2130969465,
            2130969466
    };
    public static final int[] attrsQuaternary = new int[]{
            16842901,
            16842904,
            2130968731
    };
    public static final int[] attrsCustom = new int[]{
            2130968647,
            2130968648,
            2130968649
    };
    public static final int[] attrsQuinary = new int[]{
            16842901,
            16842904,
            2130968731
    };
    public static final int[] attrsCustomSecondary = new int[]{
            2130969120,
            2130969126,
            2130969152
    };
    /**
     * Holds the attrsPrimary ids with one more id at index 3.
     */
    public static final int[] attrsExtraFlags = new int[]{
            16842901,
            16842904,
            2130968731,
            2130969470
    };
}
