/*
 * Reads SP and product identifiers and builds comma-separated user record lines from two database
 * pools. Each id getter returns one SQL list literal such as '101','205'. The user-list methods
 * take that text as their argument and splice it into every ? of their query before running it.
 * Methods ending in cshy query the ora199 pool and the iTV order and product tables; the others
 * query net3g152 with td_order_relations and tb_sp_info. Nothing is kept between calls: each
 * method opens its own PreparedDBUtil and returns rows as strings.
 */
package com.meltano.process.dao.ftpDao;

import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;
import java.util.List;

public class FtbUploadCsDao {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this same stateless object; its methods may be called in any order.
     */
    private static FtbUploadCsDao instance = new FtbUploadCsDao();

    private FtbUploadCsDao() {

    }

    public static FtbUploadCsDao getInstance() {
        return instance;
    }

    /**
     * cptype为0的spid，每个加单引号后以逗号拼接
     */
    public String getCsSpid() throws SQLException {
        // xmlagg joins one quoted fragment per row, ordered by spid, and rtrim then drops the
        // trailing comma. For example, spids 101 and 205 give '101','205', and then '101','205'.
        // The quadruple quote is an escaped single quote in SQL.
        String sql = "select rtrim(xmlagg(xmlparse(content ''''||SPID||''',' wellformed) order by spid).getclobval(), ',')  spid  from " +
                "tb_sp_info where cptype='0'";

        PreparedDBUtil pdb = new PreparedDBUtil();
        // No parameters are bound; the whole list comes back as one string value.
        pdb.preparedSelect("net3g152", sql);
        return pdb.executePreparedForObject(String.class);
    }
    /**
     * cptype为1的spid，每个加单引号后以逗号拼接
     */
    public String getCcSpid() throws SQLException {
        // Same aggregation as getCsSpid, differing only in the cptype filter, so its result can be
        // passed straight into regUserList, orderUserList or subUserList.
        String sql = "select rtrim(xmlagg(xmlparse(content ''''||SPID||''',' wellformed) order by spid).getclobval(), ',')  spid  from " +
                "tb_sp_info where cptype='1'";

        PreparedDBUtil pdb = new PreparedDBUtil();
        pdb.preparedSelect("net3g152", sql);
        return pdb.executePreparedForObject(String.class);
    }

    /**
     * cptype为1的spid（去掉946业务）
     */
    public String getSubSpid() throws SQLException {
        // Rows whose spid is null also fail the != test, by SQL null comparison, and are left out.
        String sql = "select rtrim(xmlagg(xmlparse(content ''''||SPID||''',' wellformed) order by spid).getclobval(), ',')  spid  " +
                " from tb_sp_info where cptype='1' and spid !='946' ";

        PreparedDBUtil pdb = new PreparedDBUtil();
        pdb.preparedSelect("net3g152", sql);
        return pdb.executePreparedForObject(String.class);
    }

    /**
     * Returns the same quoted, comma-joined form for rows with cptype 3 whose isprm is 1.
     */
    public String getChSpid() throws SQLException {
        String sql = "select rtrim(xmlagg(xmlparse(content ''''||SPID||''',' wellformed) order by spid).getclobval(), ',')  spid  " +
                " from tb_sp_info where cptype='3' and  isprm='1' ";

        PreparedDBUtil pdb = new PreparedDBUtil();
        pdb.preparedSelect("net3g152", sql);
        return pdb.executePreparedForObject(String.class);
    }

    public String getCshySpid() throws SQLException {
        // Builds the quoted product list through three tables. Ftpinfo rows with status 0 give
        // product codes, which are matched to tb_itv_vac_product ids, and the td_itv_product rows
        // whose code equals such an id supply the productid values.
        String sql = "select rtrim(xmlagg(xmlparse(content ''''||productid||''',' wellformed) order by productid).getclobval(), ',')  productid  " +
                " from (select t1.productid from td_itv_product t1 where t1.code in (select id from tb_itv_vac_product where productcode in (select productid from tb_itv_ftpinfo where status = '0')))";

        PreparedDBUtil pdb = new PreparedDBUtil();
        // The iTV tables are read through the ora199 pool, not net3g152.
        pdb.preparedSelect("ora199", sql);
        return pdb.executePreparedForObject(String.class);
    }

    public List<String> getChannel() throws SQLException {
        // Each row is one string id,name,belongto read over the db_cs1747 database link; there is
        // no filter, so every channel row is returned.
        String sql = "select ID||','||NAME||','||BELONGTO from YYOS.dim_tb_channels@db_cs1747 ";
        PreparedDBUtil pdb = new PreparedDBUtil();
        pdb.preparedSelect("net3g152", sql);
        return pdb.executePreparedForList(String.class);
    }

