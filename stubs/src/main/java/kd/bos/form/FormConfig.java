// Stand-in for the host platform: the configuration of a form: its F7 list form and plug-ins.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.plugin.Plugin;

public class FormConfig {

	private String f7ListFormId;
	private List<Plugin> plugins = new ArrayList<>();

	public String getF7ListFormId() { return f7ListFormId; }
	public void setF7ListFormId(String f7ListFormId) { this.f7ListFormId = f7ListFormId; }
	public List<Plugin> getPlugins() { return plugins; }
	public void setPlugins(List<Plugin> plugins) { this.plugins = plugins; }
}
