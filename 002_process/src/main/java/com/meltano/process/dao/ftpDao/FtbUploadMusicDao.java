package com.meltano.process.dao.ftpDao;

import com.meltano.process.bean.ftpBean.MusicActiveBean;
import com.meltano.process.bean.ftpBean.MusicOrder;
import com.meltano.process.bean.ftpBean.MusicReg;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * @Description: 全部sp音乐上传ftp 的dao
 */
public class FtbUploadMusicDao {
    private static FtbUploadMusicDao instance = new FtbUploadMusicDao();

    private FtbUploadMusicDao() {

    }

    public static FtbUploadMusicDao getInstance() {
        return instance;
    }

    /**
     * Prepares the query on net3g152 with each IN (?) opened to one placeholder per service of
     * the spid list ('1032','1006' in music.properties), and binds the services in order.
     */
    static PreparedDBUtil prepare(String sql, String spid) throws SQLException {
        String[] spids = spid.replace("'", "").split(",");
        int lists = sql.split("\\(\\?\\)", -1).length - 1;
        PreparedDBUtil pdb = new PreparedDBUtil();
        pdb.preparedSelect("net3g152", sql.replace("(?)", "(" + String.join(",", Collections.nCopies(spids.length, "?")) + ")"));
        for (int i = 0; i < lists * spids.length; i++) {
            pdb.setString(i + 1, spids[i % spids.length].trim());
        }
        return pdb;
    }

