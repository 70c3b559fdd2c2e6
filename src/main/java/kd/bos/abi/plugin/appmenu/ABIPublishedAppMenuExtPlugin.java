/*
 * For a set of app numbers, this service returns extra menu entries for published ABI records that
 * the current user may see, grouped by app number. A record is visible when it grants the user
 * directly, grants one of the user's roles, was created by the user, or lives in a collaboration
 * space where the user or one of their roles is a member. queryAuthorizedSpaceIds runs first, and
 * its result decides whether queryPublishedAppMenus adds a third UNION branch. Each row then
 * becomes an AppMenuInfo that opens the abi_pub_app_menu form and carries the record id, name and
 * type as JSON params.
 */
package kd.bos.abi.plugin.appmenu;

import com.alibaba.fastjson.JSONObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.abi.plugin.util.StringUtils;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.service.IPublishedMenuExtService;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.data.abi.APPMetaData;

public class ABIPublishedAppMenuExtPlugin implements IPublishedMenuExtService {

    /**
     * Every generated menu uses this value as both its form id and its entity number.
     */
    private static final String ABI_PUB_APP_MENU = "abi_pub_app_menu";
    /**
     * This value is concatenated into the SQL as the quoted literal '1' and compared with
     * record.ftargettype.
     */
    private static final int TYPE_APP_MENU = 1;

    private static final Log logger = LogFactory.getLog(ABIPublishedAppMenuExtPlugin.class);

    @Override
    public Map<String, List<AppMenuInfo>> getPublishedMenus(Set<String> appNums) {
        Map<String, List<AppMenuInfo>> result = new HashMap<>();
        // A null or empty app set returns an empty map without touching the database.
        if (CollectionUtils.isEmpty(appNums)) {
            return result;
        }
        // 获取用户和角色
        RequestContext requestContext = RequestContext.get();
        String userId = Long.toString(requestContext.getCurrUserId());
        Set<String> userRoleIds = PermissionServiceHelper.getRolesByUser(Long.valueOf(userId));

        // Any failure is logged, and the caller still gets a map, which stays empty when the query
        // itself fails.
        try {
            List<AppMenuInfo> menuList = queryPublishedAppMenus(new ArrayList<>(appNums), userId, userRoleIds);
            if (!CollectionUtils.isEmpty(menuList)) {
                for (AppMenuInfo appMenuInfo : menuList) {
                    String appNumber = appMenuInfo.getAppId();
                    // getAppId holds the app number here, because the row handler fills it from
                    // fappnumber, so entries are keyed by app number.
                    result.computeIfAbsent(appNumber, k -> new ArrayList<>()).add(appMenuInfo);
                }
            }
        } catch (Exception e) {
            logger.error("getPublishedMenus error.", e);
        }

        return result;
    }

