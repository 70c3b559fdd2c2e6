/*
 * Seeds an in-memory H2 database with publish records, viewer grants, space members and app menu
 * links. It then asks the published-menu plugin for a user's menus and compares each returned
 * menu, flattened to one string. loadData runs before any test because the plugin reads this
 * database through the db.url property. Each query first sets the current user and their roles
 * through menus. Menus come back grouped by app number and sorted by name.
 */
package kd.bos.abi.plugin.appmenu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.AppMenuInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;

class ABIPublishedAppMenuExtPluginTest {

    /**
     * Record type 1 rows render with this dashboard icon set and type 0 rows render with CHART.
     * Both constants end with the form id abi_pub_app_menu and include the spaces that rows places
     * between neighbouring fields.
     */
    private static final String DASHBOARD = " kdfont kdfont-yibiaoban /icons/pc/application/qdy_qdyy_48_48.png abi_pub_app_menu ";
    private static final String CHART = " kdfont kdfont-shujufenxi /icons/pc/application/qingfenxi_48_48.png abi_pub_app_menu ";

    @BeforeAll
    static void loadData() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
        // the plugin's later connections see the seeded rows.
        System.setProperty("db.url", "jdbc:h2:mem:menus_test;DB_CLOSE_DELAY=-1");
        try (Connection connection = DB.getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("RUNSCRIPT FROM 'classpath:/abi_publish_schema.sql'");
            // p1 granted to user 1001, p2 to its role r2, p3 created by it, p4 in space s1 where its role
            // r1 is a member, p5 granted to it in another app, p6 granted to nobody (space s2 of role r9),
            // p7 granted to user 1002, p8 created by user 1002.
            statement.execute("INSERT INTO t_abi_publish_record (fid, fname, ftype, ftargettype, fcreatorid, fspaceid) VALUES"
                + " ('p1', 'Delta', '0', '1', '9', NULL), ('p2', 'Bravo', '1', '1', '9', NULL),"
                + " ('p3', 'Charlie', '0', '1', '1001', NULL), ('p4', 'Alpha', '1', '1', '9', 's1'),"
                + " ('p5', 'Echo', '0', '1', '9', NULL), ('p6', 'Foxtrot', '0', '1', '9', 's2'),"
                + " ('p7', 'Golf', '1', '1', '9', NULL), ('p8', 'Hotel', '0', '1', '1002', NULL)");
            statement.execute("INSERT INTO t_abi_publish_perm (frecordid, fviewerid, ftype) VALUES"
                + " ('p1', '1001', '0'), ('p2', 'r2', '1'), ('p5', '1001', '0'), ('p7', '1002', '0')");
            statement.execute("INSERT INTO t_abi_collaboration_member (fspaceid, fmembertype, fmemberid) VALUES"
                + " ('s1', '1', 'r1'), ('s2', '1', 'r9')");
            statement.execute("INSERT INTO t_abi_publish_app_menu (fid, frecordid, fappnumber, fappid, fappmenuid, fappmenuid2) VALUES"
                + " ('am1', 'p1', 'app1', 'a1', NULL, NULL), ('am2', 'p2', 'app1', 'a1', 'm1', NULL),"
                + " ('am3', 'p3', 'app1', 'a1', 'm1', 'm2'), ('am4', 'p4', 'app1', 'a1', 'm1', ''),"
                + " ('am5', 'p5', 'app2', 'a2', NULL, NULL), ('am6', 'p6', 'app1', 'a1', NULL, NULL),"
                + " ('am7', 'p7', 'app1', 'a1', NULL, NULL), ('am8', 'p8', 'app1', 'a1', 'm1', NULL)");
        }
    }

    @AfterAll
    static void clearUrl() {
        System.clearProperty("db.url");
    }

    @Test
    void publishedMenusOfGrantsRolesCreatorAndSpacesComeBackInNameOrder() {
        // Role r1 admits p4 through space s1, and r2 admits p2. p5 belongs to app2, and p6, p7 and
        // p8 are not visible to this user, so only app1 has menus and app3 gets no key. Sequences
        // start at 50 in name order. The parent is fappmenuid2 when it is not empty, else
        // fappmenuid, else the app id: am3 gets m2, am4 (with an empty second id) gets m1, and am1
        // gets a1.
        Map<String, List<AppMenuInfo>> menus = menus(1001L, List.of("r1", "r2"), Set.of("app1", "app3"));

        assertEquals(Set.of("app1"), menus.keySet());
        assertEquals(List.of(
            "am4 50 m1" + DASHBOARD + "{caption=Alpha, publishRecordId=p4, recordType=1} Alpha",
            "am2 51 m1" + DASHBOARD + "{caption=Bravo, publishRecordId=p2, recordType=1} Bravo",
            "am3 52 m2" + CHART + "{caption=Charlie, publishRecordId=p3, recordType=0} Charlie",
            "am1 53 a1" + CHART + "{caption=Delta, publishRecordId=p1, recordType=0} Delta"),
            rows(menus.get("app1")));
    }

    @Test
    void userWithoutRolesOrSpacesGetsOwnGrantsAndCreations() {
        // With no roles, only the direct grant p7 and the creation p8 remain, again numbered 50
        // and 51 by name.
        Map<String, List<AppMenuInfo>> menus = menus(1002L, List.of(), Set.of("app1"));

        assertEquals(List.of(
            "am7 50 a1" + DASHBOARD + "{caption=Golf, publishRecordId=p7, recordType=1} Golf",
            "am8 51 m1" + CHART + "{caption=Hotel, publishRecordId=p8, recordType=0} Hotel"),
            rows(menus.get("app1")));
    }

    private static Map<String, List<AppMenuInfo>> menus(long userId, List<String> roles, Set<String> appNums) {
        // Roles are supplied through a stubbed bos_user record for the user id that is set as
        // current next.
        BusinessDataServiceHelper.put("bos_user", userId, new DynamicObject(Map.of("roles", roles)));
        RequestContext.get().setCurrUserId(userId);
        return new ABIPublishedAppMenuExtPlugin().getPublishedMenus(appNums);
    }

    private static List<String> rows(List<AppMenuInfo> menus) {
        List<String> rows = new ArrayList<>();
        for (AppMenuInfo menu : menus) {
            // The params JSON is copied into a TreeMap so its keys print in sorted order and the
            // comparison does not depend on serialization order.
            rows.add(menu.getId() + " " + menu.getSeq() + " " + menu.getParentId() + " " + menu.getNaviVector() + " "
                + menu.getShortcutIcon() + " " + menu.getFormId() + " "
                + new TreeMap<>(JSON.parseObject(menu.getParams())) + " " + menu.getName().get("zh_CN"));
        }
        return rows;
    }
}
