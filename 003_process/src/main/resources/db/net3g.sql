-- Schema of the bboss pool "net3g" (H2 in Oracle mode, stand-in for the production Oracle schema).
-- Run by H2 each time a connection to ./data/net3g opens (INIT=RUNSCRIPT in poolman.xml), so every
-- statement must be safe to run again: CREATE ... IF NOT EXISTS, and seed rows inserted only while
-- missing. The tables that the classes use follow, grouped by the jobs that use them. A table's
-- columns all stand in its CREATE statement (no ALTER: concurrent connections would run it at
-- once): after the script changes, delete ./data so that the databases are created anew.

CREATE SEQUENCE IF NOT EXISTS common_seq START WITH 1 INCREMENT BY 1;

-- ===== 002_process: the log jobs =====

-- id sequence of log.dao.LogDao (inserts into a log job's table and into @LogDB beans' tables).
CREATE SEQUENCE IF NOT EXISTS SEQ_COMMON6 START WITH 1 INCREMENT BY 1;

-- Log jobs read by log.dao.LogDao.getAllLogJobs (same shape as TB_LOG_JOB in wo-video).
CREATE TABLE IF NOT EXISTS TB_LOG_JOB (
  name            VARCHAR2(100) NOT NULL PRIMARY KEY,
  cronexpression  VARCHAR2(100) NOT NULL,
  loghandler      VARCHAR2(300),
  filepath        VARCHAR2(2000),
  tablename       VARCHAR2(100),
  dbname          VARCHAR2(50),
  status          NUMBER(2) DEFAULT 0 NOT NULL
);

-- ===== 003_process: the dictionary, the trial SMS, channel push, intensive sync and wallet jobs =====

-- Oracle's TO_NUMBER, which H2 lacks. H2 gives DATE - DATE as an INTERVAL; its text
-- (INTERVAL 'd hh:mm:ss' DAY TO SECOND) becomes Oracle's number of days, e.g. in
-- ChannelOrderAsynDao's TO_NUMBER((SYSDATE - UPDTIME)*24*60) (minutes). Other text is a decimal.
CREATE ALIAS IF NOT EXISTS TO_NUMBER AS $$
java.math.BigDecimal toNumber(String v) {
    if (v == null || !v.startsWith("INTERVAL")) return v == null ? null : new java.math.BigDecimal(v.trim());
    String[] p = v.substring(v.indexOf('\'') + 1, v.lastIndexOf('\'')).split("[ :]");
    double d = Math.abs(Double.parseDouble(p[0])) + Double.parseDouble(p[1]) / 24 + Double.parseDouble(p[2]) / 1440 + Double.parseDouble(p[3]) / 86400;
    return java.math.BigDecimal.valueOf(p[0].startsWith("-") ? -d : d);
}
$$;

-- Dictionary (DictionaryDao, HuaweiWalletOrderDao.getValue): name -> value. VALUE is a keyword of
-- H2; this session setting lets the code's "select value from ..." read it as a column.
SET NON_KEYWORDS VALUE;
CREATE TABLE IF NOT EXISTS TB_DICTIONRY_INFO (
  name   VARCHAR2(100) NOT NULL PRIMARY KEY,
  value  VARCHAR2(1000)
);

-- Order relations (status '0' = in force); read by ActiveMango3JSDao and HuaweiWalletOrderDao.
CREATE TABLE IF NOT EXISTS TD_ORDER_RELATIONS (
  userid  VARCHAR2(32),
  cpid    VARCHAR2(32),
  spid    VARCHAR2(32),
  status  VARCHAR2(2),
  id             VARCHAR2(32),
  ordertime      DATE,
  endtime        DATE,
  canceltime     DATE,
  orderchannel   VARCHAR2(32),
  orderchannel2  VARCHAR2(32),
  province       VARCHAR2(32),
  area           VARCHAR2(32),
  effecttime DATE, cancelchannel VARCHAR2(64), cancelchannel2 VARCHAR2(64),
  orderstaffid VARCHAR2(32), orderdepartid VARCHAR2(32), cancelstaffid VARCHAR2(32),
  canceldepartid VARCHAR2(32), synccount NUMBER(4), syncsucceed VARCHAR2(2), lastsynctime DATE,
  issms VARCHAR2(2), smstime DATE, fromurl VARCHAR2(500), type NUMBER(2), orderstatus NUMBER(2),
  ordertype VARCHAR2(8), apptype VARCHAR2(8), isexperience NUMBER(2), ordervaccode VARCHAR2(16),
  videoid VARCHAR2(64), videoname VARCHAR2(200), videourl VARCHAR2(500), videotag VARCHAR2(64),
  videosize VARCHAR2(32), cachesucceed NUMBER(2), showstatus VARCHAR2(8), batchid VARCHAR2(32),
  channel VARCHAR2(64), cdnsucceed VARCHAR2(2), cdncount NUMBER(4), fakeid VARCHAR2(64)
);

-- Users of the 3-day trial (ActiveMango3JSJob): smsstatus '1' pending, '0' sent, '2' failed,
-- '3' not in the package, '4' error. The updates name the table with its schema net3g, the query
-- without: the synonym makes both one table.
CREATE SCHEMA IF NOT EXISTS NET3G;
CREATE TABLE IF NOT EXISTS NET3G.TD_BUSSINESS_HANDLE_MANGO3JS (
  userid      VARCHAR2(32) NOT NULL,
  inserttime  DATE DEFAULT SYSDATE,
  smsstatus   VARCHAR2(2),
  smstime     DATE
);
CREATE SYNONYM IF NOT EXISTS TD_BUSSINESS_HANDLE_MANGO3JS FOR NET3G.TD_BUSSINESS_HANDLE_MANGO3JS;

-- Order relations pushed to channels (ChannelOrderAsynJob): resultcode '2' in processing, '0' done.
CREATE TABLE IF NOT EXISTS TD_CHANNEL_SYNC_REC (
  id          VARCHAR2(32) NOT NULL PRIMARY KEY,
  userid      VARCHAR2(32),
  orderid     VARCHAR2(64),
  channel     VARCHAR2(32),
  cpid        VARCHAR2(32),
  spid        VARCHAR2(32),
  type        VARCHAR2(8),
  retrycount  NUMBER(4) DEFAULT 0,
  ordertime   DATE,
  canceltime  DATE,
  endtime     DATE,
  inserttime  DATE DEFAULT SYSDATE,
  resultcode  VARCHAR2(16),
  resultinfo  VARCHAR2(1000),
  updtime     DATE,
  times       VARCHAR2(16)
);

-- Channel interface per spid (status '0' = enabled); method POST sends JSON, else GET; timeout in s.
CREATE TABLE IF NOT EXISTS TB_CHANNEL_SYNC_CONF (
  spid       VARCHAR2(32) NOT NULL PRIMARY KEY,
  invokeurl  VARCHAR2(500),
  pwd        VARCHAR2(64),
  method     VARCHAR2(8),
  timeout    NUMBER(4),
  status     VARCHAR2(2)
);

-- Wallet orders (HuaweiWalletOrderJob: status '3' to order, '0' in processing, '1' ordered,
-- '2' failed) and their callbacks (HuaweiWalletNotifyJob: isnotify '1' to notify, '2' in
-- processing, '0' notified, '8000' failed, retried while notifycount < 5).
CREATE TABLE IF NOT EXISTS TD_HUAWEI_ORDER_REC (
  id            VARCHAR2(32) NOT NULL PRIMARY KEY,
  cpid          VARCHAR2(32),
  spid          VARCHAR2(32),
  channel       VARCHAR2(32),
  userid        VARCHAR2(32),
  token         VARCHAR2(200),
  type          VARCHAR2(8),
  status        VARCHAR2(8),
  ordertime     DATE DEFAULT SYSDATE,
  rechargetime  DATE,
  result        VARCHAR2(2000),
  isnotify      VARCHAR2(8),
  notifycount   NUMBER(4) DEFAULT 0,
  orderno       VARCHAR2(64),
  hwspid        VARCHAR2(32),
  productype    VARCHAR2(16),
  facevalue     VARCHAR2(16),
  notifyparam1  VARCHAR2(200),
  notifyparam2  VARCHAR2(200),
  notifyparam3  VARCHAR2(200),
  signtype      VARCHAR2(16),
  notifyurl     VARCHAR2(500),
  returncode    VARCHAR2(16),
  returndesc    VARCHAR2(2000)
);

-- Password of each CP (HuaweiWalletOrderDao.getPwd).
CREATE TABLE IF NOT EXISTS TB_CP_ACCOUNT_CONFIG (
  cpid    VARCHAR2(32) NOT NULL PRIMARY KEY,
  netpwd  VARCHAR2(64),
  syncaddr VARCHAR2(500), mobtype VARCHAR2(8), sdspid VARCHAR2(32)
);

-- Order relations synchronised to the intensive platform (IntensiveSyncOrderJob): resultcode '1'
-- to send, '2' in processing, '0000' done; others retried while syncount < 6.
CREATE TABLE IF NOT EXISTS TD_INTENSIVE_SYNCORDER_WAIT (
  id          VARCHAR2(32) NOT NULL PRIMARY KEY,
  userid      VARCHAR2(32),
  spid        VARCHAR2(32),
  ordertime   DATE,
  canceltime  DATE,
  syncount    NUMBER(4) DEFAULT 0,
  resultcode  VARCHAR2(16),
  resultinfo  VARCHAR2(1000),
  resultdata  VARCHAR2(4000),
  inserttime  DATE DEFAULT SYSDATE,
  updatetime  DATE
);

