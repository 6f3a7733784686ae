-- Schema of the bboss pool "wo-video" (H2 in Oracle mode, stand-in for the production Oracle schema).
-- Run by H2 each time a connection to ./data/wo-video opens (INIT=RUNSCRIPT in poolman.xml), so
-- every statement must be safe to run again: CREATE ... IF NOT EXISTS, and seed rows inserted only
-- while no row of the same name exists (a seed row a person changed or disabled stays as it is).
-- The tables that the classes use follow, grouped by the jobs that use them.

CREATE SEQUENCE IF NOT EXISTS common_seq START WITH 1 INCREMENT BY 1;

-- ===== 002_process: what the scheduler reads =====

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

-- ===== 002_process: the report and mail jobs =====

-- The video-storm report (SpfbDataDao): members (TD_PERMISSION_CONTROL below), order relations,
-- the order log (id starts with yyyyMMdd), number heads -> province, each province's task and user
-- count, the channels, the BSS/CBSS entries (QUDAO 'B' / 'C'), and the campus order log of the
-- net3g schema.
CREATE TABLE IF NOT EXISTS TD_ORDER_RELATIONS (
  userid VARCHAR2(32), province VARCHAR2(32), cpid VARCHAR2(32), productid VARCHAR2(32),
  ordertime DATE, canceltime DATE, status VARCHAR2(2)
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

-- ===== 002_process: the FTP download jobs =====

CREATE SEQUENCE IF NOT EXISTS SEQ_COMMON6 START WITH 1 INCREMENT BY 1;

-- Names of the files already downloaded (FtpOrderDao: inserted by position).
CREATE TABLE IF NOT EXISTS TD_FTP_FILERECORD (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, filename VARCHAR2(200), recordtime DATE, channel VARCHAR2(8)
);
-- Lines without a valid phone number (FtpOrderDao.insertFtpErrorInfo: inserted by position).
CREATE TABLE IF NOT EXISTS TD_FTP_ERRORINFO (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, userid VARCHAR2(4000), filename VARCHAR2(200),
  reason VARCHAR2(100), channel VARCHAR2(8), inserttime DATE
);
-- Youku permission rows whose result the Youku files set (FtpOrderDao, type 3); the members
-- (usertype 0) of the video-storm report with their order channel and time (SpfbDataDao).
CREATE TABLE IF NOT EXISTS TD_PERMISSION_CONTROL (
  userid VARCHAR2(32), usertype NUMBER(2), result VARCHAR2(2), inserttime DATE, updatetime DATE,
  channel VARCHAR2(32), ordertime DATE, type NUMBER(2)
);
-- Product id of an electronic-channel product code (SjyytPrductidConfDao).
CREATE TABLE IF NOT EXISTS TB_SJYYT_PRODUCTID_CONF (elementid VARCHAR2(32), productid VARCHAR2(32));
-- Youku exit-user log lines (YkexituserDao).
CREATE TABLE IF NOT EXISTS TL_CRMINTERLOG (
  id VARCHAR2(64), create_date DATE, phone_number VARCHAR2(32), log_type VARCHAR2(32),
  log_time VARCHAR2(32), request_data VARCHAR2(4000), response_data VARCHAR2(4000), createtime DATE,
  bak1 VARCHAR2(200), bak2 VARCHAR2(200), bak3 VARCHAR2(200), bak4 VARCHAR2(200), bak5 VARCHAR2(200),
  filename VARCHAR2(200)
);

-- The points-mall bill check (PointOrderBillJob through CheckOrderDao), named with the schema
-- net3g: its SFTP settings (row jobname 'pointBill', status '0'), the bill files received (CHECK),
-- the local orders (REC), the differences (BILL_ERROR) and one log row per bill file (BILL).
CREATE SCHEMA IF NOT EXISTS NET3G;
CREATE TABLE IF NOT EXISTS NET3G.TB_POINTS_BILL (
  jobname VARCHAR2(32), status VARCHAR2(2), channel VARCHAR2(32), host VARCHAR2(64), port VARCHAR2(8),
  ftpusername VARCHAR2(64), pwd VARCHAR2(64), localpath VARCHAR2(200), remotedownpath VARCHAR2(200),
  remoteuploadpath VARCHAR2(200)
);
CREATE TABLE IF NOT EXISTS NET3G.TD_POINTS_ORDER_CHECK (
  orderno VARCHAR2(64) NOT NULL PRIMARY KEY, id VARCHAR2(64), userid VARCHAR2(32), spid VARCHAR2(64),
  resultcode VARCHAR2(8), ordertime DATE, finishtime DATE, inserttime DATE
);
CREATE TABLE IF NOT EXISTS NET3G.TD_POINTS_ORDER_REC (
  orderno VARCHAR2(64), id VARCHAR2(64), userid VARCHAR2(32), spid VARCHAR2(64), resultcode VARCHAR2(8),
  resultinfo VARCHAR2(500), ordertime DATE, finishtime DATE
);
CREATE TABLE IF NOT EXISTS NET3G.TD_POINTS_BILL_ERROR (
  orderno VARCHAR2(64) NOT NULL PRIMARY KEY, channel VARCHAR2(32), billdate VARCHAR2(8), code VARCHAR2(8),
  result VARCHAR2(8), orderid VARCHAR2(64), account VARCHAR2(32), spid VARCHAR2(64), orderstatus VARCHAR2(8),
  ordertime DATE, finishtime DATE, errorinfo VARCHAR2(500), inserttime DATE
);
CREATE TABLE IF NOT EXISTS NET3G.TD_POINTS_BILL (
  loadbillfile VARCHAR2(200) NOT NULL PRIMARY KEY, channel VARCHAR2(32), billdate VARCHAR2(8),
  counts NUMBER(10), uploadpath VARCHAR2(200), billstatus VARCHAR2(2), loaddate DATE, resultdate DATE,
  loadpath VARCHAR2(200), loadresfile VARCHAR2(200), errorcode VARCHAR2(8), errorinfo VARCHAR2(500),
  resultcode VARCHAR2(8), successcounts NUMBER(10), errorcounts NUMBER(10), diffcounts NUMBER(10)
);
-- The bill check's SFTP server: the SFTP stand-in (com.meltano.stubs.SftpStandIn, default
-- ./data/sftp on 127.0.0.1:2222, user logs).
INSERT INTO NET3G.TB_POINTS_BILL (jobname, status, channel, host, port, ftpusername, pwd, localpath,
    remotedownpath, remoteuploadpath)
  SELECT 'pointBill', '0', 'ZXcsdepart', '127.0.0.1', '2222', 'logs', 'logs', './data/pointbill',
         '/pointbill/down', '/pointbill/up'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM NET3G.TB_POINTS_BILL WHERE jobname = 'pointBill');

