/*
 * Maps primitive and boxed boolean types to an integer column; anything else returns null.
 */
package org.litepal.tablemanager.typechange;

public class BooleanOrm extends OrmChange {
	
	@Override
	public String object2Relation(String fieldType) {
		if (fieldType != null
				&& (fieldType.equals("boolean") || fieldType.equals("java.lang.Boolean"))) {
			return "integer";
		}
		return null;
	}

}
