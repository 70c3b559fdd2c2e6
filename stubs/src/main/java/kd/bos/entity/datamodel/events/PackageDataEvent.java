// Stand-in for the host platform: the value of a list cell being packed for the client.
package kd.bos.entity.datamodel.events;

public class PackageDataEvent {

	private Object formatValue;

	public PackageDataEvent(Object formatValue) {
		this.formatValue = formatValue;
	}

	public Object getFormatValue() { return formatValue; }
	public void setFormatValue(Object formatValue) { this.formatValue = formatValue; }
}