-- The FTP download jobs, each on its own cron.
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpDownloadJob', '0 0/30 * * * ?', 'com.meltano.process.job.ftpDown.FtpDownloadJob', 0,
         'orders of /config/jsftpAddress.properties into TD_CHANNEL_FTP_ORDER'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpDownloadJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpDownloadJobFileName', '0 15/30 * * * ?', 'com.meltano.process.job.ftpDown.FtpDownloadJobFileName', 0,
         'files of /config/jsftpAddress.properties not yet in TD_FTP_FILERECORD, downloaded only'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpDownloadJobFileName');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpDownloadCbssJob', '0 10 * * * ?', 'com.meltano.process.job.ftpDown.FtpDownloadCbssJob', 0,
         'CBSS/BSS orders of /config/cbssftpAddress.properties into TD_CHANNEL_FTP_ORDER'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpDownloadCbssJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpDownloadJobDq', '0 20 * * * ?', 'com.meltano.process.job.ftpDown.FtpDownloadJobDq', 0,
         'electronic-channel orders of /config/dqftpDownAddress.properties into TD_CHANNEL_FTP_ORDER'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpDownloadJobDq');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpDownloadJobProvincecq', '0 30 1 * * ?', 'com.meltano.process.job.ftpDown.FtpDownloadJobProvincecq', 0,
         'province orders of /config/cqFtpAddress.properties into TD_CHANNEL_FTP_ORDER'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpDownloadJobProvincecq');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpDownloadJobProvincefj', '0 40 1 * * ?', 'com.meltano.process.job.ftpDown.FtpDownloadJobProvincefj', 0,
         'province orders of /config/fjFtpAddress.properties into TD_CHANNEL_FTP_ORDER'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpDownloadJobProvincefj');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpDownloadJobProvinceln', '0 50 1 * * ?', 'com.meltano.process.job.ftpDown.FtpDownloadJobProvinceln', 0,
         'province orders of /config/lnFtpAddress.properties into TD_CHANNEL_FTP_ORDER'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpDownloadJobProvinceln');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpDownloadJobYouku', '0 0 9 * * ?', 'com.meltano.process.job.ftpDown.FtpDownloadJobYouku', 0,
         'Youku result files of /config/youkuftpDownAddress.properties set TD_PERMISSION_CONTROL.result'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpDownloadJobYouku');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'allVipDataJob', '0 0 3 * * ?', 'com.meltano.process.job.ftpDown.AllVipDataJob', 0,
         'orders of /config/localAddress.properties into TD_CHANNEL_FTP_ORDER'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'allVipDataJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'tencentCdkeyJob', '0 30 3 * * ?', 'com.meltano.process.job.ftpDown.TencentCdkeyJob', 0,
         'orders of /config/localAddress.properties into TD_CHANNEL_FTP_ORDER'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'tencentCdkeyJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'mnpDownloadJobCaller', '0 0 4 * * ?', 'com.meltano.process.job.ftpDown.MNPDownloadJobCaller', 0,
         'number-head sheets of /config/transferftp.properties into net3g TB_CALLER_AREACODE_TMP'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'mnpDownloadJobCaller');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'pointOrderBillJob', '0 0 10 * * ?', 'com.meltano.process.job.ftpDown.PointOrderBillJob', 0,
         'points-mall bill check over SFTP (settings: NET3G.TB_POINTS_BILL row pointBill)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'pointOrderBillJob');

