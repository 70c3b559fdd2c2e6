// Stand-in for the host platform: the result of an open API call.
package kd.bos.openapi.common.result;

public class CustomApiResult<T> {

	private boolean status;
	private String errorCode;
	private String message;
	private T data;

	public boolean isStatus() { return status; }
	public void setStatus(boolean status) { this.status = status; }
	public String getErrorCode() { return errorCode; }
	public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public T getData() { return data; }
	public void setData(T data) { this.data = data; }
}