    /**
     * Expects a ready SQL list literal in the form getCsSpid returns. Each line holds userid_spid,
     * userid twice, the earliest order time, the province, the area, the constant 1 and the
     * channel.
     */
    public List<String> regUserList(String spid) throws SQLException {
        // One row per distinct userid, spid, ORDERCHANNEL and ORDERCHANNEL2. Province loses every
        // 省 or 市 character, and area maps 西双 or 版纳 to 西双版纳. When ORDERCHANNEL is boyuan, the
        // channel is ORDERCHANNEL2 if set, otherwise boyuan; any other null channel falls back to
        // the fixed default literal. Only rows whose first eight id characters equal the order
        // date in yyyyMMdd are kept.
        String sql = "select  userid||'_'||spid||','||userid||','||userid||','||to_char(min(ordertime),'yyyyMMddHH24miss')||','||max(regexp_replace(PROVINCE,'省|市',''))"
                + "||','||max(decode(AREA,'西双','西双版纳','版纳','西双版纳',AREA) )||','||'1'||','||trim(DECODE(ORDERCHANNEL, 'boyuan',NVL(ORDERCHANNEL2,ORDERCHANNEL), NVL(ORDERCHANNEL,'kehuduan20220412') ))"
                + " from td_order_relations where ordertime >= trunc(sysdate - 1) and  ordertime < trunc(sysdate) "
                + " and  substr(id,1,8)=to_char(ordertime,'yyyyMMdd')  and  spid in (?) "
                + "  group by userid,spid,ORDERCHANNEL,ORDERCHANNEL2 ";
        // Text substitution puts the whole list in place of each ?, so the list must already carry
        // its own quotes and commas. The window covers the previous calendar day: run on the 15th
        // at 10:00, it spans the 14th from 00:00 up to the 15th at 00:00.
        sql = sql.replaceAll("[?]", spid);
        PreparedDBUtil pdb = new PreparedDBUtil();
        pdb.preparedSelect("net3g152", sql);
        return pdb.executePreparedForList(String.class);
    }

    /**
     * Same daily window, id prefix check and field cleaning as regUserList, but over
     * td_itv_user_order keyed by usermob and productid. The first field is the mobile and
     * usermob_productid comes second, the reverse of regUserList. The channel has no boyuan rule
     * and only falls back to the default when null.
     */
    public List<String> regUserListcshy(String spid) throws SQLException {
        String sql = "select   usermob || ',' || usermob || '_' || productid || ','  || usermob || ',' || " +
                " to_char(min(ordertime), 'yyyyMMddHH24miss') || ',' || " +
                " max(regexp_replace(PROVINCE,'省|市','')) || ',' || " +
                " max(decode(city,'西双','西双版纳','版纳','西双版纳',city) ) || ',' || '1' || ',' || trim(NVL(channelcode,'kehuduan20220412'))" +
                "  from td_itv_user_order" +
                " where ordertime >= trunc(sysdate - 1)" +
                " and ordertime < trunc(sysdate) " +
                " and substr(id, 1, 8) = to_char(ordertime, 'yyyyMMdd')" +
                " and productid in(?)" +
                " group by usermob, " +
                "       productid,channelcode";
        // Fills the ? with the product list, such as the one getCshySpid returns.
        sql = sql.replaceAll("[?]", spid);
        PreparedDBUtil pdb = new PreparedDBUtil();
        pdb.preparedSelect("ora199", sql);
        return pdb.executePreparedForList(String.class);
    }