    /**
     * The SQL is assembled from up to three UNION branches: permission grants, records the user
     * created, and records in authorized spaces. Its placeholders are then filled by one flat
     * value list whose order must follow the branches exactly.
     */
    private List<AppMenuInfo> queryPublishedAppMenus(ArrayList<String> appNums, String userId, Set<String> roleIds) {
        // 获取用户有权限的空间
        Set<String> authorizedSpaceIds = queryAuthorizedSpaceIds(userId, roleIds);

        // With no roles the role clause becomes IN (null), which matches no rows, so only the
        // direct user grant applies and no role values are bound.
        String roleInQuestion = "null";
        if (roleIds != null && !roleIds.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("?");
            for (int i = 1; i < roleIds.size(); i++) {
                sb.append(",?");
            }
            roleInQuestion = sb.toString();
        }
        // The same app-number placeholder string is reused in every branch, so the app numbers
        // must be bound once per branch.
        String appNumParams = buildInPlaceholders(appNums);
        StringBuilder sqlBuilder = new StringBuilder();
        // The outer DISTINCT and the UNIONs collapse a record that several branches reach into a
        // single row.
        sqlBuilder.append("SELECT DISTINCT fid, fname, frecordid, ftype, ")
            .append(" fappnumber, fappid, fappmenuid, fappmenuid2")
            .append(" FROM (")
            // 查询1：有权限的发布记录
            .append(" SELECT am.fid, record.fname, record.ftype, am.frecordid, ")
            .append(" am.fappnumber, am.fappid, am.fappmenuid, am.fappmenuid2")
            .append(" FROM t_abi_publish_perm perm")
            .append(" INNER JOIN t_abi_publish_record record ON perm.frecordid = record.fid")
            .append(" LEFT JOIN t_abi_publish_app_menu am ON am.frecordid = record.fid")
            .append(" WHERE record.ftargettype = '").append(TYPE_APP_MENU).append("'")
            .append(" AND ((perm.fviewerid = ? AND perm.ftype = '0')");
        sqlBuilder.append(" OR (perm.fviewerid IN (").append(roleInQuestion).append(") AND perm.ftype = '1')");
        sqlBuilder.append(")").append(" AND am.fappnumber IN (").append(appNumParams).append(")")
        // UNION 去重查询2：用户创建的发布记录
        .append(" UNION")
            .append(" SELECT am.fid, record.fname, record.ftype, am.frecordid, ")
            .append(" am.fappnumber, am.fappid, am.fappmenuid, am.fappmenuid2")
            .append(" FROM t_abi_publish_record record")
            .append(" LEFT JOIN t_abi_publish_app_menu am ON am.frecordid = record.fid")
            .append(" WHERE record.fcreatorid = ?")
            .append(" AND record.ftargettype = '").append(TYPE_APP_MENU).append("'")
            .append(" AND am.fappnumber IN (").append(appNumParams).append(")");

        // 查询3：用户有权限的空间下的发布记录
        if (authorizedSpaceIds != null && !authorizedSpaceIds.isEmpty()) {
            String spaceInParams = buildInPlaceholders(authorizedSpaceIds);
            sqlBuilder.append(" UNION")
                .append(" SELECT am.fid, record.fname, record.ftype, am.frecordid, ")
                .append(" am.fappnumber, am.fappid, am.fappmenuid, am.fappmenuid2")
                .append(" FROM t_abi_publish_record record")
                .append(" LEFT JOIN t_abi_publish_app_menu am ON am.frecordid = record.fid")
                .append(" WHERE record.fspaceid IN (").append(spaceInParams).append(")")
                .append(" AND record.ftargettype = '").append(TYPE_APP_MENU).append("'")
                .append(" AND am.fappnumber IN (").append(appNumParams).append(")");
        }
        // The outer filter keeps only rows that have a menu row. Sorting by name fixes the order
        // in which seq numbers are handed out below.
        sqlBuilder.append(" ) t")
            .append(" WHERE t.fid IS NOT NULL").append(" ORDER BY t.fname ASC");

        // Values are bound in this order: user id, roles, apps, user id, apps, then spaces and
        // apps when spaces exist. For example, 2 roles, 3 apps and 1 space give 1+2+3+1+3+1+3 = 14
        // values.
        ArrayList<Object> queryValue = new ArrayList<>();
        queryValue.add(userId);
        // No role values are added when there are no roles, matching the placeholder-free "null"
        // in the role clause.
        if (roleIds != null && !CollectionUtils.isEmpty(roleIds)) {
            queryValue.addAll(roleIds);
        }
        queryValue.addAll(appNums);
        queryValue.add(userId);
        queryValue.addAll(appNums);
        if (authorizedSpaceIds != null && !authorizedSpaceIds.isEmpty()) {
            queryValue.addAll(authorizedSpaceIds);
            queryValue.addAll(appNums);
        }
        List<AppMenuInfo> resultList = DB.query(APPMetaData.ABI_DB_ROUTE, sqlBuilder.toString(),
            queryValue.toArray(), new ResultSetHandler<List<AppMenuInfo>>() {
                @Override
                public List<AppMenuInfo> handle(ResultSet rs) throws SQLException {
                    List<AppMenuInfo> list = new ArrayList<>(10);
                    // Seq starts at 50 and rises by one per row in name order, so three rows get
                    // 50, 51 and 52. The values are cast to short.
                    int i = 50;
                    while (rs.next()) {
                        AppMenuInfo appMenuInfo = new AppMenuInfo();
                        String appNumber = rs.getString("fappnumber");
                        String appId = rs.getString("fappid");
                        String appMenuId = rs.getString("fappmenuid");
                        String appMenuId2 = rs.getString("fappmenuid2");
                        appMenuInfo.setAppId(appNumber);
                        // The parent is the deepest level that is filled in: fappid when there is
                        // no first menu id, fappmenuid when there is no second one, and
                        // fappmenuid2 otherwise.
                        if (StringUtils.isEmpty(appMenuId)) {
                            appMenuInfo.setParentId(appId);
                        } else if (StringUtils.isEmpty(appMenuId2)) {
                            appMenuInfo.setParentId(appMenuId);
                        } else {
                            appMenuInfo.setParentId(appMenuId2);
                        }
                        appMenuInfo.setId(rs.getString("fid"));
                        appMenuInfo.setSeq((short)i++);
                        appMenuInfo.setParams(null);
                        appMenuInfo.setOpenType("MainNewTabPage");
                        appMenuInfo.setPermission(null);
                        // The record name is stored only under the zh_CN key, and the same
                        // LocaleString serves as name, description and form name.
                        Map<String, String> name = new HashMap<>();
                        name.put("zh_CN", rs.getString("fname"));
                        appMenuInfo.setName(LocaleString.fromMap(name));
                        appMenuInfo.setDescription(LocaleString.fromMap(name));
                        appMenuInfo.setFormName(LocaleString.fromMap(name));
                        String recordType = rs.getString("ftype");
                        // These three keys are what ABIPubAppMenuPlugin reads to choose the chart
                        // or dashboard entrance and to set the caption.
                        Map<String, String> params = new HashMap<>();
                        params.put("publishRecordId", rs.getString("frecordid"));
                        params.put("caption", rs.getString("fname"));
                        params.put("recordType", recordType);
                        appMenuInfo.setParams(JSONObject.toJSONString(params));
                        appMenuInfo.setFormId(ABI_PUB_APP_MENU);
                        appMenuInfo.setEntityNumber(ABI_PUB_APP_MENU);
                        appMenuInfo.setShortcutIcon("/icons/pc/application/qdy_qdyy_48_48.png");
                        // Type "1" gets one navigation vector and icon pair. Every other type,
                        // including "0" and null, gets the other pair, which replaces the default
                        // icon set just above.
                        if ("1".equals(recordType)) {
                            appMenuInfo.setNaviVector("kdfont kdfont-yibiaoban");
                            appMenuInfo.setShortcutIcon("/icons/pc/application/qdy_qdyy_48_48.png");
                        } else {
                            appMenuInfo.setNaviVector("kdfont kdfont-shujufenxi");
                            appMenuInfo.setShortcutIcon("/icons/pc/application/qingfenxi_48_48.png");
                        }
                        list.add(appMenuInfo);
                    }
                    return list;
                }
            });
        return resultList;
    }