-- Interface addresses per project and name (status '0' = enabled); param1 is JSON
-- {"cpid","busiid","aespwd","channel"} for intensiveSyncOrder.
CREATE TABLE IF NOT EXISTS TB_PROJINVOKEURL_CONF (
  projname    VARCHAR2(64),
  invokename  VARCHAR2(64),
  invokeurl   VARCHAR2(500),
  param1      VARCHAR2(2000),
  param2      VARCHAR2(2000),
  status      VARCHAR2(2),
  invoketype  VARCHAR2(8)
);

CREATE TABLE IF NOT EXISTS TB_INTENSIVE_PRODUCTID_CONF (
  spid       VARCHAR2(32) NOT NULL PRIMARY KEY,
  productid  VARCHAR2(64),
  cpid VARCHAR2(32), authstatus VARCHAR2(2)
);

CREATE TABLE IF NOT EXISTS TB_JIYUECHANL_SP_CONFIG (
  spid     VARCHAR2(32),
  channel  VARCHAR2(32),
  status   VARCHAR2(2)
);

-- Seed rows: the wallet jobs' dictionary addresses point at the HTTP stand-in on this machine.
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'huaweinotify', 'http://127.0.0.1:18080/huawei/sign' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'huaweinotify');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'commonOrderUrl', 'http://127.0.0.1:18080/videoif/' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'commonOrderUrl');

-- ===== 003_process: the Kuaishou jobs =====

-- KuaishouFlowMonthDao names these with the schema.
CREATE SYNONYM IF NOT EXISTS NET3G.TD_ORDER_RELATIONS FOR PUBLIC.TD_ORDER_RELATIONS;
CREATE SYNONYM IF NOT EXISTS NET3G.TB_PROJINVOKEURL_CONF FOR PUBLIC.TB_PROJINVOKEURL_CONF;

-- Services (cptype '0', '1', '3' and a name with 快手 are the partner's) and their product id on
-- the flow interface. Named with and without the schema.
CREATE TABLE IF NOT EXISTS NET3G.TB_SP_INFO (
  spid    VARCHAR2(32) NOT NULL PRIMARY KEY,
  spname  VARCHAR2(200),
  cptype  VARCHAR2(2),
  cpid VARCHAR2(32), type VARCHAR2(4), directype VARCHAR2(4), errorhandle NUMBER(2),
  vacproductid VARCHAR2(32), price NUMBER(10,2), maxflow NUMBER(12),
  spcode VARCHAR2(32), feetype VARCHAR2(4), cancancelorder VARCHAR2(4),
  canorder VARCHAR2(4), duration VARCHAR2(16), canaccumulation VARCHAR2(4), mutex VARCHAR2(500),
  relationSp VARCHAR2(500), paytype VARCHAR2(4), needUnifiedAuthSync VARCHAR2(4),
  spcodename VARCHAR2(200), haslocal VARCHAR2(4)
);
CREATE SYNONYM IF NOT EXISTS TB_SP_INFO FOR NET3G.TB_SP_INFO;
CREATE TABLE IF NOT EXISTS NET3G.TB_SP_AOP_CONFIG (
  sp_id       VARCHAR2(32) NOT NULL PRIMARY KEY,
  product_id  VARCHAR2(64),
  enable_tag VARCHAR2(2)
);
CREATE SYNONYM IF NOT EXISTS TB_SP_AOP_CONFIG FOR NET3G.TB_SP_AOP_CONFIG;

-- An order's first month and later months (KuaishouDao, KuaishouFlowMonthDao): resultcode '1' to
-- push (calculatedate null: the order push of KuaishouPushOrderNewJob; reached: the month push of
-- KuaishouPushMonthNewJob), '2' in processing; acticationstatus '1'/'3' to check the activation,
-- '2' in processing, '0' checked; flowresultcode '1' to query the month's flow, '2' in processing,
-- '0' done. PARTITION(name) reads the whole table (stubs' PartitionDriver).
CREATE TABLE IF NOT EXISTS NET3G.TD_KUAISHOU_FIRSTMONTH (
  id                 VARCHAR2(32) NOT NULL PRIMARY KEY,
  userid             VARCHAR2(32),
  spid               VARCHAR2(32),
  resultcode         VARCHAR2(16),
  resultinfo         VARCHAR2(1000),
  realflag           VARCHAR2(8),
  calculatedate      DATE,
  inserttime         DATE DEFAULT SYSDATE,
  updtime            DATE,
  acticationstatus   VARCHAR2(8),
  flowcount          NUMBER(4) DEFAULT 0,
  flowresultcode     VARCHAR2(16),
  flowresultinfo     VARCHAR2(1000),
  flowtime           DATE,
  flowcalculatedate  DATE
);
CREATE SYNONYM IF NOT EXISTS TD_KUAISHOU_FIRSTMONTH FOR NET3G.TD_KUAISHOU_FIRSTMONTH;

-- Pushes to the partner (KuaishouDao): pushtype '1' order, '2' month; resultcode '1' pending.
CREATE TABLE IF NOT EXISTS NET3G.TD_KAFKA_KUAISHOU_PUSH (
  id             VARCHAR2(40) NOT NULL PRIMARY KEY,
  serial_number  VARCHAR2(32),
  pushtype       VARCHAR2(2),
  spids          VARCHAR2(1000),
  pushmonth      VARCHAR2(6),
  resultcode     VARCHAR2(16),
  resultinfo     VARCHAR2(1000),
  inserttime     DATE,
  pushtime       DATE
);
CREATE SYNONYM IF NOT EXISTS TD_KAFKA_KUAISHOU_PUSH FOR NET3G.TD_KAFKA_KUAISHOU_PUSH;

-- New orders to push (KuaishouPushOrderJob): status '1' to push, '0' pushed (pushid), '3' failed.
CREATE TABLE IF NOT EXISTS TD_KUAISHOU_ORDER (
  id         VARCHAR2(32) NOT NULL PRIMARY KEY,
  userid     VARCHAR2(32),
  spid       VARCHAR2(32),
  ordertime  DATE,
  status     VARCHAR2(2),
  procinfo   VARCHAR2(1000),
  proctime   DATE,
  totaltime  VARCHAR2(16),
  pushid     VARCHAR2(40)
);

-- Orders whose activation is checked at the start of a month (KuaiShouActivationStateMonthJob):
-- resultcode '1'/'3' to check, '2' in processing, '0' checked.
CREATE TABLE IF NOT EXISTS NET3G.TD_KUAISHOU_VALID_CLIENT_REC (
  orderid        VARCHAR2(32) NOT NULL PRIMARY KEY,
  userid         VARCHAR2(32),
  spid           VARCHAR2(32),
  spname         VARCHAR2(200),
  ordertime      DATE,
  orderchannel   VARCHAR2(32),
  orderchannel2  VARCHAR2(32),
  canceltime     DATE,
  resultcode     VARCHAR2(16),
  activemonth    VARCHAR2(6),
  updtime        DATE
);
CREATE SYNONYM IF NOT EXISTS TD_KUAISHOU_VALID_CLIENT_REC FOR NET3G.TD_KUAISHOU_VALID_CLIENT_REC;

-- The partner's answer per order (both activation jobs); status 1 is checked again after 7 days.
CREATE TABLE IF NOT EXISTS TD_KUAISHOU_VALID_STATUS (
  id             VARCHAR2(32),
  userid         VARCHAR2(32),
  orderid        VARCHAR2(32),
  spname         VARCHAR2(200),
  spid           VARCHAR2(32),
  ordertime      DATE,
  orderchannel   VARCHAR2(32),
  orderchannel2  VARCHAR2(32),
  canceltime     DATE,
  resultcode     VARCHAR2(16),
  errorinfo      VARCHAR2(1000),
  data           VARCHAR2(4000),
  status         VARCHAR2(8),
  actype         VARCHAR2(8),
  updatetime     DATE,
  inserttime     DATE DEFAULT SYSDATE,
  updtime        DATE
);

-- A month's flow of a user (KuaishouFlowMonthJob, activesrc 'KSFLOW'; flowtotal in MB as text).
CREATE TABLE IF NOT EXISTS NET3G.TD_ACTIVECLIENT_REC (
  userid          VARCHAR2(32),
  activetype      VARCHAR2(2),
  activemonth     VARCHAR2(6),
  activeday       VARCHAR2(8),
  activelasttime  DATE,
  flowtotal       VARCHAR2(32),
  province        VARCHAR2(32),
  area            VARCHAR2(32),
  spid            VARCHAR2(32),
  activesrc       VARCHAR2(16),
  spname          VARCHAR2(200)
);

-- Cancellations to request from the sharing platform (OrderKsPreJob): status '0' to cancel once
-- cancel_time has passed, '1' in processing, '2' cancelled, '4' failed (retried while retry_nub < 3).
CREATE TABLE IF NOT EXISTS TD_ORDER_KS_PRE (
  userid         VARCHAR2(32),
  cpid           VARCHAR2(32),
  spid           VARCHAR2(32),
  status         VARCHAR2(2),
  cancel_time    DATE,
  result_code    VARCHAR2(16),
  result_info    VARCHAR2(1000),
  cancel_submit  DATE,
  retry_nub      NUMBER(4) DEFAULT 0,
  retry_time     DATE
);

-- Order log (OrderKsPreDao.addOrderLog).
CREATE TABLE IF NOT EXISTS NET3G.TL_ORDER_LOG (
  id         VARCHAR2(40),
  userid     VARCHAR2(32),
  cpid       VARCHAR2(32),
  spid       VARCHAR2(32),
  errorcode  VARCHAR2(16),
  errorinfo  VARCHAR2(1000),
  inserttime DATE,
  channel    VARCHAR2(32),
  status     VARCHAR2(2),
  province VARCHAR2(32), area VARCHAR2(32), apptype VARCHAR2(8), useragent VARCHAR2(500),
  origin VARCHAR2(100), orderstatus NUMBER(2), ordertype VARCHAR2(8), isexperience NUMBER(2)
);

-- The sharing platform's cancel interface (OrderKsPreJob) and flow query (TB_PROJINVOKEURL_CONF
-- shareorder/selectallow/2, KuaishouFlowMonthJob) point at the HTTP stand-in on this machine.
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'shareCancelUrl', 'http://127.0.0.1:18080/shareorder/cancel' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'shareCancelUrl');
INSERT INTO TB_PROJINVOKEURL_CONF (projname, invokename, invokeurl, invoketype, status)
  SELECT 'shareorder', 'selectallow', 'http://127.0.0.1:18080/shareorder/selectallow', '2', '0' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_PROJINVOKEURL_CONF WHERE projname = 'shareorder' AND invokename = 'selectallow');

