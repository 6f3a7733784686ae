-- Schema of the bboss pool "net3g152" (H2 in Oracle mode, stand-in for the production Oracle schema).
-- Run by H2 each time a connection to ./data/net3g152 opens (INIT=RUNSCRIPT in poolman.xml), so every
-- statement must be safe to run again: CREATE ... IF NOT EXISTS, and seed rows inserted only while
-- missing. The tables that the classes use follow, grouped by the jobs that use them.

CREATE SEQUENCE IF NOT EXISTS common_seq START WITH 1 INCREMENT BY 1;

-- ===== 002_process: the report and mail jobs =====

-- Mails to partners waiting to be sent (CdnPartnerDao, CdnEmailSendJob): status '0' waiting, '1'
-- taken, '2' sent (resultcode '0') or failed (resultcode '1', resultinfo the reason).
CREATE TABLE IF NOT EXISTS TD_CDN_SEND_EMAIL (
  id         VARCHAR2(32) NOT NULL PRIMARY KEY,
  subject    VARCHAR2(200),
  content    VARCHAR2(4000),
  recipient  VARCHAR2(500),
  status     VARCHAR2(2) DEFAULT '0',
  resultcode VARCHAR2(2),
  resultinfo VARCHAR2(1000),
  updatetime DATE
);
-- ===== 002_process: the FTP upload jobs =====

-- Order relations (status '0' in force), services and renewals, named with the schema, that the
-- music upload (FtbUploadMusicDao) and Query5GJob read. The stand-in table has one partition
-- (DBA_TAB_PARTITIONS names it; the pool's driver takes PARTITION(name) out of the SQL).
CREATE SCHEMA IF NOT EXISTS NET3G;
CREATE TABLE IF NOT EXISTS NET3G.TD_ORDER_RELATIONS (
  id VARCHAR2(32), userid VARCHAR2(32), spid VARCHAR2(32), cpid VARCHAR2(32), status VARCHAR2(2),
  ordertime DATE,
  effecttime DATE, endtime DATE, canceltime DATE, province VARCHAR2(32), area VARCHAR2(32),
  orderchannel VARCHAR2(64), orderchannel2 VARCHAR2(64), cancelchannel VARCHAR2(64), cancelchannel2 VARCHAR2(64),
  orderstaffid VARCHAR2(32), orderdepartid VARCHAR2(32), cancelstaffid VARCHAR2(32), canceldepartid VARCHAR2(32),
  synccount NUMBER(4), syncsucceed VARCHAR2(2), lastsynctime DATE, issms VARCHAR2(2), smstime DATE,
  fromurl VARCHAR2(500), type NUMBER(2), orderstatus NUMBER(2), ordertype VARCHAR2(8), apptype VARCHAR2(8),
  isexperience NUMBER(2), ordervaccode VARCHAR2(16), videoid VARCHAR2(64), videoname VARCHAR2(200),
  videourl VARCHAR2(500), videotag VARCHAR2(64), videosize VARCHAR2(32), cachesucceed NUMBER(2),
  cdnsucceed VARCHAR2(2), showstatus VARCHAR2(8), batchid VARCHAR2(32)
);
CREATE TABLE IF NOT EXISTS NET3G.TB_SP_INFO (
  spid VARCHAR2(32), cpid VARCHAR2(32), vacproductid VARCHAR2(32), price NUMBER(10,2),
  spname VARCHAR2(200), type VARCHAR2(4), isdefault NUMBER(2)
);
CREATE TABLE IF NOT EXISTS NET3G.TL_CONTINUEORDER_LOG (userid VARCHAR2(32), spid VARCHAR2(32), inserttime DATE);
CREATE TABLE IF NOT EXISTS DBA_TAB_PARTITIONS (
  table_owner VARCHAR2(32), table_name VARCHAR2(64), partition_name VARCHAR2(64), partition_position NUMBER(6),
  high_value VARCHAR2(4000)
);
INSERT INTO DBA_TAB_PARTITIONS (table_owner, table_name, partition_name, partition_position)
  SELECT 'NET3G', 'TD_ORDER_RELATIONS', 'P_ALL', 1
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM DBA_TAB_PARTITIONS WHERE table_name = 'TD_ORDER_RELATIONS');
-- Flows of the users (FtpUploadActiveJob through FtbUploadMusicDao.findActiveList), partitioned by day
-- in production: the partition of yesterday's flows is the one whose upper bound (HIGH_VALUE, read
-- through LONG_HELP.SUBSTR_OF) is today. The stand-in's one partition gets a row for today's bound
-- whenever a connection opens on a day that has none. vb_flowcp_config: the flow cpids of an order's cpid.
CREATE TABLE IF NOT EXISTS NET3G.TD_FLOW_CONSUME (
  id VARCHAR2(32), userid VARCHAR2(32), cpid VARCHAR2(32), starttime DATE, flow NUMBER(12), inserttime DATE DEFAULT SYSDATE
);
CREATE TABLE IF NOT EXISTS vb_flowcp_config (cpid VARCHAR2(32), flowcp VARCHAR2(32));
INSERT INTO DBA_TAB_PARTITIONS (table_owner, table_name, partition_name, partition_position, high_value)
  SELECT 'NET3G', 'TD_FLOW_CONSUME', 'P_ALL', 1,
         'TO_DATE('' ' || TO_CHAR(SYSDATE, 'YYYY-MM-DD') || ' 00:00:00'', ''SYYYY-MM-DD HH24:MI:SS'', ''NLS_CALENDAR=GREGORIAN'')'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM DBA_TAB_PARTITIONS WHERE table_name = 'TD_FLOW_CONSUME'
    AND high_value LIKE '%' || TO_CHAR(SYSDATE, 'YYYY-MM-DD') || '%');
