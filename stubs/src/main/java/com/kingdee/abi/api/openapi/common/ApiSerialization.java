// Stand-in for the analytics server: marks the format a data type is serialized in.
package com.kingdee.abi.api.openapi.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ApiSerialization {
	SerializationFormat value();
}
