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

-- Seed rows: each job class joined so far registered once.
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpConnectTest', '0 0/10 * * * ?', 'com.meltano.process.Test', 0,
         'connects and logs in to the FTP server of settings test.ftp.host/test.ftp.port'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpConnectTest');

INSERT INTO TB_SQL_JOB (name, sql, isprocedure, cronexpression, dbname, status)
  SELECT 'cleanErrorLog', 'delete from tl_error_log where inserttime < sysdate - 30', 0,
         '0 0 2 * * ?', 'wo-video', 0
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_SQL_JOB WHERE name = 'cleanErrorLog');

INSERT INTO TB_LOG_JOB (name, cronexpression, loghandler, filepath, tablename, dbname, status)
  SELECT 'handlerLog', '0 0/5 * * * ?', 'com.meltano.process.logs.JsonLogHandler',
         './data/logs/ActionLog.log.*', 'TL_HANDLER_LOG', 'wo-video', 0
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_LOG_JOB WHERE name = 'handlerLog');

-- ===== 003_process: the channel, continuation and contract jobs (issue 9) =====

-- Channel order records (ChannelOrderJob: status '1' to handle, then the handling's code; updatetype
-- 1 order, 2 cancel; type the channel; productid the channel product, TB_CHANNELORDER_CONFIG of sdk).
CREATE TABLE IF NOT EXISTS TD_CHANNEL_FTP_ORDER (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, userid VARCHAR2(32), productid VARCHAR2(32), updatetype VARCHAR2(2),
  type VARCHAR2(4), ordertime DATE, canceltime DATE, status VARCHAR2(16), resultinfo VARCHAR2(500),
  inserttime DATE DEFAULT SYSDATE, synctime DATE
);
