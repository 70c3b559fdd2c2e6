package kd.bos.abi.plugin.thirdauth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kingdee.abi.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
 * Invokes the lingee console /console/api/open/auth/token/* endpoints.
 *
 * <p>Response envelope: {@code { code:"0", message:..., data:{...} }}.
 * On success {@code code} equals "0" (as a string), in which case the biz payload is read from
 * the top-level {@code data} field. Any other code is treated as an error.
 *
 * <p>Base url resolution order:
 * <ol>
 *   <li>request param <b>{@code abi_lingee_url}</b>, normalized to origin form, taken only when it
 *   matches the origin of one of the two mc params below;</li>
 *   <li>mc param <b>{@code abi.lingee.server.url}</b>;</li>
 *   <li>mc param <b>{@code lingee.server.url}</b>.</li>
 * </ol>
 */
public final class ConsoleAuthClient {

    private static final Log logger = LogFactory.getLog(ConsoleAuthClient.class);

    public static final String PARAM_LINGEE_URL = "abi_lingee_url";
    private static final String CONFIG_SERVER_URL = "lingee.server.url";
    private static final String ABI_CONFIG_SERVER_URL = "abi.lingee.server.url";
    private static final String DEFAULT_SCHEME = "https";
    private static final String SCHEME_HTTP = "http";
    private static final String SCHEME_SEPARATOR = "://";
    private static final String CHARSET_UTF8 = "UTF-8";

    private static final String PATH_EXCHANGE_TOKEN = "/console/api/open/auth/token/exchange";
    private static final String PATH_USER_INFO = "/console/api/open/auth/token/userinfo";

    private static final String REQ_CODE = "code";

    private static final String F_ACCESS_TOKEN = "accessToken";
    private static final String F_REFRESH_TOKEN = "refreshToken";
    private static final String F_SYS_USER_ID = "sysUserId";
    private static final String F_TENANT_ID = "tenantId";
    private static final String F_USER_ID = "userId";
    private static final String F_TENANT_CODE = "tenantCode";
    private static final String F_USERNAME = "username";
    private static final String F_TRUENAME = "truename";
    private static final String F_CUSTOMER_TID = "customerTid";
    private static final String F_PHONE = "phone";
    private static final String F_EMAIL = "email";
    private static final String F_DC_ROLES = "dcRoles";
    private static final String F_DATA_CENTER_ID = "dataCenterId";

    private static final String F_ENVELOPE_CODE = "code";
    private static final String F_ENVELOPE_MESSAGE = "message";
    private static final String F_ENVELOPE_DATA = "data";
    private static final int ENVELOPE_CODE_SUCCESS = 0;

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String BEARER_PREFIX = "Bearer ";

    private ConsoleAuthClient() {
    }

    /**
     * Exchange the one-time code for tokens. baseUrl is resolved from {@code abi_lingee_url}
     * (if valid, in origin form, and a configured server's origin), otherwise from mc params
     * {@code abi.lingee.server.url} / {@code lingee.server.url}. If the exchange against one base url fails, the next candidate is tried.
     */
    public static ExchangeResult exchange(String code, String requestLingeeUrl) throws ConsoleAuthException {
        if (StringUtils.isEmpty(code)) {
            throw new ConsoleAuthException("lingee console exchange called with empty code");
        }

        // 请求参数只接受“无 path/query/fragment”的 origin 形式，以保证后续拼接 URL 时只会产生一个前导斜杠，
        // 避免重复 ///console/... 的问题。
        List<String> baseUrls = resolveBaseUrlCandidates(requestLingeeUrl);
        ConsoleAuthException lastError = null;
        for (int i = 0; i < baseUrls.size(); i++) {
            String baseUrl = baseUrls.get(i);
            try {
                ExchangeResult result = doExchange(baseUrl, code);
                if (StringUtils.isEmpty(result.getAccessToken())) {
                    throw new ConsoleAuthException("lingee console exchange got empty accessToken, baseUrl="
                            + baseUrl);
                }
                // 命中后将基址回填到结果，供上层透传给后续 userinfo 调用，
                // 确保 token 与基址一致（同源）。
                result.setBaseUrl(baseUrl);
                if (logger.isInfoEnabled()) {
                    logger.info("lingee_console_exchange_ok: baseUrl={}, attempt={}/{}",
                            baseUrl, i + 1, baseUrls.size());
                }
                return result;
            } catch (ConsoleAuthException e) {
                lastError = e;
                boolean hasNext = i + 1 < baseUrls.size();
                logger.warn("lingee_console_exchange_failed: baseUrl=" + baseUrl
                                + ", attempt=" + (i + 1) + "/" + baseUrls.size()
                                + (hasNext
                                ? ", fallback to next base url: " + baseUrls.get(i + 1)
                                : ", no more base url"),
                        e);
            }
        }
        throw lastError;
    }

