/*
 * This web API loads every i18n file model for the given tlangs and returns the list as
 * gzip-compressed JSON in the result data.
 */
package kd.bos.abi.plugin.i18n;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kd.bos.abi.i18n.JSI18NUtil;
import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.api.ApiResult;
import kd.bos.inte.service.utils.GzipUtils;

public class ABII18nLoadAllFileModelsPlugin implements IBillWebApiPlugin {

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        // tlangs is the only parameter read, it is not compressed, and it must be non-null because
        // it is trimmed.
        String tlangs = (String)params.get("tlangs");
        List<Map<String, String>> jsFileModelList = null;
        ApiResult apiResult = new ApiResult();
        try {
            jsFileModelList = JSI18NUtil.loadAllI18nFileModels(tlangs.trim());
            apiResult.setData(GzipUtils.compress(SerializationUtils.toJsonString(jsFileModelList), "utf-8"));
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
