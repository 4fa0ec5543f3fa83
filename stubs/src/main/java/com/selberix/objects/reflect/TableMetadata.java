/* Stand-in: the columns of a class's SQL table. */
package com.selberix.objects.reflect;

import java.util.LinkedHashMap;
import java.util.Map;

public class TableMetadata {
    private final Map<String, SQLColumn> columns = new LinkedHashMap<String, SQLColumn>();
    private SQLColumn rowIdColumn;

    public void addColumn(SQLColumn column) {
        if (column.isRowIdColumn())
            rowIdColumn = column;
        columns.put(column.getName(), column);
    }

    public SQLColumn getColumn(String name) {
        return columns.get(name);
    }

    public SQLColumn getRowIdColumn() {
        return rowIdColumn;
    }

    public SQLColumn[] getColumns() {
        return columns.values().toArray(new SQLColumn[0]);
    }
}