    private static ExchangeResult doExchange(String baseUrl, String code) throws ConsoleAuthException {
        String url = baseUrl + PATH_EXCHANGE_TOKEN;
        JSONObject body = new JSONObject();
        body.put(REQ_CODE, code);
        String response = HttpUtil.post(url, null, body.toJSONString());
        JSONObject data = parseData(response, "exchange");

        ExchangeResult result = new ExchangeResult();
        result.setAccessToken(data.getString(F_ACCESS_TOKEN));
        result.setRefreshToken(data.getString(F_REFRESH_TOKEN));
        result.setSysUserId(data.getString(F_SYS_USER_ID));
        result.setTenantId(data.getString(F_TENANT_ID));
        result.setUserId(data.getString(F_USER_ID));
        return result;
    }

    /**
     * Validate the access token and fetch user info. When {@code consoleBaseUrl} is resolved by a
     * prior {@link #exchange}, it is preferred so that the token and baseUrl stay consistent;
     * otherwise it falls back to mc config ({@code abi.lingee.server.url} / {@code lingee.server.url}).
     */
    public static UserInfoResult userInfo(String accessToken, String consoleBaseUrl) throws ConsoleAuthException {
        if (StringUtils.isEmpty(accessToken)) {
            throw new ConsoleAuthException("lingee console userInfo called with empty accessToken");
        }
        String baseUrl = consoleBaseUrl;
        if (StringUtils.isEmpty(baseUrl)) {
            baseUrl = resolveConfigBaseUrl();
            if (StringUtils.isEmpty(baseUrl)) {
                throw new ConsoleAuthException("lingee console server url not resolved for userinfo, mc param="
                        + ABI_CONFIG_SERVER_URL + " or " + CONFIG_SERVER_URL);
            }
        }
        String url = baseUrl + PATH_USER_INFO;
        Map<String, String> headers = new HashMap<String, String>(2);
        headers.put(HEADER_AUTHORIZATION, BEARER_PREFIX + accessToken);
        String response = HttpUtil.get(url, headers, null, null);
        JSONObject data = parseData(response, "userinfo");

        UserInfoResult result = new UserInfoResult();
        result.setSysUserId(data.getString(F_SYS_USER_ID));
        result.setTenantId(data.getString(F_TENANT_ID));
        result.setUserId(data.getString(F_USER_ID));
        result.setTenantCode(data.getString(F_TENANT_CODE));
        result.setUsername(data.getString(F_USERNAME));
        result.setTruename(data.getString(F_TRUENAME));
        result.setCustomerTid(data.getString(F_CUSTOMER_TID));
        result.setPhone(data.getString(F_PHONE));
        result.setEmail(data.getString(F_EMAIL));
        result.setDcRoles(toStringList(data.getJSONArray(F_DC_ROLES)));
        result.setDataCenterId(data.getString(F_DATA_CENTER_ID));
        return result;
    }

