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
  status  VARCHAR2(2)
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
  status      VARCHAR2(2)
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
