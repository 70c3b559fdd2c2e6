-- Example data for the published app menus (J22), run after src/main/resources/abi_publish_schema.sql.
-- User 7 with role r1 (stubs/host-example.json): records 101-104 are shown under app number sales, 105 (app abi_other) and 106 (granted to nobody) are not.
INSERT INTO t_abi_publish_record (fid, fname, ftype, ftargettype, fcreatorid, fspaceid) VALUES
    ('101', 'Sales dashboard', '1', '1', '2', NULL),
    ('102', 'Cost chart', '0', '1', '2', NULL),
    ('103', 'My revenue chart', '0', '1', '7', NULL),
    ('104', 'Team dashboard', '1', '1', '2', '201'),
    ('105', 'Other app chart', '0', '1', '2', NULL),
    ('106', 'Hidden chart', '0', '1', '2', NULL);
-- 101 is granted to user 7 directly, 102 to role r1, 105 to user 7 in another app.
INSERT INTO t_abi_publish_perm (frecordid, fviewerid, ftype) VALUES
    ('101', '7', '0'),
    ('102', 'r1', '1'),
    ('105', '7', '0');
-- Role r1 is a member of collaboration space 201, which holds record 104.
INSERT INTO t_abi_collaboration_member (fspaceid, fmembertype, fmemberid) VALUES
    ('201', '1', 'r1');
INSERT INTO t_abi_publish_app_menu (fid, frecordid, fappnumber, fappid, fappmenuid, fappmenuid2) VALUES
    ('301', '101', 'sales', 'app01', NULL, NULL),
    ('302', '102', 'sales', 'app01', 'menu11', NULL),
    ('303', '103', 'sales', 'app01', 'menu11', 'menu12'),
    ('304', '104', 'sales', 'app01', NULL, NULL),
    ('305', '105', 'abi_other', 'app02', NULL, NULL),
    ('306', '106', 'sales', 'app01', NULL, NULL);
