// Stand-in for the host platform: the domain URL, read from the domain.contextUrl setting.
package kd.bos.url;

public class UrlService {

	public static String getDomainContextUrl() {
		return System.getProperty("domain.contextUrl");
	}
}
