/*
 * Exercises the i18n JS file web APIs against a temporary directory set through abi.i18n.js.path.
 * setUp writes a zh_CN source file at tag v2 and then generates en_US and zh_TW translations at
 * tag v1, which the load, extract, build and failure tests read back. Every plugin call goes
 * through call, which gzips filename, unique and localeData. Successful data is decompressed by
 * data.
 */
package kd.bos.abi.plugin.i18n;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alibaba.fastjson.JSON;

import kd.bos.abi.i18n.JSI18NUtil;
import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.GzipUtils;

class I18nWebApiTest {

    /**
     * The value contains a quote and a newline, so the tests can check that escaping survives a
     * write and a read.
     */
    private static final String QUOTED = "Say \"hi\"\nnow";

    @TempDir
    Path dir;
    private ApiResult generated;

    @BeforeEach
    void setUp() throws Exception {
        System.setProperty("abi.i18n.js.path", dir.toString());
        // source v2, translations still at v1; en_US lacks k2
        JSI18NUtil.generateJSI18nFile("zh_CN", "v2", "a.js", List.of(Map.of("p", Map.of("k1", "源一", "k2", "源二"))));
        // Entries pair with tlangs by position: the first map is en_US, which lacks k2, and the
        // second is zh_TW.
        List<Object> localeData = List.of(Map.of("p", Map.of("k1", QUOTED)), Map.of("p", Map.of("k1", "繁一", "k2", "繁二")));
        generated = call(new ABII18nGenerateJSFilePlugin(), "en_US,zh_TW", "a.js", "v1", JSON.toJSONString(localeData));
    }

    @AfterEach
    void tearDown() {
        System.clearProperty("abi.i18n.js.path");
    }

    @Test
    void generateWritesEachTargetLanguage() throws Exception {
        assertTrue(generated.getSuccess(), generated.getMessage());
        assertTrue(Files.readString(dir.resolve("en_US/a.js")).contains("//i18nVersionTag: v1"));
        assertTrue(Files.readString(dir.resolve("zh_TW/a.js")).contains("繁二"));
    }

    @Test
    void loadAllListsSourceWithEachTag() throws Exception {
        ApiResult result = call(new ABII18nLoadAllFileModelsPlugin(), " en_US,zh_TW,ja_JP ", null, null, null);
        // The padded tlangs are trimmed. unique is the source tag v2, while each language reports
        // its own tag, and ja_JP, which has no file, gets an empty string.
        assertEquals(List.of(Map.of("filename", "a.js", "unique", "v2", "en_US", "v1", "zh_TW", "v1", "ja_JP", "")), JSON.parseArray(data(result)));
    }

    @Test
    void extractReturnsSourceAndTranslations() throws Exception {
        // The padded file name still resolves, and unique must match the source tag v2.
        Map<?, ?> content = JSON.parseObject(data(call(new ABII18nExtractFileContentPlugin(), "en_US,zh_TW", " a.js ", "v2", null)));
        assertEquals("v2", content.get("unique"));
        assertEquals(Map.of("p", Map.of("k1", "源一", "k2", "源二")), content.get("zh_CN"));
        assertEquals(Map.of("p", Map.of("k1", QUOTED)), content.get("en_US"));
        assertEquals(Map.of("p", Map.of("k1", "繁一", "k2", "繁二")), content.get("zh_TW"));
    }

    @Test
    void buildMergesTranslationsOverSource() throws Exception {
        Map<?, ?> content = JSON.parseObject(data(call(new ABII18nBuildFileContentPlugin(), "en_US,zh_TW", "a.js", "v2", null)));
        String en = (String)content.get("en_US");
        // Built content carries the source tag v2, uses the escaped en_US value for k1, and falls
        // back to the source text for the missing k2.
        assertTrue(en.contains("//i18nVersionTag: v2\n"), en);
        assertTrue(en.contains("\"k1\":" + JSON.toJSONString(QUOTED)) && en.contains("\"k2\":\"源二\""), en);
        assertTrue(((String)content.get("zh_TW")).contains("\"k2\":\"繁二\""));
    }

    @Test
    void failuresComeBackAsUnsuccessfulResults() throws Exception {
        // Each of these calls fails with a message and no data: a missing source file, extracting
        // at v1 against a v2 source, and one empty localeData entry for two languages. The last
        // one also writes no en_US file.
        for (ApiResult result : List.of(call(new ABII18nExtractFileContentPlugin(), "en_US", "b.js", "v2", null),
                call(new ABII18nBuildFileContentPlugin(), "en_US", "b.js", "v2", null),
                call(new ABII18nExtractFileContentPlugin(), "en_US", "a.js", "v1", null),
                call(new ABII18nGenerateJSFilePlugin(), "en_US,zh_TW", "c.js", "v1", "[{}]"))) {
            assertFalse(result.getSuccess());
            assertNotNull(result.getMessage());
            assertNull(result.getData());
        }
        assertFalse(Files.exists(dir.resolve("en_US/c.js")));
    }

    private static ApiResult call(IBillWebApiPlugin plugin, String tlangs, String filename, String unique, String localeData) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("tlangs", tlangs);
        params.put("filename", filename == null ? null : GzipUtils.compress(filename, "utf-8"));
        params.put("unique", unique == null ? null : GzipUtils.compress(unique, "utf-8"));
        params.put("localeData", localeData == null ? null : GzipUtils.compress(localeData, "utf-8"));
        return plugin.doCustomService(params);
    }

    private static String data(ApiResult result) throws Exception {
        assertTrue(result.getSuccess(), result.getMessage());
        return GzipUtils.uncompress((String)result.getData(), "utf-8");
    }
}