-- ===== 003_process: the order-queue jobs =====

-- NetOrderDao writes the order log without the schema name.
CREATE SYNONYM IF NOT EXISTS TL_ORDER_LOG FOR NET3G.TL_ORDER_LOG;

-- Users' activity records (ActiveDao and the other *ActiveDao): orderstatus 0 ordered, 1 cancelled;
-- times are dates, read as yyyymmddhh24miss text.
CREATE TABLE IF NOT EXISTS TD_BUSSINESS_HANDLE (
  id VARCHAR2(32) NOT NULL PRIMARY KEY, userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32),
  fhcpid VARCHAR2(32), fhspid VARCHAR2(32), province VARCHAR2(32), area VARCHAR2(32),
  activetype NUMBER(4), orderstatus NUMBER(2), ordertime DATE, canceltime DATE, oldcanceltime DATE,
  endtime DATE, effectivetime DATE, inserttime DATE, activitystatus VARCHAR2(4), activitytime DATE,
  orderchannel VARCHAR2(64), cancelchannel VARCHAR2(64), usertype VARCHAR2(4), ischarge VARCHAR2(4),
  flowstatus VARCHAR2(4), vipstatus VARCHAR2(4), viptime DATE, vipconstatus VARCHAR2(4),
  vipcontime DATE, vipconflag VARCHAR2(8), flowtime DATE, asms NUMBER(2) DEFAULT 0,
  fvsms NUMBER(2) DEFAULT 0, vsms NUMBER(2) DEFAULT 0
);

-- Activity of a cpid/spid per province ('0' = all); status 0 = in force (ActivityConfigDao).
CREATE TABLE IF NOT EXISTS TB_ACTIVITY_CONFIG (
  cpid VARCHAR2(32), spid VARCHAR2(32), province VARCHAR2(32), begintime DATE, endtime DATE,
  activetype NUMBER(4), activehandle VARCHAR2(100), vip NUMBER(2), flow NUMBER(2),
  canrepeat NUMBER(2), leveler NUMBER(4), status NUMBER(2)
);

-- Whitelists (BlackWhiteDao: the activity's; WhiteDao: type 0, cpid '0' = every CP).
CREATE TABLE IF NOT EXISTS TD_ACTIVITY_WHITE (userid VARCHAR2(32));
CREATE TABLE IF NOT EXISTS TB_BLACKWHITE_LIST (userid VARCHAR2(32), cpid VARCHAR2(32), type NUMBER(2));

-- CPs (CPDao: cptype 0 with a TB_CP_ACCOUNT_CONFIG row) and their per-province switch.
CREATE TABLE IF NOT EXISTS TB_CP_INFO (
  cpid VARCHAR2(32) NOT NULL PRIMARY KEY, cpname VARCHAR2(100), status VARCHAR2(4), cptype NUMBER(2),
  smscpname VARCHAR2(200)
);
CREATE TABLE IF NOT EXISTS TB_CP_PROVINCE (cpid VARCHAR2(32), province VARCHAR2(32), state NUMBER(2));

-- Sub-products of a composite product (type '4' in TB_SP_INFO), SPDao.
CREATE TABLE IF NOT EXISTS TB_SP_CP (spid VARCHAR2(32), productid VARCHAR2(32), hasvip VARCHAR2(2));

-- VIP accounting months (ActiveDao.insertVipAccount*).
CREATE TABLE IF NOT EXISTS TD_VIP_ACCOUNT (
  userid VARCHAR2(32), activitytype VARCHAR2(8), cpid VARCHAR2(32), spid VARCHAR2(32),
  fhcpid VARCHAR2(32), fhspid VARCHAR2(32), isfirstmonth VARCHAR2(2), monthtime VARCHAR2(6)
);

-- VIP gifts on order (OrderSendVipDao): config (status '0' in force; sendtype '0' direct top-up,
-- '1' through the ordersendvip queue) and records (resultcode 2 in progress, else the answer's).
CREATE TABLE IF NOT EXISTS TB_ORDER_SENDVIP_CONF (
  id VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32), channel VARCHAR2(64), subchannel VARCHAR2(64),
  vipid VARCHAR2(32), viptype VARCHAR2(8), vippwd VARCHAR2(64), starttime DATE, endtime DATE,
  ordertype VARCHAR2(8), productname VARCHAR2(100), productid VARCHAR2(32), sendtype VARCHAR2(2),
  status VARCHAR2(2)
);
CREATE TABLE IF NOT EXISTS TD_ORDER_SENDVIP_REC (
  id VARCHAR2(32) NOT NULL PRIMARY KEY, userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32),
  sendmonth VARCHAR2(6), resultcode VARCHAR2(16), resultinfo VARCHAR2(500), ordertime DATE,
  orderchannel VARCHAR2(64), inserttime DATE, confid VARCHAR2(32), subchannel VARCHAR2(64)
);

-- Orders waiting to be handled (ReciveWaitMQJob): status '0' order / '1' cancel, times as
-- yyyyMMddHHmmss text; resultcode '1' waiting, then the handling's code (null = done).
CREATE TABLE IF NOT EXISTS TD_BUSSHANDLE_WAIT (
  id VARCHAR2(32) NOT NULL PRIMARY KEY, userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32),
  province VARCHAR2(32), area VARCHAR2(32), status VARCHAR2(2), ordertime VARCHAR2(14),
  canceltime VARCHAR2(14), orderchannel VARCHAR2(64), cancelchannel VARCHAR2(64),
  srcflag VARCHAR2(4), resultcode VARCHAR2(16), resultinfo VARCHAR2(500), inserttime DATE DEFAULT SYSDATE,
  updtime DATE
);

-- VAC orders (VacOrderService, TencentVacOrderService): pre-orders, the monthly charge guard,
-- provinces open to a VAC product (status 0, canorder 1) and flow records.
CREATE TABLE IF NOT EXISTS TD_PRE_ORDER_RELATIONS (
  id VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32), userid VARCHAR2(32), ordertime DATE,
  effecttime DATE, canceltime DATE, endtime DATE, status VARCHAR2(2), province VARCHAR2(32),
  area VARCHAR2(32), orderchannel VARCHAR2(64), cancelchannel VARCHAR2(64), syncstatus NUMBER(2),
  ordertype VARCHAR2(8), orderchannel2 VARCHAR2(64), cancelchannel2 VARCHAR2(64),
  orderstaffid VARCHAR2(32), orderdepartid VARCHAR2(32), cancelstaffid VARCHAR2(32), canceldepartid VARCHAR2(32), synctime DATE
);
CREATE TABLE IF NOT EXISTS TD_VACORDER_CONTROL (userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32), ordertime DATE, remark VARCHAR2(32));
CREATE TABLE IF NOT EXISTS TD_VACSYNC_PROVINCE (province VARCHAR2(32), vacproductid VARCHAR2(32), canorder NUMBER(2), status NUMBER(2));
CREATE TABLE IF NOT EXISTS TD_FLOWORDER_REC (
  id VARCHAR2(32), userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32), province VARCHAR2(32),
  area VARCHAR2(32), activetype NUMBER(4), orderstatus VARCHAR2(2), ordertime DATE, canceltime DATE,
  inserttime DATE
);

