-- Schema of the bboss pool "net3g152" (H2 in Oracle mode, stand-in for the production Oracle schema).
-- Run by H2 each time a connection to ./data/net3g152 opens (INIT=RUNSCRIPT in poolman.xml), so every
-- statement must be safe to run again: CREATE ... IF NOT EXISTS, and seed rows inserted only while
-- missing. Later issues add the tables their classes use below.

CREATE SEQUENCE IF NOT EXISTS common_seq START WITH 1 INCREMENT BY 1;

-- ===== 002_process: the report and mail jobs (issue 15) =====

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
-- ===== 002_process: the FTP upload jobs (issue 13) =====

-- Order relations (status '0' in force), services and renewals, named with the schema, that the
-- music upload (FtbUploadMusicDao) and Query5GJob read. The stand-in table has one partition
-- (DBA_TAB_PARTITIONS names it; the pool's driver takes PARTITION(name) out of the SQL).
CREATE SCHEMA IF NOT EXISTS NET3G;
CREATE TABLE IF NOT EXISTS NET3G.TD_ORDER_RELATIONS (
  id VARCHAR2(32), userid VARCHAR2(32), spid VARCHAR2(32), cpid VARCHAR2(32), status VARCHAR2(2),
  ordertime DATE
);
CREATE TABLE IF NOT EXISTS NET3G.TB_SP_INFO (
  spid VARCHAR2(32), cpid VARCHAR2(32), vacproductid VARCHAR2(32), price NUMBER(10,2)
);
CREATE TABLE IF NOT EXISTS NET3G.TL_CONTINUEORDER_LOG (userid VARCHAR2(32), spid VARCHAR2(32), inserttime DATE);
CREATE TABLE IF NOT EXISTS DBA_TAB_PARTITIONS (
  table_owner VARCHAR2(32), table_name VARCHAR2(64), partition_name VARCHAR2(64), partition_position NUMBER(6)
);
INSERT INTO DBA_TAB_PARTITIONS (table_owner, table_name, partition_name, partition_position)
  SELECT 'NET3G', 'TD_ORDER_RELATIONS', 'P_ALL', 1
  FROM dual WHERE NOT EXISTS (SELECT 1 FROM DBA_TAB_PARTITIONS WHERE table_name = 'TD_ORDER_RELATIONS');
-- Users whose brand the 5G query gave as 5G00 (Query5GJob).
CREATE SCHEMA IF NOT EXISTS KCZX;
CREATE TABLE IF NOT EXISTS KCZX.TD_5G_TEMP (userid VARCHAR2(32));
