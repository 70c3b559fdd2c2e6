// Stand-in for the host platform: the platform's error codes.
package kd.bos.exception;

public class BosErrorCode {

	public static final ErrorCode systemError = new ErrorCode("systemError");
	public static final ErrorCode zookeepConfiguration = new ErrorCode("zookeepConfiguration");
}