    /**
     * A partition name cannot be a bind variable: it is written as a quoted identifier.
     */
    public static String partition(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public List<String> findOrderPar() {
        //表分区sql语句
        String sql = "select partition_name from dba_tab_partitions where table_owner='NET3G' and table_name='TD_ORDER_RELATIONS' ORDER BY partition_position DESC";

        try {
            PreparedDBUtil pdb = new PreparedDBUtil();
            pdb.preparedSelect("net3g152", sql);
            return pdb.executePreparedForList(String.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //注册音乐cq
    public List<MusicReg> findRegCqList(String spid){

        String sql = "SELECT\n" +
                "	ord.ID userRegistId,\n" +
                "	ord.USERID userAccount,\n" +
                "	'CQ' productInfoId,\n" +
                "	info.VACPRODUCTID  commodityInfoId,\n" +
                "	TO_CHAR(ord.ORDERTIME , 'yyyy-MM-dd hh24:mi:ss' ) userRegistTime \n" +
                "FROM\n" +
                "	NET3G.TD_ORDER_RELATIONS ord\n" +
                "	LEFT JOIN NET3G.TB_SP_INFO info ON ord.SPID = info.SPID \n" +
                "	AND ord.CPID = info.CPID \n" +
                "WHERE\n" +
                "	ord.ORDERTIME BETWEEN TO_DATE( to_char( TRUNC( SYSDATE ) - 1, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n" +
                "	AND TO_DATE( to_char( TRUNC( SYSDATE ) - 1 / 86400, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n" +
                "	AND ord.SPID IN (?)\n" +
                "ORDER BY\n" +
                "	userRegistTime DESC ";

        try {
            PreparedDBUtil pdb = prepare(sql, spid);
            return pdb.executePreparedForList(MusicReg.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    //注册音乐cw
    public List<MusicReg> findRegCwList(String spid){

        String sql = "SELECT\n" +
                "	ord.ID userRegistId,\n" +
                "	ord.USERID userAccount,\n" +
                "	'CW' productInfoId,\n" +
                "	info.VACPRODUCTID  commodityInfoId,\n" +
                "	TO_CHAR(ord.ORDERTIME , 'yyyy-MM-dd hh24:mi:ss' ) userRegistTime \n" +
                "FROM\n" +
                "	NET3G.TD_ORDER_RELATIONS ord\n" +
                "	LEFT JOIN NET3G.TB_SP_INFO info ON ord.SPID = info.SPID \n" +
                "	AND ord.CPID = info.CPID \n" +
                "WHERE\n" +
                "	ord.ORDERTIME BETWEEN TO_DATE( to_char( TRUNC( SYSDATE ) - 1, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n" +
                "	AND TO_DATE( to_char( TRUNC( SYSDATE ) - 1 / 86400, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n" +
                "	AND ord.SPID IN (?)\n" +
                "ORDER BY\n" +
                "	userRegistTime DESC ";

        try {
            PreparedDBUtil pdb = prepare(sql, spid);
            return pdb.executePreparedForList(MusicReg.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //订购关系cw
    public List<MusicOrder> findOrderCwList(String spid){
        String sql = "SELECT\n" +
                "	ord.ID userPayId,\n" +
                "	ord.USERID userAccount,\n" +
                "	'CW' productInfoId,\n" +
                "	info.VACPRODUCTID commodityInfoId,\n" +
                "	TO_CHAR(ord.ORDERTIME, 'yyyy-MM-dd hh24:mi:ss' ) userPayTime,\n" +
                "	TO_CHAR(info.PRICE*100 ) userPayFee,\n" +
                "	0 userPayCode \n" +
                "FROM\n" +
                "	NET3G.TD_ORDER_RELATIONS ord\n" +
                "	LEFT JOIN NET3G.TB_SP_INFO info ON ord.SPID = info.SPID \n" +
                "	AND ord.CPID = info.CPID \n" +
                "WHERE\n" +
                "	ord.ORDERTIME BETWEEN TO_DATE( to_char( TRUNC( SYSDATE ) - 1, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n" +
                "	AND TO_DATE( to_char( TRUNC( SYSDATE ) - 1 / 86400, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n" +
                "	AND ord.SPID IN (?) \n" +
                "	UNION ALL\n" +
                "SELECT\n" +
                "  '' userPayId,\n" +
                "  ord.USERID userAccount,\n" +
                "  'CW' productInfoId,\n" +
                "  info.VACPRODUCTID commodityInfoId,\n" +
                "  TO_CHAR(ord.INSERTTIME, 'yyyy-MM-dd hh24:mi:ss' ) userPayTime,\n" +
                "  TO_CHAR(info.PRICE*100 ) userPayFee,\n" +
                "  0 userPayCode \n" +
                "FROM\n" +
                "  NET3G.TL_CONTINUEORDER_LOG ord\n" +
                "  LEFT JOIN NET3G.TB_SP_INFO info ON ord.SPID = info.SPID \n" +
                "WHERE\n" +
                "  ord.INSERTTIME BETWEEN  TRUNC( SYSDATE ) - 1\n" +
                "  AND TRUNC( SYSDATE ) - 1 / 86400\n" +
                "  AND\n" +
                " ord.SPID IN (?) ORDER BY\n" +
                "	userPayTime DESC\n";

        try {
            PreparedDBUtil pdb = prepare(sql, spid);
            return pdb.executePreparedForList(MusicOrder.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //订购关系cq
    public List<MusicOrder> findOrderCqList(String spid){

        String sql = "SELECT\n" +
                "	ord.ID userPayId,\n" +
                "	ord.USERID userAccount,\n" +
                "	'CQ' productInfoId,\n" +
                "	info.VACPRODUCTID commodityInfoId,\n" +
                "	TO_CHAR(ord.ORDERTIME, 'yyyy-MM-dd hh24:mi:ss' ) userPayTime,\n" +
                "	TO_CHAR(info.PRICE*100 ) userPayFee,\n" +
                "	0 userPayCode \n" +
                "FROM\n" +
                "	NET3G.TD_ORDER_RELATIONS ord\n" +
                "	LEFT JOIN NET3G.TB_SP_INFO info ON ord.SPID = info.SPID \n" +
                "	AND ord.CPID = info.CPID \n" +
                "WHERE\n" +
                "	ord.ORDERTIME BETWEEN TO_DATE( to_char( TRUNC( SYSDATE ) - 1, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n" +
                "	AND TO_DATE( to_char( TRUNC( SYSDATE ) - 1 / 86400, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n" +
                "	AND ord.SPID IN (?) \n" +
                "union all\n" +
                "SELECT\n" +
                "  '' userPayId,\n" +
                "  ord.USERID userAccount,\n" +
                "  'CQ' productInfoId,\n" +
                "  info.VACPRODUCTID commodityInfoId,\n" +
                "  TO_CHAR(ord.INSERTTIME, 'yyyy-MM-dd hh24:mi:ss' ) userPayTime,\n" +
                "  TO_CHAR(info.PRICE*100 ) userPayFee,\n" +
                "  0 userPayCode \n" +
                "FROM\n" +
                "  NET3G.TL_CONTINUEORDER_LOG ord\n" +
                "  LEFT JOIN NET3G.TB_SP_INFO info ON ord.SPID = info.SPID \n" +
                "WHERE\n" +
                "  ord.INSERTTIME BETWEEN  TRUNC( SYSDATE ) - 1\n" +
                "  AND TRUNC( SYSDATE ) - 1 / 86400\n" +
                "  AND\n" +
                " ord.SPID IN (?) ORDER BY\n" +
                "	userPayTime DESC\n";

        try {
            PreparedDBUtil pdb = prepare(sql, spid);
            return pdb.executePreparedForList(MusicOrder.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //激活记录
    public List<MusicActiveBean> findActiveList(String name, String spid, String parName){
        String sql = "SELECT\n" +
                " MIN( flow.ID ) userVisitId,\n" +
                " flow.USERID userVisitAccount,\n" +
                " 'CW' productInfoId,\n" +
                " info.VACPRODUCTID commodityInfoId ,\n" +
                " \n" +
                " TO_CHAR(MIN(flow.STARTTIME),'yyyy-MM-dd hh24:mi:ss')  userVisitStartTime\n" +
                "FROM \n" +
                " NET3G.TD_FLOW_CONSUME partition(?) flow\n" +
                " JOIN NET3G.TD_ORDER_RELATIONS partition(#) ord ON flow.CPID  in (select flowcp from vb_flowcp_config where cpid=ord.CPID)\n" +
                " AND flow.USERID = ord.USERID \n" +
                " AND ord.SPID IN (@)  \n" +
                " AND ( NVL( ord.ENDTIME, TO_DATE( '1987-01', 'YYYY-mm' )) = TO_DATE( '1987-01', 'YYYY-mm' ) OR ord.ENDTIME >= TO_DATE( to_char( TRUNC( SYSDATE ) - 1 / 86400, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) )\n" +
                " LEFT JOIN NET3G.TB_SP_INFO info ON ord.SPID = info.SPID \n" +
                " AND ord.CPID = info.CPID \n" +
                "WHERE\n" +
                " flow.STARTTIME BETWEEN TO_DATE( to_char( TRUNC( SYSDATE ) - 1, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n" +
                " AND TO_DATE( to_char( TRUNC( SYSDATE ) - 1 / 86400, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n" +
                "GROUP BY\n" +
                " flow.USERID,info.VACPRODUCTID";

        sql =  sql.replace("partition(?)", "partition(" + partition(name) + ")");
        sql =  sql.replace("#", partition(parName));
        sql =  sql.replace("(@)", "(?)");


        try {
            PreparedDBUtil pdb = prepare(sql, spid);
            return pdb.executePreparedForList(MusicActiveBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    //激活记录 CQ
    public List<MusicActiveBean> findActiveCqList(String name, String spid, String parName){
        String sql = "SELECT\n" +
                " MIN( flow.ID ) userVisitId,\n" +
                " flow.USERID userVisitAccount,\n" +
                " 'CQ' productInfoId,\n" +
                " info.VACPRODUCTID commodityInfoId ,\n" +
                " \n" +
                " TO_CHAR(MIN(flow.STARTTIME),'yyyy-MM-dd hh24:mi:ss')  userVisitStartTime\n" +
                "FROM \n" +
                " NET3G.TD_FLOW_CONSUME partition(?) flow\n" +
                " JOIN NET3G.TD_ORDER_RELATIONS partition(#) ord ON flow.CPID  in (select flowcp from vb_flowcp_config where cpid=ord.CPID)\n" +
                " AND flow.USERID = ord.USERID \n" +
                " AND ord.SPID IN (@)  \n" +
                " AND ( NVL( ord.ENDTIME, TO_DATE( '1987-01', 'YYYY-mm' )) = TO_DATE( '1987-01', 'YYYY-mm' ) OR ord.ENDTIME >= TO_DATE( to_char( TRUNC( SYSDATE ) - 1 / 86400, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) )\n" +
                " LEFT JOIN NET3G.TB_SP_INFO info ON ord.SPID = info.SPID \n" +
                " AND ord.CPID = info.CPID \n" +
                "WHERE\n" +
                " flow.STARTTIME BETWEEN TO_DATE( to_char( TRUNC( SYSDATE ) - 1, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n" +
                " AND TO_DATE( to_char( TRUNC( SYSDATE ) - 1 / 86400, 'yyyy-MM-dd hh24:mi:ss' ), 'yyyy-MM-dd hh24:mi:ss' ) \n" +
                "GROUP BY\n" +
                " flow.USERID,info.VACPRODUCTID";

        sql =  sql.replace("partition(?)", "partition(" + partition(name) + ")");
        sql =  sql.replace("#", partition(parName));
        sql =  sql.replace("(@)", "(?)");


        try {
            PreparedDBUtil pdb = prepare(sql, spid);
            return pdb.executePreparedForList(MusicActiveBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    //按分区上界值查找流量表的分区名
    public String getAno(String time) {
        String sql = "SELECT PARTITION_NAME FROM(SELECT TABLE_OWNER,TABLE_NAME,PARTITION_NAME,LONG_HELP.SUBSTR_OF('SELECT HIGH_VALUE FROM DBA_TAB_PARTITIONS WHERE TABLE_OWNER=:TABLE_OWNER AND TABLE_NAME=:TABLE_NAME AND PARTITION_NAME=:PARTITION_NAME',1,4000,'TABLE_OWNER',TABLE_OWNER,'TABLE_NAME',\n" +
                "TABLE_NAME,'PARTITION_NAME',PARTITION_NAME) HIGH_VALUE FROM DBA_TAB_PARTITIONS where table_owner='NET3G' and table_name='TD_FLOW_CONSUME'  ) where  high_value like  '%' || ? || '%'";
        try {
            PreparedDBUtil pdb = new PreparedDBUtil();
            pdb.preparedSelect("net3g152", sql);
            pdb.setString(1, time);
            return pdb.executePreparedForObject(String.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }



    //流量记录
    public List<String> findFlowList(String parName){

        String sql = "select userid||'\u0001'||cpid||'\u0001'||to_char(starttime,'yyyy-MM-dd hh24:mi:ss')||'\u0001'||flow \n" +
                "  from TD_FLOW_CONSUME partition(?) t\n" +
                " where cpid in ('aiqy','mangtv16','zmkb','ali','bilibl','kuaishou','taysxy','youtu','mangtv',\n" +
                " 'leshilt','ppsport','tencent','fhcp','xueguoxue','huashuapp','pptv')\n" +
                "   and starttime between trunc(sysdate - 1) and trunc(sysdate)\n" +
                " order by inserttime desc";


        sql =  sql.replace("?", partition(parName));

        try {
            PreparedDBUtil pdb = new PreparedDBUtil();
            pdb.preparedSelect("net3g152", sql);
            return pdb.executePreparedForList(String.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void main(String[] args) {
        String sql = "select userid||'\u0001'||cpid||'\u0001'||to_char(starttime,'yyyy-MM-dd hh24:mi:ss')||'\u0001'||flow \n" +
                "  from TD_FLOW_CONSUME partition(?) t\n" +
                " where cpid in ('aiqy','mangtv16','zmkb','ali','bilibl','kuaishou','taysxy','youtu','mangtv',\n" +
                " 'leshilt','ppsport','tencent','fhcp','xueguoxue','huashuapp','pptv')\n" +
                "   and starttime between trunc(sysdate - 1) and trunc(sysdate)\n" +
                " order by inserttime desc";
        sql = sql.replaceAll("[?]", "parName");

    }

}
