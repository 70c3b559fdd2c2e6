// Stand-in for the host platform: the result of an open API call.
package kd.bos.openapi.common.result;

public class OpenApiResult extends CustomApiResult<Object> {
}
