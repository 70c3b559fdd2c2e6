// Stand-in for the host platform: the analytics app's metadata constants.
package kd.data.abi;

public class APPMetaData {

	public static final String ABI_DB_ROUTE = "abi";
}