    /**
     * Unions previous-day orders, stamped with ordertime and action code 1, with previous-day
     * cancellations, stamped with canceltime and code 3; for spid 946 both codes become 0. Each
     * line holds userid_spid, userid twice, the time, price times 100, 0, 0, province, area, the
     * action code, 0, the channel and VACPRODUCTID.
     */
    public List<String> orderUserList(String spid) throws SQLException {
        // The tb_sp_info join supplies price and VACPRODUCTID and drops orders whose spid has no
        // row there. union all keeps a user who ordered and cancelled on the same day as two
        // lines. Cancellations take their channel from CANCELCHANNEL and CANCELCHANNEL2 under the
        // same boyuan rule.
        String sql = "select t.userid ||'_'||t.spid || ',' || t.userid || ',' || t.userid || ',' ||to_char(t.ordertime, 'yyyyMMddHH24miss') \n" +
                "       || ',' || b.price * 100 || ',' || '0' || ',' ||'0'||','||regexp_replace(t.PROVINCE,'省|市','')||','|| decode(t.AREA,'西双','西双版纳','版纳','西双版纳',t.AREA) " +
                "   ||','||decode(t.spid,'946','0','1') ||','||'0'||','||trim(DECODE(t.ORDERCHANNEL, 'boyuan',NVL(t.ORDERCHANNEL2,t.ORDERCHANNEL), NVL(t.ORDERCHANNEL,'kehuduan20220412') ))||','||b.VACPRODUCTID\n" +
                "  from (select *\n" +
                "          from td_order_relations\n" +
                "         where ordertime >= trunc(sysdate - 1) and  ordertime < trunc(sysdate)\n" +
                "           and spid in (?)) t\n" +
                "  join (select *\n" +
                "          from tb_sp_info\n" +
                "         where spid in (?)) b\n" +
                "    on t.spid = b.spid\n" +
                "\n" +
                "union all \n" +
                "select t.userid ||'_'||t.spid|| ',' || t.userid || ',' || t.userid || ',' ||to_char(t.canceltime, 'yyyyMMddHH24miss') \n" +
                "       || ',' || b.price * 100 || ',' || '0' || ',' ||'0'||','||regexp_replace(t.PROVINCE,'省|市','')||','|| decode(t.AREA,'西双','西双版纳','版纳','西双版纳',t.AREA)" +
                " ||','||decode(t.spid,'946','0','3')||','||'0'||','||trim(DECODE(t.CANCELCHANNEL, 'boyuan',NVL(t.CANCELCHANNEL2,t.CANCELCHANNEL), NVL(t.CANCELCHANNEL,'kehuduan20220412') ))||','||b.VACPRODUCTID\n" +
                "  from (select *\n" +
                "          from td_order_relations\n" +
                "         where  canceltime >= trunc(sysdate - 1) and  canceltime < trunc(sysdate)\n" +
                "           and spid in (?)) t\n" +
                "  join (select *\n" +
                "          from tb_sp_info\n" +
                "         where spid in (?)) b\n" +
                "    on t.spid = b.spid";
        // All four placeholders receive the same list, so the relation filter and the tb_sp_info
        // filter match the same ids.
        sql = sql.replaceAll("[?]", spid);
        PreparedDBUtil pdb = new PreparedDBUtil();
        pdb.preparedSelect("net3g152", sql);
        return pdb.executePreparedForList(String.class);

    }

    /**
     * iTV form of orderUserList. Fee times 100 takes the place of price, and the action codes are
     * a fixed 1 for orders and 3 for cancellations, with no 946 exception. The last field is
     * productcode, found by joining td_itv_product.code to tb_itv_vac_product.id; a product
     * without that match yields no line.
     */
    public List<String> orderUserListcshy(String spid) throws SQLException {
        String sql = "select  t.usermob || '_' || t.productid || ',' || t.usermob || ',' || t.usermob || ',' ||" +
                "        to_char(t.ordertime, 'yyyyMMddHH24miss') || ',' || b.fee * 100 || ',' ||" +
                " '0' || ',' || '0' || ',' ||" +
                "        regexp_replace(t.PROVINCE,'省|市','') || ',' ||" +
                "  decode(t.city,'西双','西双版纳','版纳','西双版纳',t.city)" +
                " || ',' ||" +
                "         '1'  || ',' || '0' || ',' || trim(NVL(t.channelcode,'kehuduan20220412')) ||" +
                " ',' ||  t2.productcode" +
                "  from (select *" +
                "          from td_itv_user_order" +
                "         where ordertime >= trunc(sysdate - 1)" +
                "           and ordertime < trunc(sysdate)" +
                "           and productid in (?)) t" +
                "   join (select * from td_itv_product where productid in (?)) b" +
                "     on t.productid  = b.productid" +
                "  join tb_itv_vac_product t2 on b.code = t2.id" +
                " union all " +
                "select   t.usermob || '_' || t.productid || ',' || t.usermob || ','|| t.usermob || ',' ||" +
                "        to_char(t.canceltime, 'yyyyMMddHH24miss') || ',' || b.fee*100 || ',' ||" +
                " '0' || ',' || '0' || ',' ||" +
                "        regexp_replace(t.PROVINCE,'省|市','') || ',' ||" +
                "  decode(t.city,'西双','西双版纳','版纳','西双版纳',t.city)" +
                " || ',' ||" +
                "        '3' || ',' || '0' || ',' || trim(NVL(t.channelcode,'kehuduan20220412')) ||" +
                " ',' ||  t2.productcode" +
                "  from (select *" +
                "          from td_itv_user_order" +
                "         where canceltime >= trunc(sysdate - 1)" +
                "           and canceltime < trunc(sysdate)" +
                "           and productid in (?)) t" +
                "   join (select * from td_itv_product where productid in (?)) b" +
                "     on t.productid = b.productid" +
                "  join tb_itv_vac_product t2 on b.code = t2.id";
        // Fills all four placeholders with the one product list, as in orderUserList.
        sql = sql.replaceAll("[?]", spid);
        PreparedDBUtil pdb = new PreparedDBUtil();
        pdb.preparedSelect("ora199", sql);
        return pdb.executePreparedForList(String.class);

    }

