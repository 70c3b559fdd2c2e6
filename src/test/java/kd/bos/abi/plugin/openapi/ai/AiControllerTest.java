/*
 * Invokes every endpoint of the AI controller by reflection. It checks that each returns a
 * successful result whose Invocation names the operation after the mapped path and carries the
 * arguments in parameter order.
 */
package kd.bos.abi.plugin.openapi.ai;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.kingdee.abi.api.openapi.ai.AiServiceDispatcher.Invocation;

import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;

class AiControllerTest {

    private final AiController controller = new AiController();

    @Test
    void everyEndpointNamesItsOperationAfterItsPathAndKeepsParameterOrder() throws Exception {
        for (Method method : AiController.class.getDeclaredMethods()) {
            ApiPostMapping mapping = method.getAnnotation(ApiPostMapping.class);
            if (mapping == null) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Arguments are derived from the parameter index. A String at index 1 becomes
                // "a1", an Integer at index 0 becomes 0, a List becomes a one-element list, and
                // any other type is built with its no-argument constructor.
                args[i] = types[i] == String.class ? "a" + i : types[i] == Integer.class ? (Object)i
                        : types[i] == List.class ? List.of("a" + i) : types[i].getDeclaredConstructor().newInstance();
            }
            Invocation invocation = invocation((CustomApiResult<?>)method.invoke(controller, args));
            assertEquals(mapping.value(), "/" + invocation.getOperation());
            assertEquals(JSON.toJSON(args), invocation.getArguments(), mapping.value());
        }
    }

    private static Invocation invocation(CustomApiResult<?> result) {
        assertTrue(result.isStatus());
        return (Invocation)result.getData();
    }
}
