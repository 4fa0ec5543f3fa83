/* Stand-in: a column of a class's SQL table, projected from one field. */
package com.selberix.objects.reflect;

public class SQLColumn {
    private final String name;
    private final CacheField field;
    private final CacheClass containingClass;
    private final SQLColumn containingColumn;
    private final TableMetadata containingTable;
    private final boolean rowId;

    public SQLColumn(String name, CacheField field, CacheClass containingClass, SQLColumn containingColumn,
                     TableMetadata containingTable, boolean rowId) {
        this.name = name;
        this.field = field;
        this.containingClass = containingClass;
        this.containingColumn = containingColumn;
        this.containingTable = containingTable;
        this.rowId = rowId;
    }

    public String getName() {
        return name;
    }

    public CacheField getField() {
        return field;
    }

    public CacheClass getContainingClass() {
        return containingClass;
    }

    public SQLColumn getContainingColumn() {
        return containingColumn;
    }

    public TableMetadata getContainingTable() {
        return containingTable;
    }

    public boolean isFromEmbeddedObject() {
        return containingColumn != null;
    }

    public boolean isRowIdColumn() {
        return rowId;
    }

    public boolean isHidden() {
        return rowId;
    }

    public boolean isDefinedInSuper() {
        return false;
    }
}