-- Seed rows of the order-queue jobs: the queue switch ('0' = take messages) and the addresses
-- they call, at the HTTP stand-in on this machine.
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'recivemq', '0' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'recivemq');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'joinActivityUrl', 'http://127.0.0.1:18080/video-activity/joinActivity' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'joinActivityUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'giveVipUrl', 'http://127.0.0.1:18080/vip/give' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'giveVipUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'mqReciveUrl', 'http://127.0.0.1:18080/mq/recive' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'mqReciveUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'capUrl', 'http://127.0.0.1:18080/cap' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'capUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'vacUrl', 'http://127.0.0.1:18080/vac' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'vacUrl');

-- ===== 002_process: the FTP download jobs =====

-- Number heads of the carriers' sheets (MNPDownloadJobCaller through CallHeadDao): merged into
-- the _TMP table by callerhead; status '2'/'3' rows without a province code take the code of
-- their province from TB_CALLER_AREACODE (provincecode, below).
CREATE TABLE IF NOT EXISTS TB_CALLER_AREACODE_TMP (
  callerhead VARCHAR2(16) NOT NULL PRIMARY KEY, province VARCHAR2(32), provincecode VARCHAR2(8),
  area VARCHAR2(32), areacode VARCHAR2(8), operators VARCHAR2(16), status VARCHAR2(2)
);

-- Number-portability records of the transfer files (TransferService through TransferDao).
CREATE TABLE IF NOT EXISTS TD_NP_INFO (
  operate_type VARCHAR2(8), service_num VARCHAR2(32), port_in_id VARCHAR2(16), port_out_id VARCHAR2(16),
  home_net VARCHAR2(8), service_type VARCHAR2(8), net_type VARCHAR2(8), region_code VARCHAR2(16),
  province_code VARCHAR2(16), city_code VARCHAR2(16), active_time VARCHAR2(32), inactive_time VARCHAR2(32),
  inserttime DATE
);

-- ===== 003_process: the SMS jobs =====

-- Provinces of the activity (status 0 = on).
CREATE TABLE IF NOT EXISTS TB_ACTIVITYPROVINCE_CONTROL (
  province  VARCHAR2(32),
  status    NUMBER(2)
);

-- SMS texts of CShandleSmsConfJob (status '0' = on); params: '|'-separated names of {0}, {1}..;
-- sendtime: 'yyyyMMddHHmmss-yyyyMMddHHmmss' window or empty.
CREATE TABLE IF NOT EXISTS TB_MQ_SMS_CONF (
  id          VARCHAR2(32),
  busitype    VARCHAR2(64),
  channel     VARCHAR2(64),
  subchannel  VARCHAR2(64),
  cpid        VARCHAR2(32),
  spid        VARCHAR2(32),
  province    VARCHAR2(32),
  staffid     VARCHAR2(32),
  style       VARCHAR2(8),
  params      VARCHAR2(200),
  smstxt      VARCHAR2(2000),
  extend1     VARCHAR2(200),
  extend2     VARCHAR2(200),
  sendtime    VARCHAR2(40),
  status      VARCHAR2(2)
);

-- Template ids of the virtual operator's SMS per spid (VirtualDao).
CREATE TABLE IF NOT EXISTS TD_CONTENT_SPID_MAPPING (
  contentid  VARCHAR2(64),
  spid       VARCHAR2(32),
  seq        VARCHAR2(8),
  status     VARCHAR2(2)
);

-- SMS templates of CShandleSmsTempJob (MqSmsTempConfDao): which template (temptype) a product's
-- business message gets, and the gateway's template id with its parameter names and mapping.
CREATE TABLE IF NOT EXISTS TB_MQ_SMSTEMP_CONF (
  cpid          VARCHAR2(32),
  spid          VARCHAR2(32),
  channel       VARCHAR2(64),
  subchannel    VARCHAR2(64),
  province      VARCHAR2(32),
  busitype      VARCHAR2(64),
  temptype      VARCHAR2(32),
  mqparamsmapp  VARCHAR2(500),
  starttime     DATE,
  endtime       DATE,
  status        VARCHAR2(2),
  inserttime    DATE DEFAULT SYSDATE
);
CREATE TABLE IF NOT EXISTS TB_MQ_SECSMSTEMP_CONF (
  cpid          VARCHAR2(32),
  spid          VARCHAR2(32),
  channel       VARCHAR2(64),
  subchannel    VARCHAR2(64),
  province      VARCHAR2(32),
  busitype      VARCHAR2(64),
  temptype      VARCHAR2(32),
  mqparamsmapp  VARCHAR2(500),
  smswgname     VARCHAR2(32),
  starttime     DATE,
  endtime       DATE,
  status        VARCHAR2(2),
  inserttime    DATE DEFAULT SYSDATE
);
CREATE TABLE IF NOT EXISTS TB_SMSTEMP_CONF (
  temptype    VARCHAR2(32),
  smstempid   VARCHAR2(64),
  params      VARCHAR2(500),
  paramsmapp  VARCHAR2(500),
  status      VARCHAR2(2)
);
CREATE TABLE IF NOT EXISTS TB_SMSTEMP_TRANCHANNEL_CONF (
  busitype  VARCHAR2(64),
  status    VARCHAR2(2)
);

-- Marketing SMS after a cancellation: template per preferred CP, and what was sent.
CREATE TABLE IF NOT EXISTS TB_SMSTEMP_CANCELYX_CONF (
  phcpid        VARCHAR2(32),
  hyspid        VARCHAR2(32),
  busitype      VARCHAR2(64),
  temptype      VARCHAR2(32),
  mqparamsmapp  VARCHAR2(500),
  status        VARCHAR2(2),
  inserttime    DATE DEFAULT SYSDATE
);
CREATE TABLE IF NOT EXISTS TD_SMSTEMP_CANCELYX_REC (
  id          VARCHAR2(64) NOT NULL PRIMARY KEY,
  userid      VARCHAR2(32),
  spid        VARCHAR2(32),
  spname      VARCHAR2(200),
  phcpid      VARCHAR2(32),
  hyspid      VARCHAR2(32),
  vargs       VARCHAR2(2000),
  busitype    VARCHAR2(64),
  resultcode  VARCHAR2(16),
  errorinfo   VARCHAR2(2000),
  outparams   VARCHAR2(4000),
  inserttime  DATE DEFAULT SYSDATE
);
-- MONTH is a keyword of H2 too (the list replaces the one set above, so it keeps VALUE).
SET NON_KEYWORDS VALUE, MONTH;
CREATE TABLE IF NOT EXISTS TB_PRODUCT_CANCEL_CONF (
  spid     VARCHAR2(32),
  cpid     VARCHAR2(32),
  month    NUMBER(4),
  extend1  VARCHAR2(64),
  status   VARCHAR2(2)
);

-- Orders waiting for their partner sync; resultcode '3' waits for the SMS, '1' to push.
CREATE TABLE IF NOT EXISTS TD_HUASHENGSYNC_WAIT (
  userid      VARCHAR2(32),
  spid        VARCHAR2(32),
  ordertype   VARCHAR2(2),
  resultcode  VARCHAR2(16),
  inserttime  DATE DEFAULT SYSDATE,
  updtime     DATE
);

-- Daily count of "flow used up" SMS (EverySmsJob): status '1' to report, '0' reported.
CREATE TABLE IF NOT EXISTS TD_FLOWRUNOUT_REC (
  id          VARCHAR2(64) NOT NULL PRIMARY KEY,
  count       NUMBER(10),
  datetm      VARCHAR2(10),
  status      VARCHAR2(2) DEFAULT '1',
  resultcode  VARCHAR2(16),
  resultinfo  VARCHAR2(250)
);
CREATE TABLE IF NOT EXISTS TL_SMSALARM_LOG (
  alertid     VARCHAR2(32),
  resultcode  VARCHAR2(16),
  inserttime  DATE DEFAULT SYSDATE
);
CREATE TABLE IF NOT EXISTS TB_FLOWLIMIT_ALERT_CONF (
  id        VARCHAR2(32) NOT NULL PRIMARY KEY,
  alertval  VARCHAR2(16)
);

-- Monthly reminder SMS (OrderSmsMonthJob): VIP products (isfchpro '1' = given by a partner),
-- texts stored and send results.
CREATE TABLE IF NOT EXISTS TB_VIP_SP_INFO (
  spid      VARCHAR2(32),
  isfchpro  VARCHAR2(2)
);
CREATE TABLE IF NOT EXISTS TB_SEND_MONTHLY_SMS_LOG (
  userid      VARCHAR2(32),
  spid        VARCHAR2(32),
  cpid        VARCHAR2(32),
  sendmonth   VARCHAR2(8),
  context     VARCHAR2(1000),
  inserttime  DATE
);
CREATE TABLE IF NOT EXISTS TB_SEND_MONTHLY_CASE_LOG (
  userid      VARCHAR2(32),
  spid        VARCHAR2(32),
  cpid        VARCHAR2(32),
  resultcode  VARCHAR2(16),
  errorinfo   VARCHAR2(1000),
  sendmonth   VARCHAR2(8),
  inserttime  DATE
);