-- Oracle's LONG_HELP.SUBSTR_OF (a LONG column read as text): runs the query with its :NAME binds
-- given as name/value pairs and gives the part of its first value from start, length characters.
CREATE SCHEMA IF NOT EXISTS LONG_HELP;
CREATE ALIAS IF NOT EXISTS LONG_HELP.SUBSTR_OF AS $$
String substrOf(java.sql.Connection conn, String sql, int start, int length, String name1, String value1,
        String name2, String value2, String name3, String value3) throws java.sql.SQLException {
    java.util.Map<String, String> binds = new java.util.HashMap<String, String>();
    binds.put(name1, value1);
    binds.put(name2, value2);
    binds.put(name3, value3);
    java.util.regex.Matcher bind = java.util.regex.Pattern.compile(":(\\w+)").matcher(sql);
    try (java.sql.PreparedStatement ps = conn.prepareStatement(sql.replaceAll(":\\w+", "?"))) {
        for (int i = 1; bind.find(); i++) {
            ps.setString(i, binds.get(bind.group(1)));
        }
        try (java.sql.ResultSet rs = ps.executeQuery()) {
            String text = rs.next() ? rs.getString(1) : null;
            if (text == null) {
                return null;
            }
            int from = Math.min(start - 1, text.length());
            return text.substring(from, Math.min(from + length, text.length()));
        }
    }
}
$$;
-- Users whose brand the 5G query gave as 5G00 (Query5GJob).
CREATE SCHEMA IF NOT EXISTS KCZX;
CREATE TABLE IF NOT EXISTS KCZX.TD_5G_TEMP (userid VARCHAR2(32));
-- ===== 002_process: the flow, active-client and VIP-log jobs =====

CREATE SEQUENCE IF NOT EXISTS SEQ_COMMON6 START WITH 1 INCREMENT BY 1;
CREATE SEQUENCE IF NOT EXISTS SEQ_PRO_COMMON START WITH 1 INCREMENT BY 1;

-- Oracle's TO_NUMBER, which H2 lacks (FlowCommSendDao's TO_NUMBER(<send total>)).
CREATE ALIAS IF NOT EXISTS TO_NUMBER AS $$
java.math.BigDecimal toNumber(String v) {
    return v == null ? null : new java.math.BigDecimal(v.trim());
}
$$;

-- Dictionary (DictionryCacheDao.getConfig, FlowCommSendDao, YoutuFlowSendDao): name -> value. VALUE
-- is a keyword of H2; this session setting lets the code's "select value from ..." read it.
SET NON_KEYWORDS VALUE;
CREATE TABLE IF NOT EXISTS TB_DICTIONRY_INFO (
  name VARCHAR2(100) NOT NULL PRIMARY KEY, value VARCHAR2(1000)
);

