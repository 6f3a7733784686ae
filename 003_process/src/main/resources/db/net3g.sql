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
  id             VARCHAR2(32),
  ordertime      DATE,
  endtime        DATE,
  canceltime     DATE,
  orderchannel   VARCHAR2(32),
  orderchannel2  VARCHAR2(32),
  province       VARCHAR2(32),
  area           VARCHAR2(32)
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

-- ===== 003_process: the Kuaishou jobs (issue 8) =====

-- Columns the Kuaishou jobs add to tables of earlier issues (data/ files made before them).
ALTER TABLE TD_ORDER_RELATIONS ADD COLUMN IF NOT EXISTS id VARCHAR2(32);
ALTER TABLE TD_ORDER_RELATIONS ADD COLUMN IF NOT EXISTS ordertime DATE;
ALTER TABLE TD_ORDER_RELATIONS ADD COLUMN IF NOT EXISTS endtime DATE;
ALTER TABLE TD_ORDER_RELATIONS ADD COLUMN IF NOT EXISTS canceltime DATE;
ALTER TABLE TD_ORDER_RELATIONS ADD COLUMN IF NOT EXISTS orderchannel VARCHAR2(32);
ALTER TABLE TD_ORDER_RELATIONS ADD COLUMN IF NOT EXISTS orderchannel2 VARCHAR2(32);
ALTER TABLE TD_ORDER_RELATIONS ADD COLUMN IF NOT EXISTS province VARCHAR2(32);
ALTER TABLE TD_ORDER_RELATIONS ADD COLUMN IF NOT EXISTS area VARCHAR2(32);
ALTER TABLE TB_PROJINVOKEURL_CONF ADD COLUMN IF NOT EXISTS invoketype VARCHAR2(8);
-- KuaishouFlowMonthDao names these with the schema.
CREATE SYNONYM IF NOT EXISTS NET3G.TD_ORDER_RELATIONS FOR PUBLIC.TD_ORDER_RELATIONS;
CREATE SYNONYM IF NOT EXISTS NET3G.TB_PROJINVOKEURL_CONF FOR PUBLIC.TB_PROJINVOKEURL_CONF;

-- Services (cptype '0', '1', '3' and a name with 快手 are the partner's) and their product id on
-- the flow interface. Named with and without the schema.
CREATE TABLE IF NOT EXISTS NET3G.TB_SP_INFO (
  spid    VARCHAR2(32) NOT NULL PRIMARY KEY,
  spname  VARCHAR2(200),
  cptype  VARCHAR2(2)
);
CREATE SYNONYM IF NOT EXISTS TB_SP_INFO FOR NET3G.TB_SP_INFO;
CREATE TABLE IF NOT EXISTS NET3G.TB_SP_AOP_CONFIG (
  sp_id       VARCHAR2(32) NOT NULL PRIMARY KEY,
  product_id  VARCHAR2(64)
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
  status     VARCHAR2(2)
);

-- The sharing platform's cancel interface (OrderKsPreJob) and flow query (TB_PROJINVOKEURL_CONF
-- shareorder/selectallow/2, KuaishouFlowMonthJob) point at the HTTP stand-in on this machine.
INSERT INTO TB_DICTIONRY_INFO (name, value)
  SELECT 'shareCancelUrl', 'http://127.0.0.1:18080/shareorder/cancel' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_DICTIONRY_INFO WHERE name = 'shareCancelUrl');
INSERT INTO TB_PROJINVOKEURL_CONF (projname, invokename, invokeurl, invoketype, status)
  SELECT 'shareorder', 'selectallow', 'http://127.0.0.1:18080/shareorder/selectallow', '2', '0' FROM dual
  WHERE NOT EXISTS (SELECT 1 FROM TB_PROJINVOKEURL_CONF WHERE projname = 'shareorder' AND invokename = 'selectallow');
