/* Stand-in: a candidate key of a class's SQL table. */
package com.selberix.objects.reflect;

public class CandidateKeyInfo {
    private final String name;
    private final SQLColumn[] columns;
    private final boolean idKey;

    public CandidateKeyInfo(String name, SQLColumn[] columns, boolean idKey) {
        this.name = name;
        this.columns = columns;
        this.idKey = idKey;
    }

    public String getName() {
        return name;
    }

    public SQLColumn[] getColumns() {
        return columns;
    }

    public boolean isIdKey() {
        return idKey;
    }

    public String toString() {
        return name;
    }
}
