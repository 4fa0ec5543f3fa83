package com.selberix.xep.internal.filter;

public class OrdinalPosition { 

    private int position;

    /**
     * @param pos one-based ordinal position; stored zero-based
     */
    public OrdinalPosition(int pos) {
        // For example, pos 1 is stored as 0 and pos 0 as -1.
        position = pos - 1;
    }

    public int getPosition() {
        return position;
    }

}