-- ===== 003_process: the channel, continuation and contract jobs =====

-- Channel order records (ChannelOrderJob: status '1' to handle, then the handling's code; updatetype
-- 1 order, 2 cancel; type the channel; productid the channel product, TB_CHANNELORDER_CONFIG of sdk).
CREATE TABLE IF NOT EXISTS TD_CHANNEL_FTP_ORDER (
  id VARCHAR2(40) NOT NULL PRIMARY KEY, userid VARCHAR2(32), productid VARCHAR2(32), updatetype VARCHAR2(2),
  type VARCHAR2(4), ordertime DATE, canceltime DATE, status VARCHAR2(16), resultinfo VARCHAR2(500),
  inserttime DATE DEFAULT SYSDATE, synctime DATE,
  filename VARCHAR2(200), channel VARCHAR2(8), squenceid VARCHAR2(64), elementid VARCHAR2(32),
  result VARCHAR2(2), istimeout VARCHAR2(2)
);
-- The orders 002's FTP download jobs read from their files also carry these (FtpOrderDao.insertOrderList).

-- ===== 002_process: the FTP upload jobs =====

-- Electronic-channel order details of TD_CHANNEL_FTP_ORDER rows (same id), written into the
-- answer file of FtpUploadDqBack.
CREATE TABLE IF NOT EXISTS TD_CHANNEL_FTP_DQ (
  id VARCHAR2(40), provincecode VARCHAR2(8), nettypecode VARCHAR2(8), orderid VARCHAR2(64)
);
-- TD_ORDER_RELATIONS (above) also serves FtpOrderDao.queryOrder: users with an order of product
-- 21156 are left out of the Youku file.

