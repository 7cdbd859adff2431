package com.cyberex.offline;

/**
 * Fixed id tables: listItemAttrs has 14 entries and iconIds has 3.
 */
public final class ResourceIds {
    public static final int[] listItemAttrs ={2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041,
            2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048};

    public static final int[] iconIds ={2130968907, 2130969360, 2130969374};
}
