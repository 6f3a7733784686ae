-- Schema of the bboss pool "sdk" (H2 in Oracle mode, stand-in for the production Oracle schema).
-- Run by H2 each time a connection to ./data/sdk opens (INIT=RUNSCRIPT in poolman.xml), so every
-- statement must be safe to run again: CREATE ... IF NOT EXISTS, and seed rows inserted only while
-- missing. The tables that the classes use follow, grouped by the jobs that use them.

CREATE SEQUENCE IF NOT EXISTS common_seq START WITH 1 INCREMENT BY 1;

-- ===== 003_process: the order-queue jobs =====

-- Province and area of each caller head, the first seven digits of a number (CallerAreacodeDao).
CREATE TABLE IF NOT EXISTS TB_CALLER_AREACODE (
  callerhead VARCHAR2(7) NOT NULL PRIMARY KEY, province VARCHAR2(32), area VARCHAR2(32)
);

-- ===== 003_process: the channel, continuation and contract jobs =====

CREATE SEQUENCE IF NOT EXISTS SEQ_COMMON6 START WITH 1 INCREMENT BY 1;

-- Channel products and the cpid/spid they map to (OrderConfigDao: status 0; type 1 = the net3g
-- order tables, else the SDK order tables below).
CREATE TABLE IF NOT EXISTS TB_CHANNELORDER_CONFIG (
  vacproductid VARCHAR2(32) NOT NULL PRIMARY KEY, cpid VARCHAR2(32), spid VARCHAR2(32), type VARCHAR2(2),
  status NUMBER(2)
);

-- SDK order relations (SdkOrderDao: status '0' in force) and their log.
CREATE TABLE IF NOT EXISTS TD_ORDER_RELATIONS (
  id VARCHAR2(32), cpid VARCHAR2(32), productid VARCHAR2(32), appid VARCHAR2(32), userid VARCHAR2(32),
  ordertime DATE, effectivetime DATE, endtime DATE, canceltime DATE, status VARCHAR2(2),
  orderchannel VARCHAR2(64), cancelchannel VARCHAR2(64), synccount NUMBER(4), syncsucceed VARCHAR2(2),
  lastsynctime DATE, type NUMBER(2), sectionid VARCHAR2(32), videoid VARCHAR2(64), videoname VARCHAR2(200),
  videourl VARCHAR2(500), videotag VARCHAR2(64), videoimage VARCHAR2(500), apptype VARCHAR2(8),
  orderstatus NUMBER(2), province VARCHAR2(32), area VARCHAR2(32), cachesucceed VARCHAR2(2)
);
CREATE TABLE IF NOT EXISTS TL_ORDER_LOG (
  id VARCHAR2(40), userid VARCHAR2(32), cpid VARCHAR2(32), productid VARCHAR2(32), appid VARCHAR2(32),
  type NUMBER(2), channel VARCHAR2(64), errorcode VARCHAR2(16), errorinfo VARCHAR2(1000), inserttime DATE,
  origin VARCHAR2(100), ip VARCHAR2(64), status VARCHAR2(2), province VARCHAR2(32), area VARCHAR2(32),
  apptype VARCHAR2(8)
);

-- Users' products and discounts as the carrier reports them (ChangshiDao, EcbProductDao; origin 3 =
-- written by EcbProductDao).
CREATE TABLE IF NOT EXISTS TD_PRODUCT_ORDERSYN (
  id VARCHAR2(40), provincecode VARCHAR2(8), serialnumber VARCHAR2(32), serviceclasscode VARCHAR2(8),
  orderstate VARCHAR2(4), productid VARCHAR2(32), productname VARCHAR2(200), startdate DATE, enddate DATE,
  tradeid VARCHAR2(32), orderdate DATE, discntproductid VARCHAR2(32), discntproductname VARCHAR2(200),
  discntpackageid VARCHAR2(32), discntpackagename VARCHAR2(200), discntorderstate VARCHAR2(4),
  discntcode VARCHAR2(32), discntname VARCHAR2(200), discntstartdate DATE, discntenddate DATE,
  dicntvalue VARCHAR2(8), channelid VARCHAR2(32), origin VARCHAR2(2), inserttime DATE
);
