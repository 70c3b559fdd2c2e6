// Stand-in for the host platform: a data-center account.
package kd.bos.dc.api.model;

public class Account {

	private String accountName;

	public String getAccountName() { return accountName; }
	public void setAccountName(String accountName) { this.accountName = accountName; }
}
