// Stand-in for the host platform: a tab container.
package kd.bos.form.container;

import kd.bos.form.control.Control;

public class Tab extends Control {

	private String activeTab;

	public Tab(String key) {
		super(key);
	}

	public void activeTab(String tabKey) {
		activeTab = tabKey;
	}

	public String getActiveTab() { return activeTab; }
}
