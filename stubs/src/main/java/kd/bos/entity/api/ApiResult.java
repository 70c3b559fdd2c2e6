// Stand-in for the host platform: the result of a web API call.
package kd.bos.entity.api;

public class ApiResult {

	private boolean success;
	private String message;
	private Object data;

	public boolean getSuccess() { return success; }
	public void setSuccess(boolean success) { this.success = success; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
	public Object getData() { return data; }
	public void setData(Object data) { this.data = data; }
}