-- Flow packages to give with an order (td_bussiness_handle) and each month after
-- (TD_BUSSINESS_HANDLE_FLOWCONT): flowstatus the send step, portstatus the interface state.
CREATE TABLE IF NOT EXISTS TD_BUSSINESS_HANDLE (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32),
  activetype VARCHAR2(8), province VARCHAR2(32), ordertime DATE, inserttime DATE DEFAULT SYSDATE,
  activitystatus NUMBER(2) DEFAULT 0, flowstatus NUMBER(2), portstatus NUMBER(2) DEFAULT 0, flowtime DATE,
  twicestatus NUMBER(2), fhcpid VARCHAR2(32), fhspid VARCHAR2(32), orderstatus NUMBER(2), orderchannel VARCHAR2(64),
  canceltime DATE, oldcanceltime DATE, endtime DATE, effectivetime DATE, usertype VARCHAR2(4),
  vipstatus VARCHAR2(4), viptime DATE, fvsms NUMBER(2) DEFAULT 0
);
CREATE TABLE IF NOT EXISTS TD_BUSSINESS_HANDLE_FLOWCONT (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32),
  activetype VARCHAR2(8), province VARCHAR2(32), ordertime DATE, inserttime DATE DEFAULT SYSDATE,
  flowstatus NUMBER(2), portstatus NUMBER(2) DEFAULT 0, flowtime DATE, twicestatus NUMBER(2),
  fhcpid VARCHAR2(32), fhspid VARCHAR2(32)
);
-- Flow make-up sends (FlowBuSendDao): status '1' to send, '2' taken, '4' no interface settings,
-- '0' done with the interface's answer.
CREATE TABLE IF NOT EXISTS TD_FLOWBUSEND_REC (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32),
  activetype VARCHAR2(8), sendtype VARCHAR2(8), sendmonth VARCHAR2(6), province VARCHAR2(32),
  area VARCHAR2(32), status VARCHAR2(2), inserttime DATE DEFAULT SYSDATE, updatetime DATE,
  orderid VARCHAR2(64), reponsecode VARCHAR2(16), reponseinfo VARCHAR2(500), pcode VARCHAR2(64),
  hasupd VARCHAR2(2), hasvali VARCHAR2(2)
);
-- Each flow send with the order interface's answer, keyed by pcode (the transNo sent).
CREATE TABLE IF NOT EXISTS TD_FLOWSEND_REC (
  bhid VARCHAR2(40), inserttime DATE, updatetime DATE, userid VARCHAR2(32), orderid VARCHAR2(64),
  pcode VARCHAR2(64), cpid VARCHAR2(32), spid VARCHAR2(32), activetype VARCHAR2(8), sendtype VARCHAR2(8),
  sendmonth VARCHAR2(6), reponsecode VARCHAR2(16), reponseinfo VARCHAR2(500), hascallback VARCHAR2(2),
  busend NUMBER(2)
);
-- The flow order interface of each cpid and spid (orderurl ends with "?": the query is appended).
CREATE TABLE IF NOT EXISTS TB_FLOWSEND_PARAMS_CONF (
  cpid VARCHAR2(32), spid VARCHAR2(32), pkgno VARCHAR2(32), orderurl VARCHAR2(300), appkey VARCHAR2(64),
  appsecret VARCHAR2(64), backurl VARCHAR2(300), status VARCHAR2(2)
);
-- Package and brand limits of the gift (limit/brandlimit: "||"-separated), the last ECB answers
-- per user, and the VIP blacklist (FlowEcbJoinServer).
CREATE TABLE IF NOT EXISTS TB_JOINECB_CONFIG (
  cpid VARCHAR2(32), spid VARCHAR2(32), activetype VARCHAR2(8), province VARCHAR2(32), limit VARCHAR2(500),
  brandlimit VARCHAR2(500), status NUMBER(2)
);
CREATE TABLE IF NOT EXISTS TB_ECB_LOG_TEMP (
  userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32), resultcode VARCHAR2(16), resultinfo VARCHAR2(500),
  pacakge VARCHAR2(100), brand VARCHAR2(100), inserttime DATE
);
CREATE TABLE IF NOT EXISTS TB_VIPBLACKWHITE_LIST (
  usertype VARCHAR2(2), userval VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32), endtime DATE,
  status NUMBER(2), type VARCHAR2(2)
);
-- Phone prefixes (CallerAreacodeDao, FlowBuSendDao.getAreaInfo).
CREATE TABLE IF NOT EXISTS TB_CALLER_AREACODE (
  callerhead VARCHAR2(7) NOT NULL PRIMARY KEY, province VARCHAR2(32), provincecode VARCHAR2(8),
  area VARCHAR2(32), areacode VARCHAR2(8), operators VARCHAR2(16), status VARCHAR2(2)
);
-- Failed gifts to look up again (FlowGiveDao, SuppleFlowService) and the daily request files
-- SuppleFlowfile writes from them; handflag '0' new, '1' taken, '2' done.
CREATE TABLE IF NOT EXISTS TD_SUPPLEFLOW_RECORD (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, userid VARCHAR2(32), handflag VARCHAR2(2), inserttime DATE,
  updatetime DATE, reponsecode VARCHAR2(16), reponseinfo VARCHAR2(500), province VARCHAR2(32),
  provincecode VARCHAR2(8), city VARCHAR2(32), citycode VARCHAR2(8), flag3g VARCHAR2(8),
  subscrbtype VARCHAR2(2), brandname VARCHAR2(100), comboname VARCHAR2(100), arrearagefeeinfo VARCHAR2(32),
  productid VARCHAR2(32), productpackage VARCHAR2(32), postage VARCHAR2(32)
);
CREATE TABLE IF NOT EXISTS TD_TENCENT_RECORD (
  id VARCHAR2(40), userid VARCHAR2(32), cpid VARCHAR2(32), failstatus VARCHAR2(2), bssdesc VARCHAR2(1000),
  inserttime DATE, updatetime DATE, orderid VARCHAR2(64), reponsecode VARCHAR2(16), reponseinfo VARCHAR2(500),
  activetype VARCHAR2(8)
);
CREATE TABLE IF NOT EXISTS TB_FLOWPRODUCT_INFO (
  productid VARCHAR2(32), productpackage VARCHAR2(32), postage VARCHAR2(32), effective VARCHAR2(2),
  flag3g VARCHAR2(8), subscrbtype VARCHAR2(2), province VARCHAR2(32)
);
-- Lines of the VIP log files (ViplogDao: inserted by position).
CREATE TABLE IF NOT EXISTS TL_TENCENT_VIPCASH (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, unionuserid VARCHAR2(64), userid VARCHAR2(32), unionqq VARCHAR2(64),
  qq VARCHAR2(32), stamp VARCHAR2(32), sign VARCHAR2(128), reponsecode VARCHAR2(16),
  reponseinfo VARCHAR2(500), inserttime DATE, filename VARCHAR2(200), cdkey VARCHAR2(64), cdkeystatus VARCHAR2(16)
);
-- Active-client files downloaded (hasparse '0' parsed), their lines, and each day's tally per type.
CREATE TABLE IF NOT EXISTS TD_ACTIVECLIENT_FTP_REC (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, filename VARCHAR2(200), type VARCHAR2(8), inserttime DATE,
  datacount NUMBER(10) DEFAULT 0, hasparse VARCHAR2(2) DEFAULT '1'
);
CREATE TABLE IF NOT EXISTS TD_ACTIVECLIENT_REC (
  userid VARCHAR2(32), activetype VARCHAR2(2), activesrc VARCHAR2(8), activemonth VARCHAR2(6),
  activeday VARCHAR2(8), activelasttime DATE, province VARCHAR2(32), area VARCHAR2(32), spid VARCHAR2(32),
  spname VARCHAR2(100), vipname VARCHAR2(100), ftpfilename VARCHAR2(200), inserttime DATE DEFAULT SYSDATE
);
CREATE TABLE IF NOT EXISTS TD_ACTIVECLIENT_COLL_REC (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, collname VARCHAR2(32), collday VARCHAR2(8), colltype VARCHAR2(8),
  collcount NUMBER(10), collstatus VARCHAR2(2), collinfo VARCHAR2(500), dbcount NUMBER(10),
  starttime DATE, endtime DATE
);