-- VIP SMS per config (VipSmsSpidSendJob): resultcode '1' (or 9054/9055) to send, '2' in
-- processing; each user gets one SMS per config and month (send log).
CREATE SEQUENCE IF NOT EXISTS SEQ_CHANNEL_ORG START WITH 1 INCREMENT BY 1;
CREATE TABLE IF NOT EXISTS TD_VIP_SMSSPID_REC (
  id            VARCHAR2(32) NOT NULL PRIMARY KEY,
  userid        VARCHAR2(32),
  confid        VARCHAR2(32),
  collectmonth  VARCHAR2(6),
  resultcode    VARCHAR2(16),
  resultinfo    VARCHAR2(300),
  updtime       DATE
);
CREATE TABLE IF NOT EXISTS TB_VIP_SMSSPID_CONF (
  id             VARCHAR2(32) NOT NULL PRIMARY KEY,
  smstxt         VARCHAR2(1000),
  dateformat     VARCHAR2(32),
  sendstarttime  VARCHAR2(32),
  sendendtime    VARCHAR2(32),
  status         VARCHAR2(2)
);
CREATE TABLE IF NOT EXISTS TL_VIP_SMSSPID_SEND_LOG (
  id          VARCHAR2(64) NOT NULL PRIMARY KEY,
  userid      VARCHAR2(32),
  confid      VARCHAR2(32),
  sendmonth   VARCHAR2(6),
  collectid   VARCHAR2(32),
  inserttime  DATE
);

-- Orders by SMS (UnicomSmsOrderJob): resultcode '1' to send, '2' in processing, '0' done.
CREATE TABLE IF NOT EXISTS TD_UNICOMSMS_ORDERREC (
  id          VARCHAR2(32) NOT NULL PRIMARY KEY,
  userid      VARCHAR2(32),
  cpid        VARCHAR2(32),
  spid        VARCHAR2(32),
  channel     VARCHAR2(32),
  content     VARCHAR2(1000),
  inserttime  DATE DEFAULT SYSDATE,
  resultcode  VARCHAR2(16),
  resultinfo  VARCHAR2(1000),
  times       VARCHAR2(16)
);

-- Seed rows: the SMS jobs' interfaces are the HTTP stand-in on this machine.
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'everysmsUrl', 'http://127.0.0.1:18080/flowrunout/notify' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'everysmsUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'newSmsSendUrl', 'http://127.0.0.1:18080/smsbusi/sms/send' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'newSmsSendUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'contractpushurl', 'http://127.0.0.1:18080/smsbusi/sms/send' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'contractpushurl');
-- ContractProductJob's SMS text: '#' is replaced with the product's name.
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'contractpushcontent', '您订购的#合约已到期' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'contractpushcontent');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'unicomsmsorderurl', 'http://127.0.0.1:18080/smsorder/channelSmsSend.do' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'unicomsmsorderurl');
INSERT INTO TB_PROJINVOKEURL_CONF (projname, invokename, invoketype, invokeurl, param1, status)
  SELECT 'common', 'sms117', '2', 'http://127.0.0.1:18080/smsbusi/sms/send',
    '{"SMSID":"sms117","PWD":"pwd12345","METHOD":"GET","TIMEOUT":10,"TLS":"TLSv1.2"}', '0' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_PROJINVOKEURL_CONF WHERE projname = 'common' AND invokename = 'sms117');
INSERT INTO TB_PROJINVOKEURL_CONF (projname, invokename, invoketype, invokeurl, param1, status)
  SELECT 'common', 'smsjh', '2', 'http://127.0.0.1:18080/smsbusi/sms/send',
    '{"SMSID":"smsjh","PWD":"pwd12345","METHOD":"GET","TIMEOUT":10,"TLS":"TLSv1.2"}', '0' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_PROJINVOKEURL_CONF WHERE projname = 'common' AND invokename = 'smsjh');
INSERT INTO TB_PROJINVOKEURL_CONF (projname, invokename, invoketype, invokeurl, param1, status)
  SELECT 'activeprocess', 'foreigngetCpid', '1', 'http://127.0.0.1:18080/foreign/getCpid',
    '{"METHOD":"POST","TIMEOUT":10,"TLS":"TLSv1.2","CONTENTTYPE":"application/json;charset=UTF-8"}', '0' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_PROJINVOKEURL_CONF WHERE projname = 'activeprocess' AND invokename = 'foreigngetCpid');

-- ===== 003_process: the push and retry queue jobs =====

-- Back-business orders (VipRetryDao, PointShopDao): vipstatus 0 given, 2 in progress, 4 not
-- given, 5 timed out, 7 failed; resultcode 1 waiting, 2 in progress, else the handling's code.
CREATE TABLE IF NOT EXISTS TD_BACKBUSI_ORDER_REC (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, userid VARCHAR2(32), orderid VARCHAR2(64), channel VARCHAR2(64),
  cpid VARCHAR2(32), spid VARCHAR2(32), province VARCHAR2(32), area VARCHAR2(32), vipstatus VARCHAR2(4),
  busitype VARCHAR2(4), resultcode VARCHAR2(16), resultinfo VARCHAR2(500), times VARCHAR2(16),
  inserttime DATE DEFAULT SYSDATE, retrycount NUMBER(4) DEFAULT 0, retrytime DATE, retrychannel VARCHAR2(4),
  endtime DATE
);
-- Points-shop orders (PointShopDao, VipRetryDao.getPSOrderRec): same id as the back-business
-- order; busitype 1 VIP gift, 2 product, 3 both.
CREATE TABLE IF NOT EXISTS TD_POINTS_ORDER_REC (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, userid VARCHAR2(32), province VARCHAR2(32), area VARCHAR2(32),
  cpid VARCHAR2(32), spid VARCHAR2(32), orderno VARCHAR2(64), goodscode VARCHAR2(32), resultcode VARCHAR2(16),
  resultinfo VARCHAR2(500), busitype VARCHAR2(4), servicecode VARCHAR2(32), inserttime DATE DEFAULT SYSDATE,
  finishtime DATE, ordertime DATE, requestid VARCHAR2(64), vipstatus VARCHAR2(4), appid VARCHAR2(64)
);
-- The shop's requests and the callbacks' request/answer (PointShopDao.updParamsByCb).
CREATE TABLE IF NOT EXISTS TL_POINTS_INOUT_PARAMS (
  requestid VARCHAR2(64), cbreqparams VARCHAR2(2000), cbresparams VARCHAR2(500), cbtime DATE
);
-- Back-business products (status '0' in force): the VIP interface's key (pwd), hasfh '0' group
-- gift, hasshare '0'/'1' order on the share platform too, busitype and netdays of the product.
CREATE TABLE IF NOT EXISTS TB_BACKBUSI_CONF (
  cpid VARCHAR2(32), spid VARCHAR2(32), status VARCHAR2(2), pwd VARCHAR2(64), hasfh VARCHAR2(2),
  hasshare VARCHAR2(2), busitype VARCHAR2(4), netdays NUMBER(4)
);
-- Share-platform order log (VipRetryDao.addShareOrderLog).
CREATE TABLE IF NOT EXISTS TL_BACKORDER_SHARE_PARMS (
  id VARCHAR2(40), userid VARCHAR2(32), inserttime DATE, errorcode VARCHAR2(16), errorinfo VARCHAR2(500),
  cpid VARCHAR2(32), spid VARCHAR2(32), remark VARCHAR2(500)
);
-- Channels and their keys (status 0 in force), VipRetryDao.getChannelPwdByChannel.
CREATE TABLE IF NOT EXISTS TB_CHANNEL_ORG (id VARCHAR2(64), password VARCHAR2(64), status NUMBER(2), name VARCHAR2(100), belong_to VARCHAR2(64));
-- Products pushed to the C+ member interface (CsmakeupDao) and its records.
CREATE TABLE IF NOT EXISTS TB_CSMAKEUP_PROD_CONF (
  spid VARCHAR2(32), status VARCHAR2(2), cpid VARCHAR2(32), muspid VARCHAR2(32), vspid VARCHAR2(32),
  vcpid VARCHAR2(32), vpwd VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS TD_CSMAKEUP_ORDER_REC (
  id VARCHAR2(40), userid VARCHAR2(32), channel VARCHAR2(64), cpid VARCHAR2(32), muspid VARCHAR2(32),
  province VARCHAR2(32), area VARCHAR2(32), viprecode VARCHAR2(16), vipreinfo VARCHAR2(500),
  resultcode VARCHAR2(16), resultinfo VARCHAR2(500), times NUMBER(12), status VARCHAR2(2), inserttime DATE
);
-- Front spid -> back spid (PushTwDao, status 0 in force).
CREATE TABLE IF NOT EXISTS TB_FORONTBACK_RELA_CONFIG (
  cpid VARCHAR2(32), fspid VARCHAR2(32), hspid VARCHAR2(32), status NUMBER(2)
);
-- Colour-ring rights pushes (ColorSealDao).
CREATE TABLE IF NOT EXISTS TD_COLORSEAL_ORDER_REC (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32),
  orderid VARCHAR2(64), ordertype VARCHAR2(4), interface VARCHAR2(32), isreverse VARCHAR2(4),
  channel VARCHAR2(64), resultcode VARCHAR2(16), resultinfo VARCHAR2(500), inserttime DATE, updatetime DATE
);

