// Stand-in for the analytics server: the formats an API result's data can be serialized in.
package com.kingdee.abi.api.openapi.common;

public enum SerializationFormat {
	JSON, TOON
}
