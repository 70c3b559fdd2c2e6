// Stand-in for the host platform: the serialized body of an API response.
package kd.bos.openapi.api.plugin;

public class SerializerResult {

	private final String contentType;
	private final String body;

	public SerializerResult(String contentType, String body) {
		this.contentType = contentType;
		this.body = body;
	}

	public String getContentType() { return contentType; }
	public String getBody() { return body; }
}