    /**
     * 订阅
     */
    public List<String> subUserList(String spid) throws SQLException {
        // Snapshot of subscriptions alive at the end of last month: ordered on or before that
        // month's last day at 23:59:59, and ending after it or never. Run on 15 March, the cutoff
        // is the last day of February at 23:59:59. The time field is sysdate - 1, the run time
        // minus one day, and the action code is the constant 2. There is no grouping, so each
        // matching relation row gives one line.
        String sql = "select t.userid||'_'||t.spid || ',' || t.userid || ',' || t.userid || ',' ||to_char(sysdate-1, 'yyyyMMddHH24miss') \n" +
                "       || ',' || b.price * 100 || ',' || '0' || ',' ||'0'||','||regexp_replace(t.PROVINCE,'省|市','')||','|| " +
                "decode(t.AREA,'西双','西双版纳','版纳','西双版纳',t.AREA) ||','||'2' ||','||'0'||','||trim(DECODE(t.ORDERCHANNEL, 'boyuan',NVL(t.ORDERCHANNEL2,t.ORDERCHANNEL), NVL(t.ORDERCHANNEL,'kehuduan20220412')))||','||b.VACPRODUCTID\n" +
                "  from (select *\n" +
                "          from td_order_relations\n" +
                "         where  ordertime <= last_day(add_months(to_date(to_char(sysdate,'yyyyMMdd')||'235959','yyyyMMddhh24miss'),-1))  and  (endtime >last_day(add_months(to_date(to_char(sysdate,'yyyyMMdd')||'235959','yyyyMMddhh24miss'),-1)) or  endtime is null )\n" +
                "           and spid in (?)) t\n" +
                "  join (select *\n" +
                "          from tb_sp_info\n" +
                "         where spid in (?)) b\n" +
                "  on t.spid = b.spid ";
        // Both placeholders get the same list, keeping the relation and tb_sp_info filters
        // aligned.
        sql = sql.replaceAll("[?]", spid);
        PreparedDBUtil pdb = new PreparedDBUtil();
        pdb.preparedSelect("net3g152", sql);
        return pdb.executePreparedForList(String.class);
    }

    public List<String> subUserListcshy(String spid) throws SQLException {
        // iTV counterpart of subUserList, with the same month-end cutoff, constant code 2 and
        // sysdate - 1 time field. It adds fee times 100 and the productcode joined through
        // tb_itv_vac_product.
        String sql = "select  t.usermob || '_' || t.productid || ','" +
                "|| t.usermob || ','" +
                "  || t.usermob || ',' || " +
                "        to_char(sysdate - 1, 'yyyyMMddHH24miss') || ',' || b.fee * 100 || ',' || '0' || ',' ||" +
                " '0' || ',' ||" +
                " " +
                "        regexp_replace(t.PROVINCE,'省|市','') || ',' ||" +
                "  decode(t.city,'西双','西双版纳','版纳','西双版纳',t.city)" +
                " || ',' || '2' || ',' || '0' || ',' || trim(NVL(t.channelcode,'kehuduan20220412')) " +
                " || ',' || t2.productcode" +
                "  from (select *" +
                "           from td_itv_user_order" +
                "          where ordertime <=" +
                "                last_day(add_months(to_date(to_char(sysdate, 'yyyyMMdd') ||" +
                "                                            '235959'," +
                "                                            'yyyyMMddhh24miss')," +
                "                                    -1))" +
                "            and (endtime >" +
                "                last_day(add_months(to_date(to_char(sysdate, 'yyyyMMdd') ||" +
                "                                             '235959'," +
                "                                            'yyyyMMddhh24miss')," +
                "                                   -1)) or" +
                "                endtime is null)" +
                "            and productid in (?)) t" +
                " join (select * from td_itv_product where productid in (?)) b" +
                "     on t.productid = b.productid" +
                " join tb_itv_vac_product t2 on b.code = t2.id";
        // Fills both placeholders with the product list.
        sql = sql.replaceAll("[?]", spid);
        PreparedDBUtil pdb = new PreparedDBUtil();
        pdb.preparedSelect("ora199", sql);
        return pdb.executePreparedForList(String.class);
    }

