/*
 * Strategy that encodes the data payload with ToonEncoder using its llmCompact options.
 */
package kd.bos.abi.plugin.openapi.ai.serializer;

final class ToonOpenApiSerializationStrategy implements OpenApiSerializationStrategy {

    @Override
    public Object serializeData(Object data) {
        return ToonEncoder.encode(data, ToonEncoder.Options.llmCompact());
    }
}