-- The gift switches ("0" = on), the ECB limit query's address and timeout (ms), and the flow
-- order interface of youtu/1167 (the HTTP stand-in).
INSERT INTO TB_DICTIONRY_INFO (name, value) SELECT 'flowBusiSend', '0' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'flowBusiSend');
INSERT INTO TB_DICTIONRY_INFO (name, value) SELECT 'flowContSend', '0' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'flowContSend');
INSERT INTO TB_DICTIONRY_INFO (name, value) SELECT 'flowBuSend', '0' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'flowBuSend');
INSERT INTO TB_DICTIONRY_INFO (name, value) SELECT 'ecbUrl', 'http://127.0.0.1:18080/ecbjoin/query' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'ecbUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value) SELECT 'ecbTimeout', '10000' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'ecbTimeout');
INSERT INTO TB_FLOWSEND_PARAMS_CONF (cpid, spid, pkgno, orderurl, appkey, appsecret, backurl, status)
  SELECT 'youtu', '1167', 'PKG1167', 'http://127.0.0.1:18080/flow/orderPkg?', 'youtukey', 'youtusecret',
         'http://127.0.0.1:18080/flow/back', '0'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_FLOWSEND_PARAMS_CONF WHERE cpid = 'youtu' AND spid = '1167');
-- ===== 002_process: the user-list, failed-gift SMS, continuation and pseudocode jobs =====

