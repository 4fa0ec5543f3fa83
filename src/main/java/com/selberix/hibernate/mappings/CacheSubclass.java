/*
 * Lets a subclass mapping carry its own Table: getTable returns whatever setTable stored, null
 * until then, while getRootTable still reports the hierarchy's root table.
 */
package com.selberix.hibernate.mappings;

import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Subclass;
import org.hibernate.mapping.Table;
import org.hibernate.mapping.TableOwner;

public class CacheSubclass extends Subclass implements TableOwner {
	private Table table;

	public CacheSubclass(PersistentClass superclass) {
		super(superclass);
	}

	public void setTable(Table table)
	{
		this.table = table;
	}

	public Table getTable() {
		return table;
	}

	public Table getRootTable() {
		return super.getRootTable();
	}
}