    public List<String> flowUserList(String spid) throws SQLException {
        // Unions two previous-day sources, each grouped per userid and spid. The first is
        // TL_CDN_FLOWSPCONS_LOG, read over the Dl_83_Flow link, keeping rows with FLOW above zero;
        // the second is TD_ACTIVECLIENT_REC rows with activetype 2. A line holds userid_spid,
        // userid twice, the constant 1, the earliest insert time, province and area, with no
        // channel. union all does not remove duplicates, so a user found in both sources gives two
        // lines.
        String sql = "select userid||'_'||spid||','||userid||','||userid||','||'1'||','||to_char(min(inserttime),'yyyyMMddHH24miss')||','||max(regexp_replace(PROVINCE,'省|市',''))"
                + "||','||max(decode(AREA,'西双','西双版纳','版纳','西双版纳',AREA) )" +
                " from TL_CDN_FLOWSPCONS_LOG@Dl_83_Flow  where inserttime>=trunc(sysdate-1) and inserttime <trunc(sysdate) " +
                "and  spid in (?) and  FLOW>0 " +
                "group by userid,spid " +
                "union all " +
                "    select  userid||'_'||spid||','||userid||','||userid||','||'1'||','||to_char(min(inserttime),'yyyyMMddHH24miss')||',' ||max(regexp_replace(PROVINCE,'省|市',''))"
                + "||','||max(decode(AREA,'西双','西双版纳','版纳','西双版纳',AREA) ) " +
                "from TD_ACTIVECLIENT_REC where spid in(?) and activetype = '2'  " +
                " and  inserttime>=trunc(sysdate-1) and inserttime <trunc(sysdate)  group by userid,spid ";
        // Both placeholders get the spid list.
        sql = sql.replaceAll("[?]", spid);
        PreparedDBUtil pdb = new PreparedDBUtil();
        pdb.preparedSelect("net3g152", sql);
        return pdb.executePreparedForList(String.class);
    }

    public List<String> activeUserListcshy(String spid) throws SQLException {
        // Takes previous-day orders and previous-day cancellations from td_itv_user_order, joined
        // to td_itv_product only to keep products present there. Both parts print t.ordertime as
        // the time field, including the part selected by canceltime, plus a constant 1 in the
        // fourth field. A user who ordered and cancelled on the same day therefore appears twice.
        String sql = "select   t.usermob || '_' || t.productid || ',' || t.usermob || ',' || t.usermob || ',' || " +
                " '1' " +
                " ||  ',' ||" +
                "       to_char(t.ordertime, 'yyyyMMddHH24miss') || ',' ||" +
                "        regexp_replace(t.PROVINCE,'省|市','') || ',' ||" +
                "  decode(t.city,'西双','西双版纳','版纳','西双版纳',t.city)" +
                " || ',' || trim(NVL(t.channelcode,'kehuduan20220412'))" +
                "  from (select *" +
                "          from td_itv_user_order" +
                "         where ordertime >= trunc(sysdate - 1)" +
                "           and ordertime < trunc(sysdate)" +
                "           and productid in (?)) t" +
                "   join (select * from td_itv_product where productid in (?)) b" +
                "     on t.productid  = b.productid" +

                " union all " +
                "select  t.usermob || '_' || t.productid || ',' || t.usermob || ',' || t.usermob || ',' || " +
                " '1' " +
                " ||  ',' ||" +
                "       to_char(t.ordertime, 'yyyyMMddHH24miss') || ',' ||" +
                "        regexp_replace(t.PROVINCE,'省|市','') || ',' ||" +
                "  decode(t.city,'西双','西双版纳','版纳','西双版纳',t.city)" +
                " || ',' || trim(NVL(t.channelcode,'kehuduan20220412'))" +
                "  from (select *" +
                "          from td_itv_user_order" +
                "         where canceltime >= trunc(sysdate - 1)" +
                "           and canceltime < trunc(sysdate)" +
                "           and productid in (?)) t" +
                "   join (select * from td_itv_product where productid in (?)) b" +
                "     on t.productid = b.productid";
        // Fills both placeholders with the product list, such as the one getCshySpid returns.
        sql = sql.replaceAll("[?]", spid);
        PreparedDBUtil pdb = new PreparedDBUtil();
        pdb.preparedSelect("ora199", sql);
        return pdb.executePreparedForList(String.class);
    }

}
