// Stand-in for the host platform: one filter condition.
package kd.bos.orm.query;

public class QFilter {

	private String property;
	private String cp;
	private Object value;

	public QFilter() {
	}

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp;
		this.value = value;
	}

	public String getProperty() { return property; }
	public void setProperty(String property) { this.property = property; }
	public String getCp() { return cp; }
	public void setCp(String cp) { this.cp = cp; }
	public Object getValue() { return value; }
	public void setValue(Object value) { this.value = value; }
}
