// Stand-in for the host platform: the client kinds of a request.
package kd.bos.login.enums;

public enum HtmlTypeEnum {
	PC, MOBILE
}