    /**
     * Build the ordered candidate list of console base urls. Request address (validated, and
     * matching a configured server's origin) first; mc config as a fallback base. If the request
     * address is missing, invalid or not configured, only mc config is used. If both are missing, throw.
     */
    private static List<String> resolveBaseUrlCandidates(String requestLingeeUrl) throws ConsoleAuthException {
        List<String> candidates = new ArrayList<String>(2);
        String fromRequest = resolveRequestBaseUrl(requestLingeeUrl);
        if (StringUtils.isNotEmpty(fromRequest) && isConfiguredOrigin(fromRequest)) {
            candidates.add(fromRequest);
            if (logger.isInfoEnabled()) {
                logger.info("lingee_console_url_from_request: param={}, baseUrl={}",
                        PARAM_LINGEE_URL, fromRequest);
            }
        }
        String fromConfig = resolveConfigBaseUrl();
        if (StringUtils.isNotEmpty(fromConfig) && !candidates.contains(fromConfig)) {
            candidates.add(fromConfig);
        }
        if (candidates.isEmpty()) {
            throw new ConsoleAuthException("lingee console server url not resolved, request param="
                    + PARAM_LINGEE_URL + ", mc param=" + ABI_CONFIG_SERVER_URL + " or " + CONFIG_SERVER_URL);
        }
        return candidates;
    }

    /**
     * Tenant-aware property read: try "{tenantId}_{key}" first, then plain "key".
     */
    private static String getTenantProperty(String key) {
        String tenantId = RequestContext.get().getTenantId();
        String value = System.getProperty(tenantId + "_" + key);
        if (value == null) {
            value = System.getProperty(key);
        }
        return value;
    }

