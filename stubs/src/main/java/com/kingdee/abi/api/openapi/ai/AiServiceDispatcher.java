// Stand-in for the analytics server: the AI service dispatcher; answers with the operation and its arguments, marked for TOON.
package com.kingdee.abi.api.openapi.ai;

import java.util.List;

import com.alibaba.fastjson.JSON;
import com.kingdee.abi.api.openapi.common.ApiSerialization;
import com.kingdee.abi.api.openapi.common.SerializationFormat;

import kd.bos.openapi.common.result.CustomApiResult;

public class AiServiceDispatcher {

	@SuppressWarnings("unchecked")
	public static <T> CustomApiResult<T> invoke(String operation, Object[] args) {
		CustomApiResult<T> result = new CustomApiResult<>();
		result.setStatus(true);
		result.setErrorCode("0");
		result.setMessage("success");
		result.setData((T) new Invocation(operation, (List<Object>) JSON.toJSON(args)));
		return result;
	}

	@ApiSerialization(SerializationFormat.TOON)
	public static class Invocation {

		private final String operation;
		private final List<Object> arguments;

		Invocation(String operation, List<Object> arguments) {
			this.operation = operation;
			this.arguments = arguments;
		}

		public String getOperation() { return operation; }
		public List<Object> getArguments() { return arguments; }
	}
}