-- The FTP upload jobs, each on its own cron.
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpUploadJob', '0 0 6 * * ?', 'com.meltano.process.job.ftpUpload.FtpUploadJob', 0,
         'yesterday''s Youku users (TD_PERMISSION_CONTROL) to the server of /config/youkuftpAddress.properties'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpUploadJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpUploadJob17wo', '0 10 6 * * ?', 'com.meltano.process.job.ftpUpload.FtpUploadJob17wo', 0,
         'spfb1-4 users with result 1 to the server of /config/ftpAddress17wo.properties'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpUploadJob17wo');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpUploadDqBack', '0 20 6 * * ?', 'com.meltano.process.job.ftpUpload.FtpUploadDqBack', 0,
         'electronic-channel answers (TD_CHANNEL_FTP_ORDER, TD_CHANNEL_FTP_DQ) to the server of /config/dqftpDownAddress.properties'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpUploadDqBack');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpUploadOfflineCqBack', '0 30 6 * * ?', 'com.meltano.process.job.ftpUpload.FtpUploadOfflineCqBack', 0,
         'yesterday''s channel-2 orders to the server of /config/cqFtpAddress.properties'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpUploadOfflineCqBack');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpUploadfjBack', '0 40 6 * * ?', 'com.meltano.process.job.ftpUpload.FtpUploadfjBack', 0,
         'yesterday''s channel-5 orders to the server of /config/fjFtpAddress.properties'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpUploadfjBack');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpUploadlnBack', '0 50 6 * * ?', 'com.meltano.process.job.ftpUpload.FtpUploadlnBack', 0,
         'yesterday''s channel-1 orders to the server of /config/lnFtpAddress.properties'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpUploadlnBack');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpUploadActiveJob', '0 30 6 * * ?', 'com.meltano.process.job.ftpUpload.FtpUploadActiveJob', 0,
         'yesterday''s active music users (net3g152 NET3G.TD_FLOW_CONSUME), read by ftpUploadMusicJob''s step 3'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpUploadActiveJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpUploadMusicJob', '0 0 7 * * ?', 'com.meltano.process.job.ftpUpload.FtpUploadMusicJob', 0,
         'yesterday''s music registrations, orders and actives over SFTP (/config/music.properties)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpUploadMusicJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpUploadZTJob', '0 0/30 * * * ?', 'com.meltano.process.job.ftpUpload.FtpUploadZTJob', 0,
         'sheets in filePath of /config/zt.properties compressed and sent over SFTP'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpUploadZTJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpUploadZtHsJob', '0 15 * * * ?', 'com.meltano.process.job.ftpUpload.FtpUploadZtHsJob', 0,
         'user*.txt of the FTP server of /config/music.properties moved to its SFTP server'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpUploadZtHsJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpUploadZtHsBackWardJob', '0 45 * * * ?', 'com.meltano.process.job.ftpUpload.FtpUploadZtHsBackWardJob', 0,
         'backward/user*.txt of the FTP server of /config/hsbackward.properties moved to its SFTP server'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpUploadZtHsBackWardJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'query5GJob', '0 0 5 * * ?', 'com.meltano.process.job.ftpUpload.Query5GJob', 0,
         'users in force whose 5G query (setting qry5g.url) gives brand 5G00 into net3g152 KCZX.TD_5G_TEMP'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'query5GJob');
-- ===== 002_process: the flow, active-client and VIP-log jobs =====

INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'flowSendFirstJob', '0 0/5 * * * ?', 'com.meltano.process.job.flowPort.FlowSendFirstJob', 0,
         'first flow gift of the current-month orders (td_bussiness_handle, switch flowBusiSend)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'flowSendFirstJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'flowSendSecondJob', '0 2/5 * * * ?', 'com.meltano.process.job.flowPort.FlowSendSecondJob', 0,
         'later flow gifts of the current-month orders (switch flowBusiSend)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'flowSendSecondJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'flowContSendFirstJob', '0 0/10 * * * ?', 'com.meltano.process.job.flowPort.FlowContSendFirstJob', 0,
         'first monthly flow gift (TD_BUSSINESS_HANDLE_FLOWCONT, switch flowContSend)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'flowContSendFirstJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'flowContSendSecondJob', '0 5/10 * * * ?', 'com.meltano.process.job.flowPort.FlowContSendSecondJob', 0,
         'later monthly flow gifts (switch flowContSend)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'flowContSendSecondJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'continueSendJob', '0 30 1 1 * ?', 'com.meltano.process.job.flowPort.ContinueSendJob', 0,
         'first monthly flow gift at the month start, without a switch'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'continueSendJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'flowBuSendJob', '0 0/10 * * * ?', 'com.meltano.process.job.flowPort.FlowBuSendJob', 0,
         'flow make-up sends of TD_FLOWBUSEND_REC (switch flowBuSend)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'flowBuSendJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'flowCommSendJob', '0 3/5 * * * ?', 'com.meltano.process.job.flowPort.FlowCommSendJob', 0,
         'flow gifts by the configured send totals (dictionary flowSendSpids, flowSendtotal ...)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'flowCommSendJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'suppleFlowfile', '0 0 6 * * ?', 'com.meltano.process.job.flowPort.SuppleFlowfile', 0,
         'request files of the previous day''s looked-up failed gifts (TD_SUPPLEFLOW_RECORD)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'suppleFlowfile');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'suppleFlowUpload', '0 0 8 * * ?', 'com.meltano.process.job.flowPort.SuppleFlowUpload', 0,
         'uploads the day''s encrypted request files over FTP (settings suppleflow.*)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'suppleFlowUpload');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'activeClientFileDownJob', '0 0 3 * * ?', 'com.meltano.process.job.activeClient.ActiveClientFileDownJob', 0,
         'active-client files over SFTP (/config/activeclient/activeClientFtp.properties)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'activeClientFileDownJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'activeClientFileParseJob', '0 30 3 * * ?', 'com.meltano.process.job.activeClient.ActiveClientFileParseJob', 0,
         'downloaded active-client files into TD_ACTIVECLIENT_REC, day tally in TD_ACTIVECLIENT_COLL_REC'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'activeClientFileParseJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'downloadViplogJob', '0 0 4 * * ?', 'com.meltano.process.job.viplog.DownloadViplogJob', 0,
         'the previous day''s VIP logs over SFTP (/config/viplog.properties) into TL_TENCENT_VIPCASH'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'downloadViplogJob');
-- ===== 002_process: the user-list, failed-gift SMS, continuation and pseudocode jobs =====
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'flowOrderFailSmsJob', '0 0/30 9-21 * * ?', 'com.meltano.process.job.FlowOrderFailSmsJob', 0,
         'SMS to the failed flow gifts of td_bussiness_handle (net3g152, fvsms 0 -> 1 sent / 2 failed; setting sendsms.url)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'flowOrderFailSmsJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'pseudocInsert', '0 0 2 * * ?', 'com.meltano.process.job.PseudocInsert', 0,
         'decrypts the pseudocodes of TD_QQRES1018 (net3g152) into their userid'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'pseudocInsert');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'qqmlist0914', '0 0 5 * * ?', 'com.meltano.process.job.Qqmlist0914', 0,
         'QQ VIP list of each province over FTP (/config/spfbUserDetailAddress.properties, qqlist)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'qqmlist0914');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'tencentAugFailUserJob', '0 10 5 * * ?', 'com.meltano.process.job.TencentAugFailUserJob', 0,
         'failed flow gifts of 18-31 August of each province over FTP (tencentAugFailType)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'tencentAugFailUserJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'tencentFailUserJob', '0 20 5 * * ?', 'com.meltano.process.job.TencentFailUserJob', 0,
         'the day''s failed flow gifts of each province over FTP (tencentFlowfailType)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'tencentFailUserJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'tencentFlowFailJob', '0 30 5 * * ?', 'com.meltano.process.job.TencentFlowFailJob', 0,
         'the day''s failed flow gifts, all provinces, as xlsx over FTP'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'tencentFlowFailJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'tencentUserDetailJob', '0 40 5 * * ?', 'com.meltano.process.job.TencentUserDetailJob', 0,
         'Tencent activity users of each province over FTP (tencentType)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'tencentUserDetailJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'tencentUserunactiveJob', '0 50 5 * * ?', 'com.meltano.process.job.TencentUserunactiveJob', 0,
         'users who have not taken the VIP, of each province over FTP (tencentUnactiveType)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'tencentUserunactiveJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'unicomlist0914', '0 0 6 * * ?', 'com.meltano.process.job.Unicomlist0914', 0,
         'users meeting the gift conditions, of each province over FTP (unicomlist)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'unicomlist0914');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'vipContinueSend', '0 0 1 1 * ?', 'com.meltano.process.job.VipContinueSend', 0,
         'the month''s VIP continuations into TD_VIP_CONTINUESEND (net3g152) and their pseudocode file (setting vipcontinue.dir)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'vipContinueSend');

