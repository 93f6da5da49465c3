package org.dorsarel.tablemanager.typechange;

/**
 * Maps a Java field type name to an SQLite column type; null when the type is not handled.
 */
public abstract class OrmChange {

	public abstract String object2Relation(String fieldType);

}
