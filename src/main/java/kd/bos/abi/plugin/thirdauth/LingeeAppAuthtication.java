package kd.bos.abi.plugin.thirdauth;

import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dc.api.model.Account;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.thirdauth.app.AppAuthResult;
import kd.bos.login.thirdauth.app.ThirdAppAuthtication;
import kd.bos.login.thirdauth.app.UserType;
import kd.bos.util.StringUtils;

/**
 * Third-party app auth plugin for lingee (console) integration.
 *
 * <p>Handles requests carrying a {@code code} and {@code source_platform=lingee_abi}. The console
 * base url is taken from request param <b>{@code abi_lingee_url}</b> (normalized to origin form)
 * when it is the origin of a configured server; if it is missing, invalid or not configured, mc
 * param <b>{@code abi.lingee.server.url}</b> then <b>{@code lingee.server.url}</b> is used. To keep token and baseUrl consistent, the base url
 * resolved by exchange is also passed on to userinfo.
 *
 * <p>Flow (see {@link #appAuthtication}): validate request code, POST
 * /console/api/open/auth/token/exchange to get the accessToken, then GET
 * /console/api/open/auth/token/userinfo with Authorization: Bearer &lt;accessToken&gt; to get
 * user info. Only when userinfo returns a phone or email is it treated as success; phone is
 * preferred over email.
 */
public class LingeeAppAuthtication extends ThirdAppAuthtication {

    private static final Log logger = LogFactory.getLog(LingeeAppAuthtication.class);

    private static final String PARAM_CODE = "code";
    private static final String PARAM_SOURCE_PLATFORM = "source_platform";
    /** Redirect target handed over to the callback phase via cache. */
    private static final String PARAM_REDIRECT_ABI = "redirectabi";

    @Override
    public boolean isNeedHandle(HttpServletRequest request, Account currentCenter) {
        if (request == null) {
            return false;
        }
        String code = request.getParameter(PARAM_CODE);
        String sourcePlatform = request.getParameter(PARAM_SOURCE_PLATFORM);
        boolean hasCode = StringUtils.isNotEmpty(code);
        boolean isLingee = SOURCE_PLATFORM_LINGEE.equalsIgnoreCase(sourcePlatform);
        boolean needHandle = hasCode && isLingee;
        logger.info("lingee_sso_handle: hasCode={}, dcAccount={}, sourcePlatform={}",
                hasCode, currentCenter == null ? null : currentCenter.getAccountName(), sourcePlatform);
        return needHandle;
    }

    @Override
    public AppAuthResult appAuthtication(HttpServletRequest request, Account currentCenter) {
        AppAuthResult result = new AppAuthResult();
        result.setSucceed(false);

        String code = request == null ? null : request.getParameter(PARAM_CODE);
        if (StringUtils.isEmpty(code)) {
            logger.error("lingee_sso_missing_code: uri="
                    + (request == null ? null : request.getRequestURI()));
            return result;
        }

        String redirectAbi = request.getParameter(PARAM_REDIRECT_ABI);
        String lingeeUrl = request.getParameter(ConsoleAuthClient.PARAM_LINGEE_URL);

        if (logger.isInfoEnabled()) {
            logger.info("lingee_sso_begin: remoteAddr={}, dcAccount={}",
                    request.getRemoteAddr(),
                    currentCenter == null ? null : currentCenter.getAccountName());
        }

        ExchangeResult exchange = null;
        try {
            exchange = ConsoleAuthClient.exchange(code, lingeeUrl);
            if (exchange == null || StringUtils.isEmpty(exchange.getAccessToken())) {
                logger.error("lingee_sso_exchange_empty_token: dcAccount="
                        + (currentCenter == null ? null : currentCenter.getAccountName()));
                return result;
            }
            if (logger.isInfoEnabled()) {
                logger.info("lingee_sso_exchange_ok: hasRefreshToken={}",
                        StringUtils.isNotEmpty(exchange.getRefreshToken()));
            }

            UserInfoResult userInfo = ConsoleAuthClient.userInfo(exchange.getAccessToken(), exchange.getBaseUrl());
            if (userInfo == null) {
                logger.error("lingee_sso_userinfo_empty: dcAccount="
                        + (currentCenter == null ? null : currentCenter.getAccountName()));
                return result;
            }
            if (logger.isInfoEnabled()) {
                logger.info("lingee_sso_userinfo_ok: phone={}, email={}, username={}",
                        userInfo.getPhone(), userInfo.getEmail(), userInfo.getUsername());
            }

            String loginIdentity;
            if (StringUtils.isNotEmpty(userInfo.getPhone())) {
                result.setUserType(UserType.MOBILE_PHONE);
                result.setUserFlag(userInfo.getPhone());
                loginIdentity = userInfo.getPhone();
            } else if (StringUtils.isNotEmpty(userInfo.getEmail())) {
                result.setUserType(UserType.EMAIL);
                result.setUserFlag(userInfo.getEmail());
                loginIdentity = userInfo.getEmail();
            } else {
                logger.warn("lingee_sso_userinfo_no_phone_no_email: dcAccount="
                        + (currentCenter == null ? null : currentCenter.getAccountName()));
                return result;
            }

            // Hand the source platform over to the login phase, keyed by the phone/email flag.
            storeSourcePlatform(loginIdentity, SOURCE_PLATFORM_LINGEE);
            // Hand redirectabi over to the callback phase, keyed by the same phone/email flag.
            storeRedirectAbi(loginIdentity, redirectAbi);
            result.setSucceed(true);
            return result;
        } catch (ConsoleAuthException e) {
            logger.warn("lingee_sso_auth_failed: " + e.getMessage(), e);
            return result;
        } catch (RuntimeException e) {
            // Unexpected runtime failures: keep isSucceed()==false and log with a distinct tag
            // plus request context.
            logger.error(buildUnexpectedErrorContext(request, currentCenter, exchange), e);
            return result;
        }
    }

