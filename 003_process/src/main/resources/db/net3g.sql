-- Schema of the bboss pool "net3g" (H2 in Oracle mode, stand-in for the production Oracle schema).
-- Run by H2 each time a connection to ./data/net3g opens (INIT=RUNSCRIPT in poolman.xml), so every
-- statement must be safe to run again: CREATE ... IF NOT EXISTS, and seed rows inserted only while
-- missing. Later issues add the tables their classes use below.

CREATE SEQUENCE IF NOT EXISTS common_seq START WITH 1 INCREMENT BY 1;

-- ===== 002_process (issue 3) =====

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

-- ===== 003_process: the start and its first jobs (issue 4) =====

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
  id              VARCHAR2(64),
  province        VARCHAR2(32),
  area            VARCHAR2(32),
  orderchannel    VARCHAR2(64),
  cancelchannel   VARCHAR2(64),
  orderchannel2   VARCHAR2(64),
  cancelchannel2  VARCHAR2(64),
  ordertime       DATE,
  endtime         DATE,
  canceltime      DATE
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
  netpwd  VARCHAR2(64)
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
  productid  VARCHAR2(64)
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

-- ===== 003_process: the SMS jobs (issue 7) =====

-- Columns added here to tables of an earlier issue, for databases created before.
ALTER TABLE TD_ORDER_RELATIONS ADD COLUMN IF NOT EXISTS id VARCHAR2(64);
ALTER TABLE TD_ORDER_RELATIONS ADD COLUMN IF NOT EXISTS province VARCHAR2(32);
ALTER TABLE TD_ORDER_RELATIONS ADD COLUMN IF NOT EXISTS area VARCHAR2(32);
ALTER TABLE TD_ORDER_RELATIONS ADD COLUMN IF NOT EXISTS orderchannel VARCHAR2(64);
ALTER TABLE TD_ORDER_RELATIONS ADD COLUMN IF NOT EXISTS cancelchannel VARCHAR2(64);
ALTER TABLE TD_ORDER_RELATIONS ADD COLUMN IF NOT EXISTS orderchannel2 VARCHAR2(64);
ALTER TABLE TD_ORDER_RELATIONS ADD COLUMN IF NOT EXISTS cancelchannel2 VARCHAR2(64);
ALTER TABLE TD_ORDER_RELATIONS ADD COLUMN IF NOT EXISTS ordertime DATE;
ALTER TABLE TD_ORDER_RELATIONS ADD COLUMN IF NOT EXISTS endtime DATE;
ALTER TABLE TD_ORDER_RELATIONS ADD COLUMN IF NOT EXISTS canceltime DATE;
ALTER TABLE TB_PROJINVOKEURL_CONF ADD COLUMN IF NOT EXISTS invoketype VARCHAR2(8);

-- Activity users (SmsSendDao: ActivateSendJob asms, FlowVIPsmsSendJob fvsms, VIPSmsSendJob vsms:
-- 0 to send, 1 sent, 2 failed; MonthlyOrderSmsDao: users given a VIP, vipstatus '0').
CREATE TABLE IF NOT EXISTS TD_BUSSINESS_HANDLE (
  id             VARCHAR2(32) NOT NULL PRIMARY KEY,
  userid         VARCHAR2(32),
  cpid           VARCHAR2(32),
  spid           VARCHAR2(32),
  fhcpid         VARCHAR2(32),
  fhspid         VARCHAR2(32),
  province       VARCHAR2(32),
  usertype       NUMBER(2),
  activitytime   DATE,
  effectivetime  DATE,
  flowtime       DATE,
  viptime        DATE,
  vipstatus      VARCHAR2(8),
  asms           NUMBER(2) DEFAULT 0,
  fvsms          NUMBER(2) DEFAULT 0,
  vsms           NUMBER(2) DEFAULT 0
);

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

-- Products and CPs (names, price, flow) used in SMS templates.
CREATE TABLE IF NOT EXISTS TB_SP_INFO (
  spid     VARCHAR2(32) NOT NULL PRIMARY KEY,
  spname   VARCHAR2(200),
  price    NUMBER(10,2),
  maxflow  NUMBER(12)
);
CREATE TABLE IF NOT EXISTS TB_CP_INFO (
  cpid       VARCHAR2(32) NOT NULL PRIMARY KEY,
  smscpname  VARCHAR2(200)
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
CREATE TABLE IF NOT EXISTS TB_BACKBUSI_CONF (
  spid  VARCHAR2(32)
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

-- Seed rows: the SMS jobs read the queues (recivemq '0') and send to the HTTP stand-in.
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'recivemq', '0' FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'recivemq');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'everysmsUrl', 'http://127.0.0.1:18080/flowrunout/notify' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'everysmsUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'newSmsSendUrl', 'http://127.0.0.1:18080/smsbusi/sms/send' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'newSmsSendUrl');
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'contractpushurl', 'http://127.0.0.1:18080/smsbusi/sms/send' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'contractpushurl');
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
