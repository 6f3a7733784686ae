-- Schema of the bboss pool "sdk" (H2 in Oracle mode, stand-in for the production Oracle schema).
-- Run by H2 each time a connection to ./data/sdk opens (INIT=RUNSCRIPT in poolman.xml), so every
-- statement must be safe to run again: CREATE ... IF NOT EXISTS, and seed rows inserted only while
-- missing. Later issues add the tables their classes use below.

CREATE SEQUENCE IF NOT EXISTS common_seq START WITH 1 INCREMENT BY 1;

-- ===== 003_process: the order-queue jobs (issue 5) =====

-- Province and area of each caller head, the first seven digits of a number (CallerAreacodeDao).
CREATE TABLE IF NOT EXISTS TB_CALLER_AREACODE (
  callerhead VARCHAR2(7) NOT NULL PRIMARY KEY, province VARCHAR2(32), area VARCHAR2(32)
);
