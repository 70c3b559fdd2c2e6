/*
 * Exposes the ABI question-answering operations as HTTP POST endpoints, and adds no logic of its
 * own. Each handler packs its inputs into an Object array and passes it to
 * AiServiceDispatcher.invoke, together with an operation name that matches the handler's own name.
 * It returns whatever result that call produces. Inputs arrive either as separate annotated
 * parameters or as one request-body object. The class has no fields, so handlers share no state
 * and can be called in any order.
 */
package kd.bos.abi.plugin.openapi.ai;

import com.kingdee.abi.api.openapi.ai.AiServiceDispatcher;
import com.kingdee.abi.api.openapi.ai.request.AttributionAnalysisRequest;
import com.kingdee.abi.api.openapi.ai.request.RetrieveFilterValuesRequest;
import com.kingdee.abi.api.openapi.ai.request.SaveCalcFieldRequest;
import com.kingdee.abi.api.openapi.ai.request.SaveFieldAiConfigRequest;
import com.kingdee.abi.api.openapi.ai.request.ShowAttributionChartRequest;
import com.kingdee.abi.api.openapi.ai.request.TableSchemaDetailsRequest;
import com.kingdee.abi.api.openapi.ai.request.dashboard.ExecuteAllDashboardQueriesRequest;
import com.kingdee.abi.api.openapi.ai.request.dashboard.ExecuteRegisteredQueryRequest;
import com.kingdee.abi.api.openapi.ai.request.dashboard.RegisterDashboardRequest;
import com.kingdee.abi.api.openapi.ai.response.attribution.AttributionAnalysisResponse;
import com.kingdee.abi.api.openapi.ai.response.metadata.SubjectSchemaOverviewResponse;
import com.kingdee.abi.api.openapi.ai.response.metadata.TableSchemaDetailsResponse;
import com.kingdee.abi.api.openapi.ai.response.recall.DatasetInfoResponse;
import com.kingdee.abi.api.openapi.ai.response.recall.FilterValuesResponses;
import com.kingdee.abi.api.openapi.ai.response.recall.SqlExecuteResponse;

import java.util.List;
import java.util.Map;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;

/**
 * Groups every handler below under the "/ai" mapping of the "abi" controller; each method's own
 * mapping names one operation within that group.
 */
@ApiController(value = "abi", desc = "ABI 问数")
@ApiMapping(value = "/ai")
public class AiController {

    /**
     * Of the six loose parameters, only subjectId is marked required. Its message says it holds a
     * subject ID for ABI data sources but a catalogue ID for DC ones. Either path list may be
     * empty, and the parameter descriptions say no dataProfile is then appended.
     */
    @ApiPostMapping(value = "/getDatasetInfo", desc = "获取主题表列表")
    public CustomApiResult<DatasetInfoResponse> getDatasetInfo(@ApiParam(value = "会话ID", message = "ABI渠道时sessionId不能为空") String sessionId,
                                      @ApiParam(value = "渠道类型(ABI/KWORK)") String channel,
                                      @ApiParam(value = "数据来源(ABI/DC)") String dataSourceType,
                                      @ApiParam(value = "主题ID", message = "ABI数据源时为主题ID，DC数据源时为目录ID", required = true ) String subjectId,
                                      @ApiParam(value = "单表画像path列表，为空时不追加 dataProfile") List<String> tablePaths,
                                      @ApiParam(value = "字段画像path列表，为空时不追加 dataProfile") List<String> fieldPaths) {
        // The array is positional, so the dispatcher receives values without names. Reordering
        // these six entries, or inserting one, silently shifts every later argument. Nulls go
        // through unchanged because nothing is checked here.
        return AiServiceDispatcher.invoke(
                "getDatasetInfo",
                new Object[]{sessionId, channel, dataSourceType, subjectId,
                tablePaths, fieldPaths});
    }

    /**
     * Takes the same four leading parameters as getDatasetInfo, without the profile path lists.
     */
    @ApiPostMapping(value = "/getSubjectSchemaOverview", desc = "获取主题总览")
    public CustomApiResult<SubjectSchemaOverviewResponse> getSubjectSchemaOverview(@ApiParam(value = "会话ID", message = "ABI渠道时sessionId不能为空") String sessionId,
                                                    @ApiParam(value = "渠道类型(ABI/KWORK)") String channel,
                                                    @ApiParam(value = "数据来源(ABI/DC)") String dataSourceType,
                                                    @ApiParam(value = "主题ID", message = "主题ID不能为空", required = true) String subjectId) {
        // The string literal selects the operation, so renaming the Java method leaves the target
        // unchanged, while editing the literal changes it.
        return AiServiceDispatcher.invoke(
                "getSubjectSchemaOverview",
                new Object[]{sessionId, channel, dataSourceType, subjectId});
    }

