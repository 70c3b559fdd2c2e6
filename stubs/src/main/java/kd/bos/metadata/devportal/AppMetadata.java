// Stand-in for the host platform: the design-time metadata of an app.
package kd.bos.metadata.devportal;

public class AppMetadata {

	private String id;
	private String masterId;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getMasterId() { return masterId; }
	public void setMasterId(String masterId) { this.masterId = masterId; }
}
