/*
 * Runs the Lingee app authentication against a local sign-in console whose base URL is configured
 * as abi.lingee.server.url for the whole class. Each login builds a mock login request with a
 * code, a source platform, a redirect and a Lingee URL. On success, the user is identified by
 * phone or email, and the redirect and source platform are handed off through the shared "abi"
 * cache, keyed by that identifier.
 */
package kd.bos.abi.plugin.thirdauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.host.SignInConsole;
import kd.bos.login.thirdauth.app.AppAuthResult;
import kd.bos.login.thirdauth.app.UserType;

class LingeeAppAuthticationTest {

    private static SignInConsole console;

    @BeforeAll
    static void startConsole() throws IOException {
        console = SignInConsole.start();
        System.setProperty("abi.lingee.server.url", console.getBaseUrl());
    }

    @AfterAll
    static void stopConsole() {
        console.stop();
        System.clearProperty("abi.lingee.server.url");
    }

    /**
     * redirectabi is built from the code even when code is null, and abi_lingee_url is always
     * added. The code and source_platform parameters are left out when they are null.
     */
    private static MockHttpServletRequest request(String code, String sourcePlatform, String lingeeUrl) {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/ierp/login.html");
        if (code != null) {
            request.addParameter("code", code);
        }
        if (sourcePlatform != null) {
            request.addParameter("source_platform", sourcePlatform);
        }
        request.addParameter("redirectabi", "abi/dashboard?id=" + code);
        request.addParameter("abi_lingee_url", lingeeUrl);
        return request;
    }

    private static AppAuthResult login(String code, String lingeeUrl) {
        return new LingeeAppAuthtication().appAuthtication(request(code, "lingee_abi", lingeeUrl), null);
    }

    private static DistributeSessionlessCache abiCache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("abi");
    }

    @Test
    void knownCodeLogsInByPhoneElseEmailAndHandsOffRedirect() {
        console.addUser("lg-phone", "13800000029", "phone29@example.com");
        console.addUser("lg-email", null, "email29@example.com");

        // The Lingee URL here carries a path and query and still works. The phone number is used
        // when the user has one.
        AppAuthResult byPhone = login("lg-phone", console.getBaseUrl() + "/console/home?x=1");
        assertTrue(byPhone.isSucceed());
        assertEquals(UserType.MOBILE_PHONE, byPhone.getUserType());
        assertEquals("13800000029", byPhone.getUserFlag());
        // Both handoff entries are keyed by the user flag, which here is the phone number.
        assertEquals("abi/dashboard?id=lg-phone", abiCache().get("abi_redirect_abi_handoff", "13800000029"));
        assertEquals("lingee_abi", abiCache().get("abi_source_platform_handoff", "13800000029"));

        AppAuthResult byEmail = login("lg-email", console.getBaseUrl());
        assertTrue(byEmail.isSucceed());
        assertEquals(UserType.EMAIL, byEmail.getUserType());
        assertEquals("email29@example.com", byEmail.getUserFlag());
        assertEquals("abi/dashboard?id=lg-email", abiCache().get("abi_redirect_abi_handoff", "email29@example.com"));
        assertEquals("lingee_abi", abiCache().get("abi_source_platform_handoff", "email29@example.com"));
    }

    @Test
    void userWithoutPhoneOrEmailAndUnknownCodeFail() {
        console.addUser("lg-nobody", null, null);

        // A user with neither phone nor email fails with no type or flag, and so does a code the
        // console does not know.
        AppAuthResult nobody = login("lg-nobody", console.getBaseUrl());
        assertFalse(nobody.isSucceed());
        assertNull(nobody.getUserType());
        assertNull(nobody.getUserFlag());

        AppAuthResult unknown = login("lg-unknown", console.getBaseUrl());
        assertFalse(unknown.isSucceed());
        assertNull(unknown.getUserFlag());
    }

    @Test
    void onlyLingeeRequestsWithCodeAreHandled() {
        LingeeAppAuthtication auth = new LingeeAppAuthtication();
        String url = console.getBaseUrl();
        // A request is handled only when it has both a code parameter and source_platform set to
        // lingee_abi.
        assertTrue(auth.isNeedHandle(request("c1", "lingee_abi", url), null));
        assertFalse(auth.isNeedHandle(request("c1", "other", url), null));
        assertFalse(auth.isNeedHandle(request(null, "lingee_abi", url), null));
    }

    @Test
    void badRequestUrlFallsBackToSetting() {
        console.addUser("lg-fallback", "13900000029", null);
        AppAuthResult result = login("lg-fallback", "ftp://bad");
        assertTrue(result.isSucceed());
        assertEquals(UserType.MOBILE_PHONE, result.getUserType());
        assertEquals("13900000029", result.getUserFlag());
    }

    @Test
    void requestUrlOfAnUnconfiguredServerIsNotCalled() throws IOException {
        SignInConsole other = SignInConsole.start();
        try {
            other.addUser("lg-other", "13700000029", null);
            // A running console that is not the configured one is not called, even though it knows
            // the user, so the login fails.
            AppAuthResult result = login("lg-other", other.getBaseUrl());
            assertFalse(result.isSucceed());
            assertNull(result.getUserFlag());
        } finally {
            other.stop();
        }
    }
}
