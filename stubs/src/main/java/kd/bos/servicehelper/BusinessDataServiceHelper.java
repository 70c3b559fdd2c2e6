// Stand-in for the host platform: data rows by entity and primary key, from the host's data (users, form metadata).
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class BusinessDataServiceHelper {

	private static final Map<String, DynamicObject> ROWS = new HashMap<>();

	public static void put(String entity, Object pk, DynamicObject row) {
		ROWS.put(entity + "\n" + pk, row);
	}

	public static DynamicObject loadSingle(Object pk, String entity) {
		return ROWS.get(entity + "\n" + pk);
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entity, String fields) {
		return loadSingle(pk, entity);
	}
}
