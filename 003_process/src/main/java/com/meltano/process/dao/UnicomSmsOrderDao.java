/*
 * Reads and updates rows of TD_UNICOMSMS_ORDERREC on the "net3g" database. getInvokeShareData
 * picks rows still marked RESULTCODE '1', and updShareStatus writes a result back onto one row by
 * ID.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.PreparedDBUtil;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class UnicomSmsOrderDao {
  private Logger log = Logger.getLogger("smsorder");

  public void updShareStatus(String id, String resultcode, String resultinfo, String times) throws SQLException {
    String sql = " UPDATE TD_UNICOMSMS_ORDERREC SET RESULTCODE = ? , RESULTINFO = ?, TIMES = ? WHERE ID = ? ";
    // Values bind in placeholder order, with ID last for the WHERE clause.
    SQLExecutor.updateWithDBName("net3g", sql, new Object[] { resultcode, resultinfo, times, id});
  }

  public List<HashMap> getInvokeShareData() {
    // Sorting inside the subquery before ROWNUM is applied yields the oldest rows from the past
    // ten days, at most 999 of them.
    String sql = " SELECT * FROM (SELECT * FROM TD_UNICOMSMS_ORDERREC " + " WHERE INSERTTIME > SYSDATE - 10 " + " AND RESULTCODE = '1' " + "  ORDER BY INSERTTIME) " + " WHERE ROWNUM < 1000 ";

    PreparedDBUtil pdb = new PreparedDBUtil();
    try {
      pdb.preparedSelect("net3g", sql);
      return pdb.executePreparedForList(HashMap.class);
    } catch (Exception e) {
     e.printStackTrace();
    }

    // Any query failure ends here, so callers get null rather than an exception.
    return null;
  }

  public static void main(String[] args) {
    UnicomSmsOrderDao dao = new UnicomSmsOrderDao();
    System.out.println(dao.getInvokeShareData());
  }
}
