/*
 * getMLS looks up a localized string through the current UserContext's language manager, using the
 * resource path held by a ProjectName. When no context is bound, it first installs a new
 * IntegratedUserContext, and it falls back to the default text if a context is still missing.
 */
package kd.bos.abi.plugin.i18n;

import com.kingdee.abi.common.context.UserContext;

import kd.bos.mservice.abishared.common.context.IntegratedUserContext;

/**
 * 国际化消息工具类
 */
public class Messages {

    /**
     * Each constant carries the resource path that is passed to the language manager as the
     * project name.
     */
    public enum ProjectName {
        // bos项目国际化资源路径
        BOS_ABI_PLUGIN("resources/abi-plugin");

        public final String value;

        ProjectName(String name) {
            this.value = name;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 获取多语言化字符串
     * @param key 多语言化的key
     * @param defaultInfo 默认值，即多语言化失败时直接返回结果
     * @param projectName 项目名称，用于获取不同项目的国际化资源
     * @return 多语言化后的字符串，无上下文时返回默认值
     */
    public static String getMLS(String key, String defaultInfo, ProjectName projectName) {
        UserContext userContext = UserContext.getCurrent();
        // 如果定时任务或其他非请求上下文需要构造一个userContext
        if (userContext == null) {
            // The context created here stays set as current after the call returns, so later
            // lookups reuse it.
            createContext();
            userContext = UserContext.getCurrent();
        }
        // The context is checked again because createContext might not leave one in place; the
        // default text is returned in that case.
        if (userContext != null) {
            return userContext.getIi18nContext().getLanManager()
                .getLangMessage(key, projectName.getValue(), defaultInfo);
        }
        return defaultInfo;
    }


    private static void createContext() {
        UserContext userContext = new IntegratedUserContext();
        UserContext.setCurrent(userContext);
    }
}
