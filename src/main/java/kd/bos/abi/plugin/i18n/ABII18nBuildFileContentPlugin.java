/*
 * This web API takes gzip-compressed filename and unique strings plus a plain tlangs value. It
 * decompresses and trims them, builds the i18n file content, and returns that content as JSON
 * compressed again with gzip in the result data.
 */
package kd.bos.abi.plugin.i18n;

import java.io.IOException;
import java.util.Map;

import kd.bos.abi.i18n.JSI18NUtil;
import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.GzipUtils;

public class ABII18nBuildFileContentPlugin implements IBillWebApiPlugin {

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        String tlangs = (String)params.get("tlangs");
        String filename = (String)params.get("filename");
        String unique = (String)params.get("unique");
        ApiResult apiResult = new ApiResult();
        try {
            // Only filename and unique arrive compressed; tlangs is used as it is and must be
            // non-null because it is trimmed.
            filename = GzipUtils.uncompress(filename, "utf-8");
            unique = GzipUtils.uncompress(unique, "utf-8");
            // The arguments are passed as tlangs, unique, filename, which differs from the extract
            // plugin's tlangs, filename, unique.
            Map<String, Object> content = JSI18NUtil.buildI18nFileContent(tlangs.trim(), unique.trim(), filename.trim());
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
