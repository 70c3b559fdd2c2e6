/*
 * This web API takes gzip-compressed filename and unique strings plus a plain tlangs value. It
 * decompresses and trims them, extracts the i18n file content, and returns that content as
 * gzip-compressed JSON in the result data.
 */
package kd.bos.abi.plugin.i18n;

import java.io.IOException;
import java.util.Map;

import kd.bos.abi.i18n.JSI18NUtil;
import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.GzipUtils;

public class ABII18nExtractFileContentPlugin implements IBillWebApiPlugin {

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        String tlangs = (String)params.get("tlangs");
        String filename = (String)params.get("filename");
        String unique = (String)params.get("unique");
        ApiResult apiResult = new ApiResult();
        try {
            // Only filename and unique are decompressed; tlangs must be non-null because it is
            // trimmed below.
            filename = GzipUtils.uncompress(filename, "utf-8");
            unique = GzipUtils.uncompress(unique, "utf-8");
            // The arguments are passed as tlangs, filename, unique, unlike the build plugin, which
            // passes unique before filename.
            Map<String, Object> content = JSI18NUtil.extractI18nFileContent(tlangs.trim(), filename.trim(), unique.trim());
            apiResult.setData(GzipUtils.compress(SerializationUtils.toJsonString(content), "utf-8"));
            apiResult.setMessage("success");
            apiResult.setSuccess(true);
        }
        catch (IOException e) {
            apiResult.setMessage(e.getMessage());
            apiResult.setSuccess(false);
        }
        return apiResult;
    }
}
