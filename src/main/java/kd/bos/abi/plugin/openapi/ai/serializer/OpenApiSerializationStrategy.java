/*
 * Strategy that converts a response's data payload into another representation.
 */
package kd.bos.abi.plugin.openapi.ai.serializer;

interface OpenApiSerializationStrategy {

    Object serializeData(Object data);
}
