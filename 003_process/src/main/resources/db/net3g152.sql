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
