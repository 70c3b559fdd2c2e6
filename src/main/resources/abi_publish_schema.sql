-- Tables read by ABIPublishedAppMenuExtPlugin.getPublishedMenus: only the columns its two queries name.
-- Ids are character columns, because the plug-in binds user ids and role ids as strings.

-- A grant of a publish record to a viewer: ftype '0' is a user id, '1' a role id.
CREATE TABLE IF NOT EXISTS t_abi_publish_perm (
    frecordid VARCHAR(64),
    fviewerid VARCHAR(64),
    ftype VARCHAR(10)
);

-- A publish record: ftype '0' chart, '1' dashboard; ftargettype '1' an app menu.
CREATE TABLE IF NOT EXISTS t_abi_publish_record (
    fid VARCHAR(64),
    fname VARCHAR(255),
    ftype VARCHAR(10),
    ftargettype VARCHAR(10),
    fcreatorid VARCHAR(64),
    fspaceid VARCHAR(64)
);

-- Where a record is published: the app number and the app, first and second menu ids.
CREATE TABLE IF NOT EXISTS t_abi_publish_app_menu (
    fid VARCHAR(64),
    frecordid VARCHAR(64),
    fappnumber VARCHAR(100),
    fappid VARCHAR(64),
    fappmenuid VARCHAR(64),
    fappmenuid2 VARCHAR(64)
);

-- A member of a collaboration space: fmembertype '0' is a user id, '1' a role id.
CREATE TABLE IF NOT EXISTS t_abi_collaboration_member (
    fspaceid VARCHAR(64),
    fmembertype VARCHAR(10),
    fmemberid VARCHAR(64)
);
