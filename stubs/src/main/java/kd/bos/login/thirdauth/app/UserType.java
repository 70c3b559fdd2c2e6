// Stand-in for the host platform: how a signed-in user is identified.
package kd.bos.login.thirdauth.app;

public enum UserType {
	MOBILE_PHONE, EMAIL
}
