/*
 * Runs responses through the OpenAPI serializer plugin. It checks that data of a type marked for
 * TOON is rendered as a TOON string inside the JSON body, while other fields and unmarked data
 * stay JSON. Two system properties switch this behaviour, and they are cleared after each test so
 * no setting leaks into the next one. serialize also asserts on every call that the content type
 * is application/json.
 */
package kd.bos.abi.plugin.openapi.ai.serializer;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.api.openapi.common.ApiSerialization;
import com.kingdee.abi.api.openapi.common.SerializationFormat;

import kd.bos.abi.plugin.openapi.ai.AiController;
import kd.bos.openapi.api.plugin.SerializerResult;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.common.result.OpenApiResult;

class CustomSerializerPluginTest {

    /**
     * This is the TOON form of Table: a rows header with count 2 and tab-separated fields id and
     * name, then one indented tab-separated line per row.
     */
    private static final String TOON = "rows[2\t]{id\tname}:\n  1\ta\n  2\tb";

    @ApiSerialization(SerializationFormat.TOON)
    public static class Table {
        public final List<Row> rows = List.of(new Row(1, "a"), new Row(2, "b"));
    }

    public static class Row {
        public final int id;
        public final String name;

        Row(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * Its getter throws, which forces a serialization failure.
     */
    public static class Broken {
        public String getValue() {
            throw new IllegalStateException("cannot read value");
        }
    }

    @AfterEach
    void clearProperties() {
        System.clearProperty("abi.openapi.serializer.toon.enabled");
        System.clearProperty("abi.openapi.serializer.toon.disabled.types");
    }

    @Test
    void controllerResultGoesOutAsToon() {
        JSONObject body = serialize(new AiController().getSubjectList(1, 20, "kw"));
        assertEquals(true, body.get("status"));
        assertEquals("success", body.get("message"));
        // The controller's Invocation comes out as TOON: the arguments 1, 20 and kw as a
        // tab-separated array, followed by the operation name.
        assertEquals("arguments[3\t]: 1\t20\tkw\noperation: getSubjectList", body.get("data"));
    }

    @Test
    void toonOnlyForMarkedDataInBothResultTypes() {
        CustomApiResult<Object> custom = new CustomApiResult<>();
        custom.setErrorCode("0");
        custom.setData(new Table());
        OpenApiResult open = new OpenApiResult();
        open.setStatus(true);
        open.setData(new Table());
        assertEquals(TOON, serialize(custom).get("data"));
        assertEquals("0", serialize(custom).get("errorCode"));
        assertEquals(TOON, serialize(open).get("data"));
        assertEquals(true, serialize(open).get("status"));
        // Unmarked data is left as JSON, and a bare map that is not a result wrapper passes
        // through unchanged.
        open.setData(Map.of("id", 1));
        assertEquals(Map.of("id", 1), serialize(open).get("data"));
        assertEquals(Map.of("id", 1), serialize(Map.of("id", 1)));
    }

    @Test
    void toonSwitchedOffByProperties() {
        OpenApiResult open = new OpenApiResult();
        open.setData(new Table());
        // The enabled flag is compared without regard to case, so FALSE turns TOON off.
        // disabled.types lists simple class names separated by a comma and an optional space, and
        // Table is affected only once it is named.
        System.setProperty("abi.openapi.serializer.toon.enabled", "FALSE");
        assertTrue(serialize(open).get("data") instanceof JSONObject);
        System.setProperty("abi.openapi.serializer.toon.enabled", "true");
        System.setProperty("abi.openapi.serializer.toon.disabled.types", "Invocation");
        assertEquals(TOON, serialize(open).get("data"));
        System.setProperty("abi.openapi.serializer.toon.disabled.types", "Invocation, Table");
        assertTrue(serialize(open).get("data") instanceof JSONObject);
    }

    @Test
    void serializationFailureGivesErrorBody() {
        CustomApiResult<Object> custom = new CustomApiResult<>();
        custom.setData(new Broken());
        JSONObject body = serialize(custom);
        // A failure replaces the body with this error code, a false status, and a message that
        // contains the thrown exception's text.
        assertEquals("ABI_OPENAPI_SERIALIZE_ERROR", body.get("errorCode"));
        assertEquals(false, body.get("status"));
        assertTrue(body.getString("message").contains("cannot read value"), body.getString("message"));
    }

    private static JSONObject serialize(Object response) {
        SerializerResult result = new CustomSerializerPlugin().serialize(response, "application/json", "application/json");
        assertEquals("application/json", result.getContentType());
        return JSON.parseObject(result.getBody());
    }
}