    /**
     * Unlike the loose-parameter handlers, all inputs come in one request-body object.
     */
    @ApiPostMapping(value = "/getTableSchemaDetails", desc = "获取表字段详情")
    public CustomApiResult<TableSchemaDetailsResponse> getTableSchemaDetails(@ApiRequestBody("表字段详情参数") TableSchemaDetailsRequest request) {
        // The request object travels as the only array element; its fields are not unpacked here.
        return AiServiceDispatcher.invoke(
                "getTableSchemaDetails",
                new Object[]{request});
    }

    /**
     * Here subjectId carries no required flag; only paramsList does.
     */
    @ApiPostMapping(value = "/retrieveFilterValues", desc = "维度值召回")
    public CustomApiResult<FilterValuesResponses> retrieveFilterValues(@ApiParam(value = "会话ID", message = "ABI渠道时sessionId不能为空") String sessionId,
                                                @ApiParam(value = "渠道类型(ABI/KWORK)") String channel,
                                                @ApiParam(value = "数据来源(ABI/DC)") String dataSourceType,
                                                @ApiParam(value = "主题ID") String subjectId,
                                                @ApiParam(value = "维度值召回参数", required = true) List<RetrieveFilterValuesRequest> paramsList) {
        // The whole list is one array element in fifth position, not spread into separate
        // arguments.
        return AiServiceDispatcher.invoke(
                "retrieveFilterValues",
                new Object[]{sessionId, channel, dataSourceType, subjectId, paramsList});
    }

    /**
     * Adds spaceId, described as a DC space ID, between dataSourceType and subjectId.
     */
    @ApiPostMapping(value = "/sqlExecute", desc = "SQL执行查询")
    public CustomApiResult<SqlExecuteResponse> sqlExecute(@ApiParam(value = "会话ID", message = "ABI渠道时sessionId不能为空") String sessionId,
                                 @ApiParam(value = "渠道类型(ABI/KWORK)") String channel,
                                 @ApiParam(value = "数据来源(ABI/DC)") String dataSourceType,
                                 @ApiParam(value = "DC空间ID") String spaceId,
                                 @ApiParam(value = "主题ID", message = "ABI数据源时为主题ID，DC数据源时为目录ID", required = true) String subjectId,
                                 @ApiParam(value = "查询SQL", message = "SQL不能为空", required = true) String sql) {
        // spaceId is fourth and subjectId fifth. Both are Strings, so swapping them would still
        // compile but would hand each value to the wrong slot.
        return AiServiceDispatcher.invoke(
                "sqlExecute",
                new Object[]{sessionId, channel, dataSourceType, spaceId, subjectId, sql});
    }

    /**
     * Attribution analysis takes a single request-body object and returns a typed analysis
     * response.
     */
    @ApiPostMapping(value = "/analyzeAttribution", desc = "Attribution analysis")
    public CustomApiResult<AttributionAnalysisResponse> analyzeAttribution(@ApiRequestBody("Attribution analysis request") AttributionAnalysisRequest request) {
        // Forwards the request as the single array element.
        return AiServiceDispatcher.invoke(
                "analyzeAttribution",
                new Object[]{request});
    }

    /**
     * The result is typed as Object, so this signature fixes no payload shape for callers.
     */
    @ApiPostMapping(value = "/showAttributionChart", desc = "Show attribution chart")
    public CustomApiResult<Object> showAttributionChart(@ApiRequestBody("Attribution chart request") ShowAttributionChartRequest request) {
        // Same single-element forwarding as analyzeAttribution.
        return AiServiceDispatcher.invoke(
                "showAttributionChart",
                new Object[]{request});
    }
    
    /**
     * Takes no input; the result maps String keys to Boolean flags.
     */
    @ApiPostMapping(value = "/checkAbiPermission", desc = "检测是否具有ABI权限")
    public CustomApiResult<Map<String, Boolean>> checkAbiPermission() {
        // Passes an empty array rather than null, so the dispatcher always receives an array, even
        // with zero arguments.
        return AiServiceDispatcher.invoke("checkAbiPermission", new Object[0]);
    }

    // ---------------------------------------------------------------------
    // AI 仪表板 SQL 执行接口
    // ---------------------------------------------------------------------

    /**
     * 注册仪表板 SQL 模板.
     */
    @ApiPostMapping(value = "/registerDashboard", desc = "注册仪表板SQL模板")
    public CustomApiResult<Map<String, Object>> registerDashboard(@ApiRequestBody("注册参数") RegisterDashboardRequest dto) {
        // The execute and preview handlers below describe their queries as already registered;
        // this controller does not enforce that ordering itself.
        return AiServiceDispatcher.invoke("registerDashboard", new Object[]{dto});
    }

