/*
 * Encodes API responses as JSON. For OpenApiResult and CustomApiResult it can replace the data
 * payload with a TOON-encoded value, but only when the data's class is annotated with
 * ApiSerialization(TOON) and neither system property turns that off. In that case status,
 * errorCode and message are copied into a new result, so the caller's object is left as it was.
 * Any failure becomes a JSON error envelope, and every result is labeled application/json.
 */
package kd.bos.abi.plugin.openapi.ai.serializer;

import com.kingdee.abi.api.openapi.common.ApiSerialization;
import com.kingdee.abi.api.openapi.common.SerializationFormat;
import com.kingdee.abi.util.JsonUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.openapi.api.plugin.ApiSerializerPlugin;
import kd.bos.openapi.api.plugin.SerializerResult;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiResult;

public class CustomSerializerPlugin implements ApiSerializerPlugin {

    private static final long serialVersionUID = 1747368553053757065L;
    private static final String APPLICATION_JSON = "application/json";
    /**
     * The shared instance holds no state, so all requests can use it.
     */
    private static final OpenApiSerializationStrategy TOON_STRATEGY = new ToonOpenApiSerializationStrategy();

    @Override
    public SerializerResult serialize(Object response, String accept, String contentType) {
        // Exceptions from the TOON path or from JSON encoding are returned as an error envelope
        // instead of being thrown.
        try {
            if (response instanceof OpenApiResult) {
                return serializeOpenApiResult((OpenApiResult) response);
            }
            if (response instanceof CustomApiResult) {
                return serializeCustomApiResult((CustomApiResult<?>) response);
            }
            // Any other response type, including null, is encoded as JSON without change.
            return jsonResult(response);
        } catch (Exception ex) {
            return jsonErrorResult(ex);
        }
    }

    private static SerializerResult serializeOpenApiResult(OpenApiResult response) {
        Object data = response.getData();
        // Null data, data without the TOON annotation, or a disabled type all fall back to
        // encoding the original result.
        if (!shouldSerializeAsToon(data) || isToonDisabled(data)) {
            return jsonResult(response);
        }

        // Only status, errorCode, message and the encoded data are set on the copy.
        OpenApiResult result = new OpenApiResult();
        result.setStatus(response.isStatus());
        result.setErrorCode(response.getErrorCode());
        result.setMessage(response.getMessage());
        result.setData(TOON_STRATEGY.serializeData(data));
        return jsonResult(result);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static SerializerResult serializeCustomApiResult(CustomApiResult<?> response) {
        Object data = response.getData();
        if (!shouldSerializeAsToon(data) || isToonDisabled(data)) {
            return jsonResult(response);
        }

        // This follows the same copy rule as the OpenApiResult branch, with the data typed as
        // Object.
        CustomApiResult<Object> result = new CustomApiResult<Object>();
        result.setStatus(response.isStatus());
        result.setErrorCode(response.getErrorCode());
        result.setMessage(response.getMessage());
        result.setData(TOON_STRATEGY.serializeData(data));
        return jsonResult(result);
    }

    private static SerializerResult jsonResult(Object response) {
        return new SerializerResult(APPLICATION_JSON, JsonUtil.encodeToString(response));
    }

    private static SerializerResult jsonErrorResult(Exception ex) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("status", false);
        result.put("errorCode", "ABI_OPENAPI_SERIALIZE_ERROR");
        // The text falls back to a fixed message only when ex is null.
        result.put("message", ex == null ? "OpenAPI serialize error" : ex.getMessage());
        result.put("data", null);
        return new SerializerResult(APPLICATION_JSON, JsonUtil.encodeToString(result));
    }

    private static boolean shouldSerializeAsToon(Object data) {
        // The annotation is read from the data's runtime class, so a null payload always yields
        // false.
        return Optional.ofNullable(data)
                .map(Object::getClass)
                .map(type -> type.getAnnotation(ApiSerialization.class))
                .map(ApiSerialization::value)
                .filter(SerializationFormat.TOON::equals)
                .isPresent();
    }

    private static boolean isToonDisabled(Object data) {
        // If the property is "false" in any letter case, TOON is switched off for all types. An
        // absent or other value leaves it on.
        if ("false".equalsIgnoreCase(System.getProperty("abi.openapi.serializer.toon.enabled"))) {
            return true;
        }
        // Types are matched by simple name, so "OrderVo" matches a class named OrderVo in any
        // package.
        return Optional.ofNullable(data)
                .map(Object::getClass)
                .map(Class::getSimpleName)
                .map(disabledTypes()::contains)
                .orElse(false);
    }

    private static Set<String> disabledTypes() {
        // The property is read again on every call, and " A, ,B " gives the set {A, B}.
        String config = System.getProperty("abi.openapi.serializer.toon.disabled.types", "");
        if (config.trim().isEmpty()) {
            return Collections.emptySet();
        }
        Set<String> types = new HashSet<String>();
        for (String item : config.split(",")) {
            String type = item.trim();
            if (!type.isEmpty()) {
                types.add(type);
            }
        }
        return types;
    }
}
