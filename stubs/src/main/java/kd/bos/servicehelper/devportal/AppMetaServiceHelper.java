// Stand-in for the host platform: app metadata, from the host's data.
package kd.bos.servicehelper.devportal;

import java.util.HashMap;
import java.util.Map;

import kd.bos.metadata.devportal.AppMetadata;

public class AppMetaServiceHelper {

	private static final Map<String, AppMetadata> APPS = new HashMap<>();

	public static void putAppMetadata(AppMetadata metadata) {
		APPS.put(metadata.getId(), metadata);
	}

	public static AppMetadata loadAppMetadataById(String appId) {
		return APPS.get(appId);
	}
}