-- Users of the month's data package (MONTHFLAG yyyymm) and those already given the spring-festival
-- VIP (VipContinueSendDao); the VIP continuations given (TD_VIP_CONTINUESEND, PSEUDOCODE the
-- encrypted number), and the pseudocodes to decrypt (TD_QQRES1018, PseudocInsert).
CREATE SCHEMA IF NOT EXISTS WOSDK;
CREATE TABLE IF NOT EXISTS WOSDK.TL_DATA_COMPLE (userid VARCHAR2(32), monthflag VARCHAR2(6));
CREATE TABLE IF NOT EXISTS WOSDK.TL_DATA_COMPLE_CHUNJIE_TD (userid VARCHAR2(32), monthflag VARCHAR2(6));
CREATE TABLE IF NOT EXISTS TD_VIP_CONTINUESEND (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, userid VARCHAR2(32), province VARCHAR2(32), ordertime DATE,
  canceltime DATE, orderstatus VARCHAR2(4), orderchannel VARCHAR2(64), vipstatus VARCHAR2(4), viptime DATE,
  endtime DATE, oldcanceltime DATE, usertype VARCHAR2(4), effectivetime DATE, inserttime DATE,
  pseudocode VARCHAR2(200), bak VARCHAR2(200), activetype VARCHAR2(8)
);
CREATE TABLE IF NOT EXISTS TD_VIP_NEXTMONTH (pseudocode VARCHAR2(200), userid VARCHAR2(32), inserttime DATE);
CREATE TABLE IF NOT EXISTS TD_QQRES1018 (pseudocode VARCHAR2(200), userid VARCHAR2(32));

-- ===== 002_process: the video order jobs =====

-- The video order DAOs (dao.videoprocess) name the order relations and services without the
-- schema: one table each, through synonyms.
CREATE SYNONYM IF NOT EXISTS TD_ORDER_RELATIONS FOR NET3G.TD_ORDER_RELATIONS;
CREATE SYNONYM IF NOT EXISTS TB_SP_INFO FOR NET3G.TB_SP_INFO;
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'mqReciveUrl', 'http://127.0.0.1:18080/mq/recive' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'mqReciveUrl');

