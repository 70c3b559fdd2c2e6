// Stand-in for the host platform: an in-memory cache of values per type and key, with expiry, and of string sets.
package kd.bos.cache;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class DistributeSessionlessCache {

	private final Map<String, Object[]> values = new ConcurrentHashMap<>();
	private final Map<String, Set<String>> sets = new ConcurrentHashMap<>();

	/** A timeout of zero or less keeps the value until it is removed. */
	public void put(String type, String key, Object value, int timeout, TimeUnit unit) {
		long expiresAt = timeout <= 0 ? Long.MAX_VALUE : System.currentTimeMillis() + unit.toMillis(timeout);
		values.put(type + "\n" + key, new Object[] { value, expiresAt });
	}

	public Object get(String type, String key) {
		Object[] entry = values.get(type + "\n" + key);
		if (entry == null || (Long) entry[1] < System.currentTimeMillis()) {
			return null;
		}
		return entry[0];
	}

	public void remove(String type, String key) {
		values.remove(type + "\n" + key);
	}

	/** The analytics server's part: it adds the client ids of a page. */
	public void addSetValues(String key, String[] members) {
		Collections.addAll(sets.computeIfAbsent(key, k -> Collections.synchronizedSet(new LinkedHashSet<>())), members);
	}

	public String[] getSetValues(String key) {
		return sets.getOrDefault(key, Collections.emptySet()).toArray(new String[0]);
	}

	public void removeSetValues(String key, String[] members) {
		Set<String> set = sets.get(key);
		if (set != null) {
			set.removeAll(java.util.Arrays.asList(members));
		}
	}
}