    /**
     * 获取仪表板图标 SVG sprite.
     */
    @ApiPostMapping(value = "/getDashboardIconSprite", desc = "获取仪表板图标 SVG sprite")
    public CustomApiResult<Map<String, Object>> getDashboardIconSprite() {
        // Another argument-free call, again with an empty array.
        return AiServiceDispatcher.invoke("getDashboardIconSprite", new Object[0]);
    }

    /**
     * 执行已注册的仪表板查询.
     */
    @ApiPostMapping(value = "/executeRegisteredQuery", desc = "执行已注册的仪表板查询")
    public CustomApiResult<Map<String, Object>> executeRegisteredQuery(@ApiRequestBody("查询参数") ExecuteRegisteredQueryRequest dto) {
        // Runs one query; its inputs travel inside the dto.
        return AiServiceDispatcher.invoke("executeRegisteredQuery", new Object[]{dto});
    }

    /**
     * 批量执行仪表板下全部已注册查询 (第一版: 全量, 无筛选).
     */
    @ApiPostMapping(value = "/executeAllDashboardQueries", desc = "批量执行仪表板下全部已注册查询(第一版:全量,无筛选)")
    public CustomApiResult<Map<String, Object>> executeAllDashboardQueries(@ApiRequestBody("查询参数") ExecuteAllDashboardQueriesRequest dto) {
        // Takes a request object of its own type, distinct from the single-query dto.
        return AiServiceDispatcher.invoke("executeAllDashboardQueries", new Object[]{dto});
    }

    /**
     * 预览已注册查询的最终 SQL, 不执行.
     */
    @ApiPostMapping(value = "/previewRegisteredQuery", desc = "预览已注册查询的最终 SQL（不执行）")
    public CustomApiResult<Map<String, Object>> previewRegisteredQuery(@ApiParam(value = "仪表板ID", message = "dashboardId不能为空", required = true) String dashboardId,
                                         @ApiParam(value = "查询键", message = "queryKey不能为空", required = true) String queryKey,
                                         @ApiParam("筛选器参数JSON") String filters,
                                         @ApiParam("联动参数JSON") String linkage) {
        // filters and linkage are raw JSON strings, forwarded without parsing. Only dashboardId
        // and queryKey are marked required, so the last two may arrive as null.
        return AiServiceDispatcher.invoke("previewRegisteredQuery", new Object[]{dashboardId, queryKey, filters, linkage});
    }

    // ---- 字段配置(写) ----

    @ApiPostMapping(value = "/saveFieldAiConfig", desc = "保存字段AI配置")
    public CustomApiResult<Map<String, Object>> saveFieldAiConfig(@ApiRequestBody("字段AI配置") SaveFieldAiConfigRequest dto) {
        // Writes a field's configuration from a single dto, in the same pattern as the other
        // body-based handlers.
        return AiServiceDispatcher.invoke("saveFieldAiConfig", new Object[]{dto});
    }

    // ---- 字段语义查询 ----

    @ApiPostMapping(value = "/getFieldBizSemantic", desc = "查询指定主题下指定表的指定字段的字段语义")
    public CustomApiResult<Map<String, Object>> getFieldBizSemantic(@ApiParam(value = "主题ID", message = "主题ID不能为空") String subjectId,
                                                @ApiParam(value = "表名称", message = "表名称不能为空") String tableName,
                                                @ApiParam(value = "字段名称", message = "字段名称不能为空") String fieldName) {
        // Arguments go from broad to narrow: subject, then table, then field. A target reading
        // them by position depends on that order.
        return AiServiceDispatcher.invoke("getFieldBizSemantic", new Object[]{subjectId, tableName, fieldName});
    }

    // ---- 计算字段 ----

    @ApiPostMapping(value = "/saveCalcField", desc = "保存/新增计算字段（业务口径载体）")
    public CustomApiResult<Map<String, Object>> saveCalcField(@ApiRequestBody("计算字段配置") SaveCalcFieldRequest dto) {
        // Saves or adds a calculated field described by the dto; new and existing fields share
        // this one entry point.
        return AiServiceDispatcher.invoke("saveCalcField", new Object[]{dto});
    }

    /**
     * Page and size are boxed Integers, so an omitted value reaches the dispatcher as null; no
     * default or range check is applied here.
     */
    @ApiPostMapping(value = "/getSubjectList", desc = "分页查询主题列表")
    public CustomApiResult<Map<String, Object>> getSubjectList(@ApiParam("页码") Integer page,
                                                @ApiParam("每页条数") Integer pageSize,
                                                @ApiParam("模糊查询关键字") String keyword) {
        // The order is page, pageSize, keyword. The two Integers sit next to each other, so
        // swapping them would compile but exchange their meanings.
        return AiServiceDispatcher.invoke("getSubjectList", new Object[]{page, pageSize, keyword});
    }

}