    /**
     * True when the origin equals the origin of {@code abi.lingee.server.url} or
     * {@code lingee.server.url}, so a request can choose only among the configured servers.
     */
    private static boolean isConfiguredOrigin(String origin) {
        for (String key : new String[] {ABI_CONFIG_SERVER_URL, CONFIG_SERVER_URL}) {
            String configured = getTenantProperty(key);
            if (StringUtils.isNotEmpty(configured) && origin.equals(extractOrigin(configured))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Read the default console server base url from mc params: prefer {@code abi.lingee.server.url},
     * fall back to {@code lingee.server.url}. Trailing slashes removed. Returns null if neither set.
     */
    private static String resolveConfigBaseUrl() {
        String baseUrl = getTenantProperty(ABI_CONFIG_SERVER_URL);
        if (StringUtils.isEmpty(baseUrl)) {
            baseUrl = getTenantProperty(CONFIG_SERVER_URL);
        }
        if (StringUtils.isEmpty(baseUrl)) {
            return null;
        }
        baseUrl = baseUrl.trim();
        while (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return StringUtils.isEmpty(baseUrl) ? null : baseUrl;
    }

    /**
     * Normalize the incoming request base url into origin form: scheme (https when missing), host
     * and port, with no path, query or fragment. Returns null if the input is invalid so the
     * caller falls back to mc config.
     */
    private static String resolveRequestBaseUrl(String rawValue) {
        if (StringUtils.isEmpty(rawValue)) {
            return null;
        }
        String trimmed = rawValue.trim();
        if (trimmed.isEmpty()) {
            return null;
        }

        String decoded = urlDecode(trimmed);
        String origin = extractOrigin(decoded);
        if (origin == null && !decoded.equals(trimmed)) {
            origin = extractOrigin(trimmed);
        }
        if (origin == null) {
            logger.warn("lingee_console_url_param_invalid: param=" + PARAM_LINGEE_URL + ", length="
                    + trimmed.length() + ", fallback to mc config");
        }
        return origin;
    }

    private static String urlDecode(String value) {
        try {
            return URLDecoder.decode(value, CHARSET_UTF8);
        } catch (UnsupportedEncodingException ignore) {
            return value;
        } catch (IllegalArgumentException ignore) {
            return value;
        }
    }

    /**
     * Extract origin as {@code [scheme]://host[:port]} from a raw url string. Path, query and
     * fragment are intentionally dropped. Only http/https are accepted when an explicit scheme
     * exists. Without an explicit scheme, https is prepended first, so
     * {@code example.com:8080/path} is not mistaken for scheme {@code example.com}.
     */
    private static String extractOrigin(String url) {
        String candidate = url.trim();
        // "scheme://" counts as explicit only when it precedes the first '/', '?' or '#'; a "://"
        // appearing later (e.g. inside a query) is not taken as an explicit scheme.
        boolean schemeSupplied = false;
        int sepIndex = candidate.indexOf(SCHEME_SEPARATOR);
        int firstDelimiter = indexOfDelimiter(candidate, 0);
        if (sepIndex <= 0 || (firstDelimiter >= 0 && firstDelimiter < sepIndex)) {
            // No explicit scheme: add https and recompute position; "://" is now always at sepIndex.
            candidate = DEFAULT_SCHEME + SCHEME_SEPARATOR + candidate;
            schemeSupplied = true;
            sepIndex = DEFAULT_SCHEME.length();
        }

        int authorityStart = sepIndex + SCHEME_SEPARATOR.length();
        int authorityEnd = indexOfDelimiter(candidate, authorityStart);
        if (authorityEnd >= 0) {
            candidate = candidate.substring(0, authorityEnd);
        }

        URI uri;
        try {
            uri = new URI(candidate);
        } catch (URISyntaxException e) {
            return null;
        }

        String host = uri.getHost();
        if (StringUtils.isEmpty(host)) {
            return null;
        }

        String scheme = schemeSupplied ? DEFAULT_SCHEME : uri.getScheme();
        if (StringUtils.isEmpty(scheme)) {
            return null;
        }
        scheme = scheme.toLowerCase(Locale.ROOT);
        if (!DEFAULT_SCHEME.equals(scheme) && !SCHEME_HTTP.equals(scheme)) {
            return null;
        }

        StringBuilder origin = new StringBuilder(scheme).append(SCHEME_SEPARATOR)
                .append(host.toLowerCase(Locale.ROOT));
        int port = uri.getPort();
        if (port > 0) {
            origin.append(':').append(port);
        }
        return origin.toString();
    }

    private static int indexOfDelimiter(String value, int fromIndex) {
        for (int i = fromIndex; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                return i;
            }
        }
        return -1;
    }

    /**
     * Parse and unwrap the response. A root carrying a {@code code} or {@code data} field is
     * treated as the envelope: its biz code must be "0" and its {@code data} node must be present,
     * which is then returned as the payload. Otherwise the root itself is the payload.
     */
    private static JSONObject parseData(String response, String stage) throws ConsoleAuthException {
        JSONObject root = parseJson(response, stage);
        // A missing or empty biz code on an enveloped response is not treated as success,
        // and a null data node on an enveloped response is an error.
        boolean enveloped = root.containsKey(F_ENVELOPE_CODE) || root.containsKey(F_ENVELOPE_DATA);
        if (!enveloped) {
            return root;
        }
        String bizCode = root.getString(F_ENVELOPE_CODE);
        if (!String.valueOf(ENVELOPE_CODE_SUCCESS).equals(bizCode)) {
            throw new ConsoleAuthException("lingee console biz error, stage=" + stage
                    + ", code=" + bizCode + ", message=" + root.getString(F_ENVELOPE_MESSAGE));
        }
        JSONObject data = root.getJSONObject(F_ENVELOPE_DATA);
        if (data == null) {
            throw new ConsoleAuthException("lingee console success but empty data node, stage=" + stage);
        }
        return data;
    }

    private static JSONObject parseJson(String response, String stage) throws ConsoleAuthException {
        if (StringUtils.isEmpty(response)) {
            throw new ConsoleAuthException("lingee console empty response, stage=" + stage);
        }
        JSONObject root;
        try {
            root = JSON.parseObject(response);
        } catch (RuntimeException e) {
            throw new ConsoleAuthException("lingee console non-json response, stage=" + stage, e);
        }
        if (root == null) {
            throw new ConsoleAuthException("lingee console null json, stage=" + stage);
        }
        return root;
    }

    private static List<String> toStringList(JSONArray array) {
        if (array == null) {
            return null;
        }
        List<String> list = new ArrayList<String>(array.size());
        for (int i = 0; i < array.size(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }
}
