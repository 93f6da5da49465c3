/*
 * Maps Java byte-array fields to a blob column; other types give null.
 */
package org.litepal.tablemanager.typechange;

public class BlobOrm extends OrmChange {
	
	@Override
	public String object2Relation(String fieldType) {
		if (fieldType != null && fieldType.equals("[B")) {
			return "blob";
		}
		return null;
	}

}
