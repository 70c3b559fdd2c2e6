// Stand-in for the host platform: serializes an API response.
package kd.bos.openapi.api.plugin;

import java.io.Serializable;

public interface ApiSerializerPlugin extends Serializable {

	SerializerResult serialize(Object response, String accept, String contentType);
}
