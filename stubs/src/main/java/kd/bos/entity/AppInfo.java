// Stand-in for the host platform: the runtime info of an app.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppInfo {

	private String id;
	private String number;
	private LocaleString name;
	private String homeId;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getNumber() { return number; }
	public void setNumber(String number) { this.number = number; }
	public LocaleString getName() { return name; }
	public void setName(LocaleString name) { this.name = name; }
	public String getHomeId() { return homeId; }
	public void setHomeId(String homeId) { this.homeId = homeId; }
}
