package org.litepal.tablemanager.typechange;

/**
 * Stand-in for LitePal's OrmChange (LitePal is not served by the registries here), the base of the
 * type changes beside it in src/main/java.
 * Maps a Java field type name to an SQLite column type; null when the type is not handled.
 */
public abstract class OrmChange {

	public abstract String object2Relation(String fieldType);

}