    /** Third-party platform tag written via cache for login-phase consumption. */
    public static final String SOURCE_PLATFORM_LINGEE = "lingee_abi";

    /** Cache region and key under which the source platform is stored per loginIdentity. */
    private static final String SOURCE_PLATFORM_CACHE_REGION = "abi";
    private static final String SOURCE_PLATFORM_CACHE_KEY_SUFFIX = "abi_source_platform_handoff";
    /** Cache key under which redirectabi is stored per loginIdentity. */
    private static final String REDIRECT_ABI_CACHE_KEY_SUFFIX = "abi_redirect_abi_handoff";
    private static final int SOURCE_PLATFORM_HANDOFF_TTL_MINUTES = 5;

    /**
     * Bridge source platform from auth phase to login phase via cache. Cache write failure does
     * not block the current login flow.
     */
    private void storeSourcePlatform(String loginIdentity, String sourcePlatform) {
        if (StringUtils.isEmpty(loginIdentity)) {
            return;
        }
        try {
            DistributeSessionlessCache cache =
                    CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(SOURCE_PLATFORM_CACHE_REGION);
            cache.put(
                    SOURCE_PLATFORM_CACHE_KEY_SUFFIX,
                    loginIdentity,
                    sourcePlatform,
                    SOURCE_PLATFORM_HANDOFF_TTL_MINUTES,
                    TimeUnit.MINUTES
            );
        } catch (RuntimeException ex) {
            logger.warn("lingee_sso_store_source_platform_failed: " + ex.getMessage(), ex);
        }
    }

    /**
     * Bridge redirectabi from auth phase to callback phase via cache, keyed by loginIdentity
     * (phone/email). Cache failure does not block the login flow.
     */
    private void storeRedirectAbi(String loginIdentity, String redirectAbi) {
        if (StringUtils.isEmpty(loginIdentity) || StringUtils.isEmpty(redirectAbi)) {
            return;
        }
        try {
            DistributeSessionlessCache cache =
                    CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(SOURCE_PLATFORM_CACHE_REGION);
            cache.put(
                    REDIRECT_ABI_CACHE_KEY_SUFFIX,
                    loginIdentity,
                    redirectAbi,
                    SOURCE_PLATFORM_HANDOFF_TTL_MINUTES,
                    TimeUnit.MINUTES
            );
        } catch (RuntimeException ex) {
            logger.warn("lingee_sso_store_redirect_abi_failed: " + ex.getMessage(), ex);
        }
    }

    private static String buildUnexpectedErrorContext(HttpServletRequest request, Account currentCenter,
                                                      ExchangeResult exchange) {
        StringBuilder sb = new StringBuilder("lingee_sso_auth_unexpected_error");
        if (request != null) {
            sb.append(", uri=").append(request.getRequestURI());
            sb.append(", remoteAddr=").append(request.getRemoteAddr());
        }
        if (currentCenter != null) {
            sb.append(", dcAccount=").append(currentCenter.getAccountName());
        }
        sb.append(", stage=").append(exchange == null ? "exchange" : "userinfo");
        return sb.toString();
    }
}
