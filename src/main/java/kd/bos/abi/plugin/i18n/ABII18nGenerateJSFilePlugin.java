/*
 * This web API decompresses filename, unique and a localeData payload, parses localeData into a
 * list of maps, and hands them to JSI18NUtil to generate a JS i18n file. The result carries only a
 * status and message, with no data.
 */
package kd.bos.abi.plugin.i18n;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kd.bos.abi.i18n.JSI18NUtil;
import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.GzipUtils;
import kd.bos.util.JSONUtils;

public class ABII18nGenerateJSFilePlugin implements IBillWebApiPlugin {

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        String tlangs = (String)params.get("tlangs");
        String filename = (String)params.get("filename");
        String unique = (String)params.get("unique");
        ApiResult apiResult = new ApiResult();
        try {
            filename = GzipUtils.uncompress(filename, "utf-8");
            unique = GzipUtils.uncompress(unique, "utf-8");
            // localeData must be present, because toString is called on it before decompression.
            String strLocaleDataMap = GzipUtils.uncompress(params.get("localeData").toString(), "utf-8");
            // Only the outer list and its Map elements are named here. The nested String maps in
            // the declared type are not checked when the JSON is cast.
            List<Map<String, Map<String, String>>> localeDataMap = JSONUtils.cast(strLocaleDataMap, List.class, Map.class);
            JSI18NUtil.generateJSI18nFile(tlangs.trim(), unique.trim(), filename.trim(), localeDataMap);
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