-- ===== 002_process: the video order jobs =====

-- The lines of the product order relation files (FtpOrderRelation: ImportTask, InsertOrderDAO) and
-- the IP ranges of its ipsyn files.
CREATE TABLE IF NOT EXISTS TD_PRODUCT_ORDERSYN (
  id VARCHAR2(40), provincecode VARCHAR2(8), serialnumber VARCHAR2(32), serviceclasscode VARCHAR2(8),
  orderstate VARCHAR2(4), productid VARCHAR2(32), productname VARCHAR2(200), startdate DATE, enddate DATE,
  tradeid VARCHAR2(64), orderdate DATE, discntproductid VARCHAR2(32), discntproductname VARCHAR2(200),
  discntpackageid VARCHAR2(32), discntpackagename VARCHAR2(200), discntorderstate VARCHAR2(4),
  discntcode VARCHAR2(32), discntname VARCHAR2(200), discntstartdate DATE, discntenddate DATE,
  origin VARCHAR2(2), inserttime DATE, channelid VARCHAR2(32), dicntvalue VARCHAR2(16)
);
CREATE TABLE IF NOT EXISTS TD_IPSYN_INFO (ip VARCHAR2(16), ipbegin VARCHAR2(4), ipend VARCHAR2(4), cpid VARCHAR2(32));

INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'boyuanSftpUpJob', '0 30 1 * * ?', 'com.meltano.process.job.videoprocess.BoyuanSftpUpJob', 0,
         'yesterday''s TD_BOYUAN_SYNCORDER_WAIT rows (net3g152) as a file over SFTP (/config/videoprocess/boyuansftpConfig.properties)'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'boyuanSftpUpJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'kcSftpDowmloadFileJob', '0 0 3 * * ?', 'com.meltano.process.job.videoprocess.KcSftpDowmloadFileJob', 0,
         'the intensive platform''s order files over SFTP (boyuansftpConfig.properties) into TD_KC_FTPSYNC_ORDER'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'kcSftpDowmloadFileJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'kcOrderFtpJob', '0 0/5 * * * ?', 'com.meltano.process.job.videoprocess.KcOrderFtpJob', 0,
         'the TD_KC_FTPSYNC_ORDER rows of result 1 into the order relations'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'kcOrderFtpJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'capSftpFileJob', '0 0/30 * * * ?', 'com.meltano.process.job.videoprocess.CapSftpFileJob', 0,
         'today''s CAP day and month files over SFTP (capSftpConfig.properties) into TD_CAP_FTPSYNC_ORDER'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'capSftpFileJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'capOrderFTPJob', '0 0/5 * * * ?', 'com.meltano.process.job.videoprocess.CapOrderFTPJob', 0,
         'the DAY rows of TD_CAP_FTPSYNC_ORDER (status 1) into the order relations'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'capOrderFTPJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'capOrderMonthFTPJob', '0 0/5 * * * ?', 'com.meltano.process.job.videoprocess.CapOrderMonthFTPJob', 0,
         'the MON rows of TD_CAP_FTPSYNC_ORDER (status 1) into the order relations'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'capOrderMonthFTPJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'capOrderJob', '0 0/2 * * * ?', 'com.meltano.process.job.videoprocess.CapOrderJob', 0,
         'the TD_CAP_REVSYNC_ORDER rows (status 1) into the order relations'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'capOrderJob');
INSERT INTO TB_QUARTZ_FTPJOB (name, cronexpression, jobclass, status, remark)
  SELECT 'ftpOrderRelation', '0 0 2 * * ?', 'com.meltano.process.job.videoprocess.FtpOrderRelation', 0,
         'the product order relation files over FTP (ftpConfig.properties) into TD_PRODUCT_ORDERSYN and TD_CHANNEL_FTP_ORDER, with a reply file'
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM TB_QUARTZ_FTPJOB WHERE name = 'ftpOrderRelation');