-- The addresses these jobs call, at the HTTP stand-in on this machine.
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'backBusiVipUrl', 'http://127.0.0.1:18080/backbusi/vip' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'backBusiVipUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'backBusiGroupVipUrl', 'http://127.0.0.1:18080/backbusi/groupvip' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'backBusiGroupVipUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'vipRetryCallBackUrl', 'http://127.0.0.1:18080/vipretry/callback' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'vipRetryCallBackUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'pointShopCallBackUrl', 'http://127.0.0.1:18080/pointshop/callback' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'pointShopCallBackUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'shareOrderUrl', 'http://127.0.0.1:18080/shareorder/order' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'shareOrderUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'colorsealNotify', 'http://127.0.0.1:18080/colorseal/notify' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'colorsealNotify');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'colorsealSet', 'http://127.0.0.1:18080/colorseal/set' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'colorsealSet');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'mangtvpushurl', 'http://127.0.0.1:18080/mangtv/push' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'mangtvpushurl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'csmakeupviporderurl', 'http://127.0.0.1:18080/csmakeup/order' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'csmakeupviporderurl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'csmakeupvipcancelurl', 'http://127.0.0.1:18080/csmakeup/cancel' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'csmakeupvipcancelurl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'douyinurl', 'http://127.0.0.1:18080/douyin/push' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'douyinurl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'youtuVipUrlAddr', 'http://127.0.0.1:18080/youtu/vip' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'youtuVipUrlAddr');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'pushTwhxUrl', 'http://127.0.0.1:18080/tw/push' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'pushTwhxUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'kuaishouPushUrl', 'http://127.0.0.1:18080/kuaishou/push' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'kuaishouPushUrl');

-- ===== 003_process: the channel, continuation and contract jobs =====

-- Users of the three-day activity to remind by SMS (ActiveMango3Job): smsstatus '1' to send,
-- '0' sent, '2' failed. Named with and without the schema.
CREATE TABLE IF NOT EXISTS NET3G.TD_BUSSINESS_HANDLE_MANGO3 (
  userid VARCHAR2(32) NOT NULL, inserttime DATE DEFAULT SYSDATE, smsstatus VARCHAR2(2), smstime DATE
);
CREATE SYNONYM IF NOT EXISTS TD_BUSSINESS_HANDLE_MANGO3 FOR NET3G.TD_BUSSINESS_HANDLE_MANGO3;

-- Continuations of today (ContinueOrder: resultcode '-1' to call; ContinueVIP: resultcode '0' and
-- vipreultcode '-1' to call), each written back with the answer's code.
CREATE TABLE IF NOT EXISTS TL_CONTINUEORDER_LOG (
  acid VARCHAR2(32), userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32), fhcpid VARCHAR2(32),
  fhspid VARCHAR2(32), vippool VARCHAR2(32), orderchannel2 VARCHAR2(64), cancelchannel2 VARCHAR2(64),
  resultcode VARCHAR2(16), errorinfo VARCHAR2(500), vipreultcode VARCHAR2(16), viperrorinfo VARCHAR2(500),
  inserttime DATE DEFAULT SYSDATE
);

-- Contract products whose expiry SMS is due (ContractProductJob, ContractProductTestJob: resultcode
-- '1' to push, '2' in processing, then '0', '1' or '3'; the id is the TD_ORDER_RELATIONS id) and
-- the SMS pushed. PARTITION(name) reads the whole table (stubs' PartitionDriver).
CREATE TABLE IF NOT EXISTS TD_CONTRACT_PRODUCT (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32),
  ordertime DATE, canceltime DATE, endtime DATE, status VARCHAR2(2), resultcode VARCHAR2(16),
  resultinfo VARCHAR2(500), updtime DATE
);
CREATE TABLE IF NOT EXISTS TD_CONTRACT_PRODUCT_PUSH (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32),
  pushmonth VARCHAR2(6), pushid VARCHAR2(40), resultcode VARCHAR2(16), resultinfo VARCHAR2(500),
  inserttime DATE, pushtime DATE
);

-- New orders to report (DeveuploadJob: resultcode '1' to report, '2' in processing, '0' done,
-- '8000' failed, retried while insertcount < 6), the sub-channels and the report rows.
CREATE TABLE IF NOT EXISTS TD_ORDER_DEVEUPLOAD_WAIT (
  id VARCHAR2(32) NOT NULL PRIMARY KEY, userid VARCHAR2(32), spid VARCHAR2(32), province VARCHAR2(32),
  area VARCHAR2(32), ordertime DATE, orderchannel VARCHAR2(64), orderchannel2 VARCHAR2(64),
  insertcount NUMBER(4) DEFAULT 0, resultcode VARCHAR2(16), resultinfo VARCHAR2(1000),
  inserttime DATE DEFAULT SYSDATE, updatetime DATE
);
CREATE TABLE IF NOT EXISTS TB_CHANNEL_ORG_BOYUAN (
  subchannelcode VARCHAR2(64), subchannelname VARCHAR2(100), channeltype VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS TD_ORDER_DEVEUPLOAD_LOG (
  id VARCHAR2(40), channel VARCHAR2(32), userid VARCHAR2(32), busiunit VARCHAR2(64), province VARCHAR2(32),
  area VARCHAR2(32), prodname VARCHAR2(200), prodprmid VARCHAR2(32), prodnoprmid VARCHAR2(32), ordertime DATE,
  orderchannelid VARCHAR2(64), orderchannelname VARCHAR2(100), orderchannelkind VARCHAR2(64)
);

-- What ChannelOrderService checks and writes for a channel order: limits on an operation (opertype
-- 0 order, 1 cancel) from a source, blacklisted users (status 0), provinces a product is limited to,
-- numbers' provinces, the telecom activity and the products with a second SMS, discount
-- whitelists (type 0 allowed, 2 with failure SMS) and relations, the changshi VIP window and ECB
-- calls.
CREATE TABLE IF NOT EXISTS TB_SP_OPERLIMIT_CONF (
  cpid VARCHAR2(32), spid VARCHAR2(32), opertype VARCHAR2(2), channel VARCHAR2(64), datasrc VARCHAR2(32),
  ip VARCHAR2(64), status VARCHAR2(2)
);
CREATE TABLE IF NOT EXISTS TB_CHANGSHIBLACK_INFO (userid VARCHAR2(32), cpid VARCHAR2(32), status NUMBER(2));
CREATE TABLE IF NOT EXISTS TB_PROVINCE_ORDER_CONF (spid VARCHAR2(32), province VARCHAR2(500), status VARCHAR2(2));
CREATE TABLE IF NOT EXISTS TB_CALLER_AREACODE (
  callerhead VARCHAR2(7) NOT NULL PRIMARY KEY, province VARCHAR2(32), area VARCHAR2(32),
  provincecode VARCHAR2(8)
);
CREATE TABLE IF NOT EXISTS TB_ACPRODUCT_CONFIG (
  spid VARCHAR2(32), starttime DATE, endtime DATE, activitycode VARCHAR2(32), status VARCHAR2(2),
  id VARCHAR2(40), cpid VARCHAR2(32), coupontype VARCHAR2(8), remark VARCHAR2(500), channel VARCHAR2(64),
  extend1 VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS TB_SENDSMS_PRODUCT (spid VARCHAR2(32), status VARCHAR2(2));
CREATE TABLE IF NOT EXISTS TB_DISCNTCODE_WHITE (
  cpid VARCHAR2(32), spid VARCHAR2(32), discntcode VARCHAR2(32), type NUMBER(2)
);
CREATE TABLE IF NOT EXISTS TD_DISCNT_INFO (
  userid VARCHAR2(32), discntid VARCHAR2(32), discnttype VARCHAR2(8), ordertime DATE, endtime DATE,
  canceltime DATE, inserttime DATE, status NUMBER(2), syncstatus NUMBER(2), orderchannel VARCHAR2(64),
  cancelchannel VARCHAR2(64), discntfee VARCHAR2(16), discntname VARCHAR2(200), productid VARCHAR2(32),
  productname VARCHAR2(200), packagecode VARCHAR2(32), packagename VARCHAR2(200), discntorderstate VARCHAR2(4)
);
CREATE TABLE IF NOT EXISTS TB_WXCS_CONFIG (
  cpid VARCHAR2(32), spid VARCHAR2(32), totalvip VARCHAR2(16), vipstarttime DATE, vipendtime DATE,
  vipstatus VARCHAR2(2), vipurl VARCHAR2(500), viptype VARCHAR2(8), flowstatus VARCHAR2(2),
  flowstarttime DATE, flowendtime DATE
);
CREATE TABLE IF NOT EXISTS TL_ECB_LOG (
  id VARCHAR2(40), userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32), resultcode VARCHAR2(16),
  errorinfo VARCHAR2(500), type VARCHAR2(2), handle VARCHAR2(2), inserttime DATE, times VARCHAR2(16)
);

-- Seed rows of these jobs: the VIP grants' number of tries and the continuation addresses, at the
-- HTTP stand-in on this machine.
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'vipasyntrycount', '3' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'vipasyntrycount');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'continueOrderUrl', 'http://127.0.0.1:18080/video-activity/continueOrder?' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'continueOrderUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'continueVipUrl', 'http://127.0.0.1:18080/video-activity/continueVip?' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'continueVipUrl');

-- ===== 003_process: the partner order-sync jobs =====

