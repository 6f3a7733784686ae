/*
 * Decides whether a user is blacklisted for a cpid by counting TB_CHANGSHIBLACK_INFO rows with
 * status 0 on the net3g database.
 */
package com.meltano.process.dao;

import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.apache.commons.lang.math.NumberUtils;
import org.springframework.stereotype.Component;

@Component
public class ChangshiBlackDao {
    
    
      public boolean isBlackUser(String userid,String cpid) throws SQLException{
    	  String sql = "select count(1) from TB_CHANGSHIBLACK_INFO where userid =? and cpid=? and status=0";
    	  // NumberUtils.toLong gives 0 for a null or non-numeric count, so in that case the user
    	  // is treated as not blacklisted.
    	  if(NumberUtils.toLong(SQLExecutor.queryFieldWithDBName("net3g",sql,userid,cpid))>0){
    		  return true;
    	  }
    	  return false;
      }
      /**
       * Runs one lookup with sample arguments and prints true or false.
       */
      public static void main(String[] args) throws SQLException {
		  ChangshiBlackDao dao =new ChangshiBlackDao();
		  System.out.println(dao.isBlackUser("13000000000", "changshis"));
		
	}
    
	 

}