-- CAP order notices (CapOrderJob) and the lines of the CAP day and month files (CapSftpFileJob,
-- CapOrderFTPJob, CapOrderMonthFTPJob): status 1 to do, 2 taken, 0 done with result/errorinfo.
CREATE TABLE IF NOT EXISTS TD_CAP_REVSYNC_ORDER (
  id VARCHAR2(40), inserttime DATE DEFAULT SYSDATE, sequence_id VARCHAR2(64), order_id VARCHAR2(64),
  update_type VARCHAR2(4), mdn VARCHAR2(32), accept_time DATE, in_mode_code VARCHAR2(32),
  sourcedevice_id VARCHAR2(32), sp_product_id VARCHAR2(32), sp_id VARCHAR2(32), start_date DATE, end_date DATE,
  status VARCHAR2(2), synctime DATE, result VARCHAR2(100), errorinfo VARCHAR2(1000), staff_id VARCHAR2(32),
  depart_id VARCHAR2(32)
);
CREATE TABLE IF NOT EXISTS TD_CAP_FTPSYNC_ORDER (
  id VARCHAR2(40), inserttime DATE, filename VARCHAR2(200), filetype VARCHAR2(8), trade_id VARCHAR2(64),
  update_type VARCHAR2(4), serial_number VARCHAR2(32), product_id VARCHAR2(32), sp_product_id VARCHAR2(32),
  accept_date DATE, start_date DATE, end_date DATE, modify_tag VARCHAR2(16), sp_id VARCHAR2(32),
  in_mode_code VARCHAR2(32), trade_staff_id VARCHAR2(32), trade_depart_id VARCHAR2(32), status VARCHAR2(2),
  synctime DATE, result VARCHAR2(100), errorinfo VARCHAR2(1000), errorcode VARCHAR2(16), cpid VARCHAR2(32),
  spid VARCHAR2(32)
);
-- Files already taken from the SFTP servers (CapSftpFileDao), by type (cap_DAY, cap_MON, kc_day).
CREATE TABLE IF NOT EXISTS TD_VIDEO_FTP_FILERECORD (
  id VARCHAR2(40), filename VARCHAR2(200), inserttime DATE, type VARCHAR2(16)
);
-- The intensive platform's orders: waiting to be sent as a file (BoyuanSftpUpJob), the lines of its
-- files (KcSftpDowmloadFileJob; result 1 to do, KcOrderFtpJob sets 2 taken, 0 done or an error code)
-- and those done (TD_KC_ORDER_WAIT, resultcode '0', the duplicate check); product ids of the
-- platform and services kept out of the file.
CREATE TABLE IF NOT EXISTS TD_BOYUAN_SYNCORDER_WAIT (
  id VARCHAR2(40), status VARCHAR2(2), userid VARCHAR2(32), spid VARCHAR2(32), ordertime DATE, canceltime DATE,
  endtime DATE, channel VARCHAR2(64), inserttime DATE DEFAULT SYSDATE
);
CREATE TABLE IF NOT EXISTS TD_KC_FTPSYNC_ORDER (
  id VARCHAR2(40), filename VARCHAR2(200), serialid VARCHAR2(64), type VARCHAR2(2), usermob VARCHAR2(32),
  productid VARCHAR2(64), ordertime DATE, canceltime DATE, starttime DATE, endtime DATE, channel VARCHAR2(64),
  staffid VARCHAR2(32), result VARCHAR2(16) DEFAULT '1', errorinfo VARCHAR2(1000), synctime DATE,
  inserttime DATE DEFAULT SYSDATE
);
CREATE TABLE IF NOT EXISTS TD_KC_ORDER_WAIT (
  usermob VARCHAR2(32), serialid VARCHAR2(64), productid VARCHAR2(64), resultcode VARCHAR2(16),
  inserttime DATE DEFAULT SYSDATE
);
CREATE TABLE IF NOT EXISTS TB_INTENSIVE_PRODUCTID_CONF (productid VARCHAR2(64), spid VARCHAR2(32), cpid VARCHAR2(32));
CREATE TABLE IF NOT EXISTS TB_BACKBUSI_CONF (spid VARCHAR2(32));
-- Rules of the order checks: operation limits, provinces of VAC products, black list, closed
-- periods, channels of CAP staff, products that order from next month, the provinces' order log.
CREATE TABLE IF NOT EXISTS TB_SP_OPERLIMIT_CONF (
  cpid VARCHAR2(32), spid VARCHAR2(32), opertype VARCHAR2(2), channel VARCHAR2(64), datasrc VARCHAR2(32),
  ip VARCHAR2(64), status VARCHAR2(2)
);
CREATE TABLE IF NOT EXISTS TD_VACSYNC_PROVINCE (province VARCHAR2(32), vacproductid VARCHAR2(32), canorder NUMBER(2), status NUMBER(2));
CREATE TABLE IF NOT EXISTS TB_BLACKWHITE_LIST (userid VARCHAR2(32), cpid VARCHAR2(32), type NUMBER(2));
CREATE TABLE IF NOT EXISTS TD_VACCANORDER_INFO (
  vacproductid VARCHAR2(32), type VARCHAR2(4), status NUMBER(2), begintime DATE, endtime DATE
);
CREATE TABLE IF NOT EXISTS TB_JOB_CHANNEL_CODE (
  jobcode VARCHAR2(32), channelcode VARCHAR2(32), channelid VARCHAR2(64), status VARCHAR2(2)
);
CREATE TABLE IF NOT EXISTS TB_SP_AOP_CONFIG (sp_id VARCHAR2(32), product_id VARCHAR2(64), enable_tag VARCHAR2(2));
CREATE TABLE IF NOT EXISTS TD_NMA_ORDER_RELATIONS (
  id VARCHAR2(40), cpid VARCHAR2(32), spid VARCHAR2(32), userid VARCHAR2(32), ordertime DATE, canceltime DATE,
  endtime DATE, effecttime DATE, synctime DATE, status VARCHAR2(2), syncstatus VARCHAR2(2), province VARCHAR2(32),
  area VARCHAR2(32), orderchannel VARCHAR2(64), orderchannel2 VARCHAR2(64), cancelchannel VARCHAR2(64),
  cancelchannel2 VARCHAR2(64), orderstaffid VARCHAR2(32), orderdepartid VARCHAR2(32), cancelstaffid VARCHAR2(32),
  canceldepartid VARCHAR2(32), orderstatus NUMBER(2)
);
CREATE TABLE IF NOT EXISTS TL_NMA_ORDER_LOG (
  id VARCHAR2(40), userid VARCHAR2(32), province VARCHAR2(32), area VARCHAR2(32), apptype VARCHAR2(8),
  channel VARCHAR2(64), cpid VARCHAR2(32), spid VARCHAR2(32), errorcode VARCHAR2(16), errorinfo VARCHAR2(1000),
  status NUMBER(2), orderstatus NUMBER(2), ordertype VARCHAR2(8), inserttime DATE
);
CREATE TABLE IF NOT EXISTS TL_ORDER_LOG (
  id VARCHAR2(40), userid VARCHAR2(32), province VARCHAR2(32), area VARCHAR2(32), apptype VARCHAR2(8),
  useragent VARCHAR2(500), origin VARCHAR2(100), channel VARCHAR2(64), cpid VARCHAR2(32), spid VARCHAR2(32),
  errorcode VARCHAR2(16), errorinfo VARCHAR2(1000), status VARCHAR2(2), orderstatus NUMBER(2),
  ordertype VARCHAR2(8), inserttime DATE, isexperience NUMBER(2), staff_id VARCHAR2(32), depart_id VARCHAR2(32)
);
-- Penalty orders (wyj), coupon activities and the services whose orders are told by SMS.
CREATE TABLE IF NOT EXISTS TD_WYJ_ORDER_REC (
  id VARCHAR2(40), userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32), province VARCHAR2(32),
  area VARCHAR2(32), resultcode VARCHAR2(16), resultinfo VARCHAR2(500), channel VARCHAR2(64), ordertime DATE,
  status VARCHAR2(4)
);
CREATE TABLE IF NOT EXISTS TB_ACPRODUCT_CONFIG (
  id VARCHAR2(40), cpid VARCHAR2(32), spid VARCHAR2(32), starttime DATE, endtime DATE, activitycode VARCHAR2(32),
  coupontype VARCHAR2(8), isunique VARCHAR2(2), remark VARCHAR2(500), channel VARCHAR2(64), extend1 VARCHAR2(64),
  status VARCHAR2(2)
);
CREATE TABLE IF NOT EXISTS TB_SENDSMS_PRODUCT (spid VARCHAR2(32), status VARCHAR2(2));
