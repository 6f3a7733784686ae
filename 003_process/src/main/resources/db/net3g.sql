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
