-- Schema of the bboss pool "wo-video" (H2 in Oracle mode, stand-in for the production Oracle schema).
-- Run by H2 each time a connection to ./data/wo-video opens (INIT=RUNSCRIPT in poolman.xml), so
-- every statement must be safe to run again: CREATE ... IF NOT EXISTS, and seed rows inserted only
-- while no row of the same name exists (a seed row a person changed or disabled stays as it is).
-- Later issues add the tables their classes use below.

CREATE SEQUENCE IF NOT EXISTS common_seq START WITH 1 INCREMENT BY 1;

-- ===== 002_process: what the scheduler reads (issue 3) =====

-- Jobs scheduled as their own org.quartz.Job class (QuartzJobDao.getAllJob: status 0 = enabled).
CREATE TABLE IF NOT EXISTS TB_QUARTZ_FTPJOB (
  name            VARCHAR2(100) NOT NULL PRIMARY KEY,
  cronexpression  VARCHAR2(100) NOT NULL,
  jobclass        VARCHAR2(300) NOT NULL,
  status          NUMBER(2) DEFAULT 0 NOT NULL,
  remark          VARCHAR2(500)
);

-- SQL statements or parameterless procedures run by SQLJob on the pool named in dbname
-- (SQLJobDao.queryAllJob: status 0 = enabled; isprocedure 1 = call procedure "name").
CREATE TABLE IF NOT EXISTS TB_SQL_JOB (
  name            VARCHAR2(100) NOT NULL PRIMARY KEY,
  sql             VARCHAR2(4000),
  isprocedure     NUMBER(1) DEFAULT 0 NOT NULL,
  cronexpression  VARCHAR2(100) NOT NULL,
  dbname          VARCHAR2(50) NOT NULL,
  status          NUMBER(2) DEFAULT 0 NOT NULL
);

-- Log files loaded by LogJob (LogJobDao.getLogJobs: status 0 = enabled). filepath is a
-- comma-separated list; each entry is a local path whose file name may hold * and ?, or
-- user|password|host[:port]|/remote/path for a file fetched over SFTP. loghandler names the
-- ILogHandler class; each parsed line goes into tablename on pool dbname.
CREATE TABLE IF NOT EXISTS TB_LOG_JOB (
  name            VARCHAR2(100) NOT NULL PRIMARY KEY,
  cronexpression  VARCHAR2(100) NOT NULL,
  loghandler      VARCHAR2(300),
  filepath        VARCHAR2(2000),
  tablename       VARCHAR2(100),
  dbname          VARCHAR2(50),
  status          NUMBER(2) DEFAULT 0 NOT NULL
);

-- Lines JsonLogHandler could not parse (dao.common.LogDao.saveErrorLog).
CREATE TABLE IF NOT EXISTS TL_ERROR_LOG (
  id              VARCHAR2(40) NOT NULL PRIMARY KEY,
  name            VARCHAR2(100),
  filename        VARCHAR2(300),
  line            VARCHAR2(4000),
  errorinfo       VARCHAR2(4000),
  inserttime      DATE
);

