// Stand-in for the host platform: a plug-in registered on a form.
package kd.bos.entity.plugin;

public class Plugin {

	private String className;
	private boolean enabled;
	private int type;
	private boolean dynamicPlugin;

	public String getClassName() { return className; }
	public void setClassName(String className) { this.className = className; }
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public boolean isDynamicPlugin() { return dynamicPlugin; }
	public void setDynamicPlugin(boolean dynamicPlugin) { this.dynamicPlugin = dynamicPlugin; }
}
