/*
 * Stores java.util.Date fields as an integer column; other types return null.
 */
package org.litepal.tablemanager.typechange;

public class DateOrm extends OrmChange {

	@Override
	public String object2Relation(String fieldType) {
		if (fieldType != null && fieldType.equals("java.util.Date")) {
			return "integer";
		}
		return null;
	}

}