-- Rows of the seeded "handlerLog" log job: one per JSON log line
-- "[yyyy/MM/dd HH:mm:ss,SSS] - {json}"; the JSON keys are the columns (dao.common.LogDao.saveJsonData
-- inserts id, every key of the line's JSON object, inserttime and filename).
CREATE TABLE IF NOT EXISTS TL_HANDLER_LOG (
  id              VARCHAR2(40) NOT NULL PRIMARY KEY,
  userid          VARCHAR2(50),
  action          VARCHAR2(100),
  productid       VARCHAR2(50),
  result          VARCHAR2(50),
  content         VARCHAR2(4000),
  inserttime      DATE,
  filename        VARCHAR2(300)
);

-- ===== 002_process: the report and mail jobs (issue 15) =====

-- The video-storm report (SpfbDataDao): members (usertype 0) and their order channel, order
-- relations, the order log (id starts with yyyyMMdd), number heads -> province, each province's
-- task and user count, the channels, the BSS/CBSS entries (QUDAO 'B' / 'C'), and the campus order
-- log of the net3g schema.
CREATE TABLE IF NOT EXISTS TD_PERMISSION_CONTROL (
  userid VARCHAR2(32), usertype NUMBER(2), channel VARCHAR2(32), ordertime DATE
);
CREATE TABLE IF NOT EXISTS TD_ORDER_RELATIONS (
  userid VARCHAR2(32), province VARCHAR2(32), cpid VARCHAR2(32), productid VARCHAR2(32),
  ordertime DATE, canceltime DATE
);
CREATE TABLE IF NOT EXISTS TL_ORDER_LOG (
  id VARCHAR2(40), userid VARCHAR2(32), errorcode VARCHAR2(16), errorinfo VARCHAR2(1000),
  status VARCHAR2(2), productid VARCHAR2(32), channel VARCHAR2(32)
);
CREATE TABLE IF NOT EXISTS TB_CALLER_AREACODE (
  callerhead VARCHAR2(16) NOT NULL PRIMARY KEY,
  province   VARCHAR2(32)
);
CREATE TABLE IF NOT EXISTS TB_PROVINCE_TASK (province VARCHAR2(32), task NUMBER(10), nums NUMBER(10));
CREATE TABLE IF NOT EXISTS TB_CHANNEL_ORG (id VARCHAR2(32), name VARCHAR2(64));
CREATE TABLE IF NOT EXISTS TD_UP_BCSS2 (
  provincename VARCHAR2(32), userid VARCHAR2(32), ordertime DATE, qudao VARCHAR2(2)
);
CREATE SCHEMA IF NOT EXISTS NET3G;
CREATE TABLE IF NOT EXISTS NET3G.TL_SCHOOL_ORDER_LOG (
  id VARCHAR2(40), resultcode VARCHAR2(16), channelcode VARCHAR2(32)
);

-- Seed rows: each job class joined so far registered once.
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpConnectTest', '0 0/10 * * * ?', 'com.meltano.process.Test', 0,
         'connects and logs in to the FTP server of settings test.ftp.host/test.ftp.port'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpConnectTest');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'BlackListSendJob', '0 0 9 * * ?', 'com.meltano.process.job.spfbEmail.BlackListSendJob', 0,
         'mails the SMS black list (localpath of blackListSend.properties: blacklist.zip)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'BlackListSendJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'CapErrorSendJob', '0 30 8 * * ?', 'com.meltano.process.job.spfbEmail.CapErrorSendJob', 0,
         'mails the CAP check of yesterday with its zipped list'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'CapErrorSendJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'EmailSendJob', '0 0 10 * * ?', 'com.meltano.process.job.spfbEmail.EmailSendJob', 0,
         'mails the daily video-storm report written by WordJob'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'EmailSendJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'OrderErrorSendJob', '0 0 8 * * ?', 'com.meltano.process.job.spfbEmail.OrderErrorSendJob', 0,
         'mails the failed orders of yesterday as Excel'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'OrderErrorSendJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'PieChartsJob', '0 30 9 * * ?', 'com.meltano.process.job.spfbEmail.PieChartsJob', 0,
         'draws the charts of the daily video-storm report'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'PieChartsJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'VelocityJob', '0 40 9 * * ?', 'com.meltano.process.job.spfbEmail.VelocityJob', 0,
         'writes the daily video-storm report as an HTML page with the charts'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'VelocityJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'VipErrorSendJob', '0 10 8 * * ?', 'com.meltano.process.job.spfbEmail.VipErrorSendJob', 0,
         'mails the failed member grants of yesterday as Excel'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'VipErrorSendJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'WordJob', '0 45 9 * * ?', 'com.meltano.process.job.spfbEmail.WordJob', 0,
         'writes the daily video-storm report as a Word (RTF) document with the charts'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'WordJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'CdnEmailSendJob', '0 0/5 * * * ?', 'com.meltano.process.job.cdnEmail.CdnEmailSendJob', 0,
         'sends the mails waiting in TD_CDN_SEND_EMAIL (net3g152)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'CdnEmailSendJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'QueenCardMessageJob', '0 0 10 1 * ?', 'com.meltano.process.job.QueenCardMessageJob', 0,
         'monthly queen-card list: Excel to the FTP server and by mail'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'QueenCardMessageJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'SpfbUserDetailJob', '0 0 6 * * ?', 'com.meltano.process.job.SpfbUserDetailJob', 0,
         'writes the member list of each province and uploads it to its FTP folder'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'SpfbUserDetailJob');

INSERT INTO TB_SQL_JOB (name, sql, isprocedure, cronexpression, dbname, status)
  SELECT 'cleanErrorLog', 'delete from tl_error_log where inserttime < sysdate - 30', 0,
         '0 0 2 * * ?', 'wo-video', 0
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_SQL_JOB WHERE name = 'cleanErrorLog');

INSERT INTO TB_LOG_JOB (name, cronexpression, loghandler, filepath, tablename, dbname, status)
  SELECT 'handlerLog', '0 0/5 * * * ?', 'com.meltano.process.logs.JsonLogHandler',
         './data/logs/ActionLog.log.*', 'TL_HANDLER_LOG', 'wo-video', 0
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_LOG_JOB WHERE name = 'handlerLog');
