/*
 * Marks ABI clients as closed in the shared "abi" distributed cache. The client ids of each page
 * are kept in a set under "page.client.mapping.<pageId>". setClientsClosed drains that set and
 * writes a "TRUE" closed flag under each "client.<id>" key, which expires after the configured
 * client session timeout.
 */
package kd.bos.abi.plugin;

import com.kingdee.abi.common.constants.SystemProperties;
import com.kingdee.abi.util.SystemPropertyUtil;

import java.util.concurrent.TimeUnit;

import kd.bos.abi.plugin.util.StringUtils;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

public class ClientManager {

	private static final String PAGE_CLIENT_MAPPING_KEY = "page.client.mapping.";
	private static final String CLIENT_KEY_PREFIX = "client.";
	private static final String CLIENT_CLOSED_KEY_PAGE_RELEASE = "client.closed.page.release";

	private static final DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("abi");

	/**
	 * The cluster name prefixes every key, for example "abi.client.x" or "<cluster>.abi.client.x",
	 * so clusters sharing one cache do not see each other's entries.
	 */
	private static String getKey(String key) {
		String clusterName = SystemPropertyUtil.getString("clusterName");
		if (clusterName == null) {
			return "abi." + key;
		}
		return clusterName + ".abi." + key;
	}

	public static void setClientsClosed(String pageId) {
		if (StringUtils.isBlank(pageId)) {
			return;
		}
		String setKey = PAGE_CLIENT_MAPPING_KEY + pageId;
		String key = getKey(setKey);
		String[] clientIds = cache.getSetValues(key);
		if ((clientIds != null) && (clientIds.length > 0)) {
			// The ids are removed from the page set before each client is flagged; a blank page id
			// or an empty set does nothing.
			cache.removeSetValues(key, clientIds);

			for (int i = 0; i < clientIds.length; i++) {
				String clientId = clientIds[i];
				setClientClosed(clientId);
			}
		}
	}

	private static void setClientClosed(String clientID) {
		String key = getKey(getCacheKey(clientID));
		// The flag is a field inside the client's cache entry, with a TTL in seconds taken from
		// the client session timeout property.
		cache.put(key, CLIENT_CLOSED_KEY_PAGE_RELEASE, "TRUE", getDefaultTimeout(), TimeUnit.SECONDS);
	}

	private static String getCacheKey(String clientID) {
		return CLIENT_KEY_PREFIX + clientID;
	}

	protected static int getDefaultTimeout() {
		return SystemPropertyUtil.getInt(SystemProperties.CLIENT_SESSION_TIMEOUT);
	}
}