-- Partners' order and cancel notices (JiYueOrderDao, KcOrderDao): type '0' order, else cancel;
-- resultcode '1' waiting, '2' in progress, then the outcome.
CREATE TABLE IF NOT EXISTS TD_JIYUE_ORDER_WAIT (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, type VARCHAR2(2), usermob VARCHAR2(32), productid VARCHAR2(64),
  ordertime DATE, canceltime DATE, endtime DATE, resultcode VARCHAR2(16), errorinfo VARCHAR2(500),
  inserttime DATE DEFAULT SYSDATE, updatetime DATE
);
CREATE TABLE IF NOT EXISTS TD_KC_ORDER_WAIT (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, type VARCHAR2(2), usermob VARCHAR2(32), productid VARCHAR2(64),
  ordertime DATE, canceltime DATE, endtime DATE, channel VARCHAR2(64), resultcode VARCHAR2(16),
  errorinfo VARCHAR2(500), inserttime DATE DEFAULT SYSDATE, updatetime DATE
);

-- Next-month-effective orders (NextMonthEffectDao, for spids with a TB_SP_AOP_CONFIG row whose
-- enable_tag is '2') and their log.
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

-- Taobao activity orders (TaobDao): type '0' order, else cancel; resultcode '1' waiting.
CREATE TABLE IF NOT EXISTS TD_TAOBAO_ACTIVITY_DATA (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, userid VARCHAR2(32), orderid VARCHAR2(64), channel VARCHAR2(64),
  cpid VARCHAR2(32), spid VARCHAR2(32), type VARCHAR2(2), resultcode VARCHAR2(16), resultinfo VARCHAR2(500),
  inserttime DATE DEFAULT SYSDATE, retrytime DATE, callbackres VARCHAR2(100), callbacktimes DATE
);

-- CAP order queries (QueryCapOrderDao).
CREATE TABLE IF NOT EXISTS TL_QUERYCAP_ORDER (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32),
  status VARCHAR2(4), cnt NUMBER(4) DEFAULT 0, inserttime DATE DEFAULT SYSDATE, respparams VARCHAR2(2000),
  qrytime DATE
);

-- Product figures of QueryPrmDataDao.
CREATE TABLE IF NOT EXISTS TD_PRM_DATA (
  nub NUMBER(12), time VARCHAR2(16), type VARCHAR2(2), status VARCHAR2(2), spid VARCHAR2(32)
);

-- Oracle's dictionary view of table partitions, as a plain table: QueryPrmDataDao picks the
-- partitions of NET3G.TL_ORDER_LOG by their HIGH_VALUE text (e.g. TO_DATE(' 2027-01-01 00:00:00',
-- ...) for the partition of December 2026). Rows are put in by hand.
CREATE TABLE IF NOT EXISTS DBA_TAB_PARTITIONS (
  table_owner VARCHAR2(32), table_name VARCHAR2(64), partition_name VARCHAR2(64), high_value VARCHAR2(4000)
);

-- The package function LONG_HELP.SUBSTR_OF(sql, start, length, name1, value1, name2, value2, name3,
-- value3): runs the one-column query with its :name binds given as parameters and returns the
-- characters start..start+length-1 of the first row's value (used for DBA_TAB_PARTITIONS.HIGH_VALUE).
CREATE SCHEMA IF NOT EXISTS LONG_HELP;
CREATE ALIAS IF NOT EXISTS LONG_HELP.SUBSTR_OF AS $$
String substrOf(java.sql.Connection conn, String sql, int start, int length, String n1, String v1, String n2, String v2,
        String n3, String v3) throws java.sql.SQLException {
    java.util.Map<String, String> binds = new java.util.HashMap<String, String>();
    binds.put(n1, v1);
    binds.put(n2, v2);
    binds.put(n3, v3);
    java.util.regex.Matcher m = java.util.regex.Pattern.compile(":(\\w+)").matcher(sql);
    java.util.List<String> values = new java.util.ArrayList<String>();
    while (m.find()) values.add(binds.get(m.group(1)));
    try (java.sql.PreparedStatement ps = conn.prepareStatement(m.replaceAll("?"))) {
        for (int i = 0; i < values.size(); i++) ps.setString(i + 1, values.get(i));
        try (java.sql.ResultSet rs = ps.executeQuery()) {
            String v = rs.next() ? rs.getString(1) : null;
            return v == null ? null : v.substring(Math.min(start - 1, v.length()), Math.min(start - 1 + length, v.length()));
        }
    }
}
$$;

-- WotvAiqyDao: received addresses (counted per day) and the day's SMS reminder.
CREATE TABLE IF NOT EXISTS TD_WOTVAIQY_RECEIVEAD (inserttime DATE DEFAULT SYSDATE);
CREATE TABLE IF NOT EXISTS TL_WOTVAIQY_SMS_LOG (
  logdate VARCHAR2(8), smstime DATE, userid VARCHAR2(500), status VARCHAR2(2)
);

-- Penalty-package orders (WyjAsyncOrderDao): td_wyj_order_job waiting ('1'), TD_WYJ_ORDER_REC placed.
CREATE TABLE IF NOT EXISTS TD_WYJ_ORDER_JOB (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, userid VARCHAR2(32), province VARCHAR2(32), area VARCHAR2(32),
  cpid VARCHAR2(32), spid VARCHAR2(32), inserttime DATE DEFAULT SYSDATE, resultcode VARCHAR2(16),
  resultinfo VARCHAR2(500), channel VARCHAR2(64), extend1 VARCHAR2(64)
);
CREATE TABLE IF NOT EXISTS TD_WYJ_ORDER_REC (
  id VARCHAR2(40), userid VARCHAR2(32), province VARCHAR2(32), area VARCHAR2(32), cpid VARCHAR2(32),
  spid VARCHAR2(32), ordertime DATE DEFAULT SYSDATE, resultcode VARCHAR2(16), resultinfo VARCHAR2(500),
  channel VARCHAR2(64), extend1 VARCHAR2(64)
);

-- Seed rows of these jobs: the CAP query and Taobao callback addresses, at the HTTP stand-in on
-- this machine.
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'queryCapOrderUrl', 'http://127.0.0.1:18080/caporder/queryCap' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'queryCapOrderUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'taobCallBackUrl', 'http://127.0.0.1:18080/taobao/callback' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'taobCallBackUrl');
-- ===== 002_process: the report and mail jobs =====

-- Number heads -> province (TB_CALLER_AREACODE above: OrderDao.getHmdInfo, QueenCardMessageJob,
-- which names it with the schema).
CREATE SYNONYM IF NOT EXISTS NET3G.TB_CALLER_AREACODE FOR PUBLIC.TB_CALLER_AREACODE;

-- Failed orders of the sharing platform and of CAP (ErrorOrder, OrderErrorSendJob), for the services
-- listed in TB_CAP_FORWARD_CONF.
CREATE TABLE IF NOT EXISTS NET3G.TB_CAP_FORWARD_CONF (spid VARCHAR2(32));
CREATE TABLE IF NOT EXISTS NET3G.TL_AOP_ORDER_LOG (
  cp_id VARCHAR2(32), sp_id VARCHAR2(32), user_id VARCHAR2(32), param VARCHAR2(2000),
  result VARCHAR2(2000), inserttime DATE, error_info VARCHAR2(1000), orders_id VARCHAR2(64),
  ordertype VARCHAR2(8), extend1 VARCHAR2(500), extend2 VARCHAR2(500), status VARCHAR2(2)
);
CREATE TABLE IF NOT EXISTS NET3G.TL_CAP_INOUT_PARAMS (
  cpid VARCHAR2(32), spid VARCHAR2(32), userid VARCHAR2(32), inparams VARCHAR2(2000),
  outparams VARCHAR2(2000), inserttime DATE, rspcode VARCHAR2(16), rspdesc VARCHAR2(1000),
  respdesc VARCHAR2(1000), order_id VARCHAR2(64), type VARCHAR2(16)
);

-- Back-end member grants (TD_BACKBUSI_ORDER_REC above, named with the schema) and the VIP log of
-- their failures (ErrorVipDao, VipErrorSendJob).
CREATE SYNONYM IF NOT EXISTS NET3G.TD_BACKBUSI_ORDER_REC FOR PUBLIC.TD_BACKBUSI_ORDER_REC;
CREATE TABLE IF NOT EXISTS NET3G.TL_VIP_LOG (
  requestid VARCHAR2(64), resultcode VARCHAR2(16), errorinfo VARCHAR2(1000)
);

-- CAP orders of the daily incremental file and of the real-time notices (ErrorCap, CapErrorSendJob).
CREATE TABLE IF NOT EXISTS NET3G.TD_CAP_FTPSYNC_ORDER (
  id VARCHAR2(32), inserttime DATE, filename VARCHAR2(200), filetype VARCHAR2(8), trade_id VARCHAR2(64),
  update_type VARCHAR2(4), serial_number VARCHAR2(32), product_id VARCHAR2(32), sp_product_id VARCHAR2(32),
  accept_date DATE, start_date DATE, end_date DATE, modify_tag VARCHAR2(8), sp_id VARCHAR2(32),
  in_mode_code VARCHAR2(32), trade_staff_id VARCHAR2(32), trade_depart_id VARCHAR2(32)
);
CREATE TABLE IF NOT EXISTS NET3G.TD_CAP_REVSYNC_ORDER (
  id VARCHAR2(32), inserttime DATE, sequence_id VARCHAR2(64), order_id VARCHAR2(64), update_type VARCHAR2(4),
  mdn VARCHAR2(32), sp_product_id VARCHAR2(32), accept_time DATE, start_date DATE, end_date DATE,
  sourcedevice_id VARCHAR2(32), sp_id VARCHAR2(32), in_mode_code VARCHAR2(32), staff_id VARCHAR2(32),
  depart_id VARCHAR2(32)
);

