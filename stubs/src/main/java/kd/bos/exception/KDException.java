// Stand-in for the host platform: the platform's runtime exception.
package kd.bos.exception;

public class KDException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public KDException(ErrorCode errorCode, Object... args) {
		this(null, errorCode, args);
	}

	public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
		super(errorCode.getCode() + ": " + String.join(", ", java.util.Arrays.stream(args).map(String::valueOf).toArray(String[]::new)), cause);
	}
}