    /**
     * This builds one placeholder per element; a size of 3 gives "?,?,?". A null or empty
     * collection yields "null", so the surrounding IN (null) matches nothing.
     */
    private static String buildInPlaceholders(Collection<?> collection) {
        if (collection == null || collection.isEmpty()) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("?");
        for (int i = 1; i < collection.size(); i++) {
            sb.append(",?");
        }
        return sb.toString();
    }

    // 查询当前用户有权限的所有空间id
    private Set<String> queryAuthorizedSpaceIds(String userId, Set<String> roleIds) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT DISTINCT FSPACEID FROM t_abi_collaboration_member")
            .append(" WHERE (FMEMBERTYPE = '0' AND FMEMBERID = ?)");

        List<Object> params = new ArrayList<>();
        params.add(userId);

        if (roleIds != null && !roleIds.isEmpty()) {
            sql.append(" OR (FMEMBERTYPE = '1' AND FMEMBERID IN (")
                .append(buildInPlaceholders(roleIds)).append("))");
            params.addAll(roleIds);
        }
        try {
            return DB.query(APPMetaData.ABI_DB_ROUTE, sql.toString(), params.toArray(),
                new ResultSetHandler<Set<String>>() {
                    @Override
                    public Set<String> handle(ResultSet rs) throws SQLException {
                        Set<String> spaceIds = new HashSet<>();
                        while (rs.next()) {
                            // 获取字段值并处理 NULL/空字符串
                            String spaceId = rs.getString("FSPACEID");
                            // Null or empty space ids are skipped, so every id that is returned
                            // becomes a real placeholder value.
                            if (spaceId != null && !spaceId.isEmpty()) {
                                spaceIds.add(spaceId);
                            }
                        }
                        return spaceIds;
                    }
                });
        } catch (Exception e) {
            logger.error("queryAuthorizedSpaceIds error.", e);
        }
        // This is reached only after a failure. It returns an empty set, so the caller leaves out
        // the space branch.
        return Collections.emptySet();
    }

}