-- Numbers taken off the queen-card queue, and the white list they must be on (QueenCardMessageJob).
CREATE TABLE IF NOT EXISTS NET3G.TL_KAFKA_QUEENCARD_LOG (serialnumber VARCHAR2(32));
CREATE TABLE IF NOT EXISTS TD_WHITE_QUNENN_ONE_LIST (userid VARCHAR2(32));

-- The user check QueenCardMessageJob calls (milliseconds), at the HTTP stand-in on this machine.
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'ecbUrl', 'http://127.0.0.1:18080/ecb/userCheck' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'ecbUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'ecbTimeout', '5000' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'ecbTimeout');

-- ===== 003_process: the Tencent, bill, changshi, Kafka, redeem, fakeid, black-list and order-push jobs =====

-- BlackDao's tables have a column LIMIT, a keyword of H2 too (the list keeps the ones set above).
SET NON_KEYWORDS VALUE, MONTH, LIMIT;

-- Tencent12NotifyJob, Tencent12OrderJob: activity orders waiting to be synced (flags 1 = to do).
CREATE TABLE IF NOT EXISTS TD_ASYN_ACTIVITY (
  orderid VARCHAR2(40), action VARCHAR2(16), channel VARCHAR2(64), userid VARCHAR2(32), usertype VARCHAR2(4),
  userval VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32), syncstatus NUMBER(2), orderstatus NUMBER(2), vipstatus NUMBER(2)
);
-- TencentActivityJob, TencentVacActivityJob: 0-yuan directed orders (status 0 order, 1 cancel;
-- vacstatus 1 to do, vaccount tries so far) and the package cycles CycleDao looks for.
CREATE TABLE IF NOT EXISTS TD_VAC_ORDER (
  id VARCHAR2(40), userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32), ordertime DATE, canceltime DATE,
  status NUMBER(2), vacstatus NUMBER(2), vaccount NUMBER(4), inserttime DATE, vactime DATE
);
CREATE TABLE IF NOT EXISTS TL_CAP_CYCLETRANS_PARAMS (
  userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32), rspcode VARCHAR2(8)
);
-- GDtencentBillJob, GDtencentBillRetryJob: the bill channels (where files are built and uploaded),
-- the pre-order records billed, and one row per bill attempt (retry 3 rebuild, 4 re-upload).
CREATE TABLE IF NOT EXISTS TB_TENCENT_PRE_ORDER_BILL (
  cpid VARCHAR2(32), spid VARCHAR2(32), status VARCHAR2(2), filepath VARCHAR2(500), filesize NUMBER(8), pagesize NUMBER(8),
  ftptype VARCHAR2(8), ftpurl VARCHAR2(100), ftpuser VARCHAR2(64), ftppwd VARCHAR2(64), ftpport NUMBER(6), ftpdir VARCHAR2(500)
);
CREATE TABLE IF NOT EXISTS TD_PRE_ORDERID_REC (
  orderid VARCHAR2(40), userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32), busitype VARCHAR2(2),
  resultcode VARCHAR2(16), ordertime DATE, inserttime DATE
);
CREATE TABLE IF NOT EXISTS TD_TENCENT_PRE_ORDER_BILL (
  id VARCHAR2(40), billdate VARCHAR2(8), billtype VARCHAR2(2), cpid VARCHAR2(32), spid VARCHAR2(32), datacounts NUMBER(10),
  filecounts NUMBER(6), files VARCHAR2(4000), status VARCHAR2(2), resultcode VARCHAR2(16), errorinfo VARCHAR2(500),
  inserttime DATE, filepath VARCHAR2(500), history VARCHAR2(2), retry VARCHAR2(2), code VARCHAR2(16), info VARCHAR2(500), ftptime DATE
);
-- CSHisJob, CSactivityJob: changshi activity history and the activity orders' handling state.
CREATE TABLE IF NOT EXISTS TD_CSHIS_INFO (
  cpid VARCHAR2(32), spid VARCHAR2(32), userid VARCHAR2(32), type VARCHAR2(8), inserttime DATE, result VARCHAR2(16),
  vipcode VARCHAR2(32), vipcpid VARCHAR2(32)
);
CREATE TABLE IF NOT EXISTS TD_CSACTIVITY_HANDLE (
  id VARCHAR2(40), resultcode VARCHAR2(16), errorinfo VARCHAR2(500), state VARCHAR2(2), updatetime DATE
);
-- KafkaMonitorJob: the partitions' last offsets.
CREATE TABLE IF NOT EXISTS TL_KAFKA_MONITOR (
  parttion VARCHAR2(8), lastoffset VARCHAR2(32), time DATE, topic VARCHAR2(64)
);
-- KafkaTransJob: what a changed number takes over from the old one.
CREATE TABLE IF NOT EXISTS TD_USERMSG_INFO (
  cpid VARCHAR2(32), spid VARCHAR2(32), userid VARCHAR2(32), msg1 VARCHAR2(200), msg2 VARCHAR2(200), msg3 VARCHAR2(200),
  activeid NUMBER(4), inserttime DATE, msg4 VARCHAR2(200)
);
CREATE TABLE IF NOT EXISTS TD_VIPGIVE_CONTROL (
  userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32), givetime DATE, remark VARCHAR2(32)
);
-- RedeemUserJob: users to win back (status 2/3 failed, smstype set once the SMS is queued) and the
-- SMS type of each service.
CREATE TABLE IF NOT EXISTS TD_REDEEM_USER (
  id VARCHAR2(40), userid VARCHAR2(32), cpid VARCHAR2(32), spid VARCHAR2(32), status VARCHAR2(2), retrycnt NUMBER(4),
  smstype VARCHAR2(2), updatetime DATE
);
CREATE TABLE IF NOT EXISTS TB_REDEEM_CONF (
  spid VARCHAR2(32), smscof VARCHAR2(32), status VARCHAR2(2)
);
-- UserFakeidQueryJob: orders whose fakeid is still to be fetched (status 1), by the schema's name.
CREATE TABLE IF NOT EXISTS NET3G.TB_USERID_FAKEID (
  orderid VARCHAR2(40), userid VARCHAR2(32), spid VARCHAR2(32), status VARCHAR2(2), fakeid VARCHAR2(64),
  querycount NUMBER(4), querytime DATE
);
-- VipLimitBlackJob: ECB results with the user's package, the order and VIP black lists and the
-- white list (LIMIT holds *package* entries joined by ||).
CREATE TABLE IF NOT EXISTS NET3G.TB_ECB_LOG_TEMP (
  userid VARCHAR2(32), spid VARCHAR2(32), resultcode VARCHAR2(16), pacakge VARCHAR2(64), filepath VARCHAR2(500), inserttime DATE
);
CREATE TABLE IF NOT EXISTS TB_ECB_CONFIG (
  cpid VARCHAR2(32), spid VARCHAR2(32), inserttime DATE, status VARCHAR2(2), province VARCHAR2(32), limit VARCHAR2(4000), area VARCHAR2(32)
);
CREATE TABLE IF NOT EXISTS TB_JOINECB_CONFIG (
  cpid VARCHAR2(32), spid VARCHAR2(32), inserttime DATE, status VARCHAR2(2), province VARCHAR2(32), limit VARCHAR2(4000), area VARCHAR2(32),
  activetype VARCHAR2(8), brandlimit VARCHAR2(200)
);
CREATE TABLE IF NOT EXISTS TB_ECBWHITE_CONFIG (
  cpid VARCHAR2(32), spid VARCHAR2(32), status VARCHAR2(2), province VARCHAR2(32), limit VARCHAR2(4000)
);
-- OrderPushJob: the members' products to check (RESULTCODE 1 to do); Oracle's hash partitions
-- T_HASH_P01..50 are one table here (the net3g driver takes PARTITION(..) out).
CREATE TABLE IF NOT EXISTS TD_ORDER_RELATIONS_CHILDREN (
  id VARCHAR2(40), userid VARCHAR2(32), spid VARCHAR2(32), resultcode VARCHAR2(2), reusltinfo VARCHAR2(500),
  realflag VARCHAR2(2), status VARCHAR2(2), calculatedate DATE, updtime DATE
);

-- Seed rows of these jobs: the package-cycle, fakeid, member product and ECB order interfaces at
-- the HTTP stand-in on this machine (ecbTimeout is seeded above).
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'cycleUrl', 'http://127.0.0.1:18080/cycle/cancel' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'cycleUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'fakeidUrl', 'http://127.0.0.1:18080/fakeid' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'fakeidUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'OrderPushfmrowsURL', 'http://127.0.0.1:18080/orderpush/query' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'OrderPushfmrowsURL');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'ecbProductUrl', 'http://127.0.0.1:18080/ecbif/product' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'ecbProductUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'ecbOrderUrl', 'http://127.0.0.1:18080/ecbif/order' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'ecbOrderUrl');
