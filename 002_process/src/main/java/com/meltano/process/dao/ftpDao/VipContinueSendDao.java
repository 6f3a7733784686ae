/*
 * Reads and writes VIP renewal data through PreparedDBUtil on the "net3g152" pool, exposed through
 * one eagerly created shared instance. queryContinueVipUser selects this month's renewal
 * candidates from td_bussiness_handle. queryVipcontinue loads one user's row from the same table.
 * insertVipsend and insertPseudocode record a renewal and a pseudocode-to-user link.
 * queryPseudocode and updateByPseudocode read the pseudocodes in TD_QQRES1018 and attach a user ID
 * to them. Failures are printed rather than thrown: reads return null and writes return 1.
 */
package com.meltano.process.dao.ftpDao;

import com.meltano.process.bean.ftpBean.UserDetail;
import com.meltano.process.bean.ftpBean.VipContinuesend;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.util.List;

import org.apache.log4j.Logger;

public class VipContinueSendDao {
	
	private static Logger logger = Logger.getLogger(VipContinueSendDao.class);
	/**
	 * Created when the class loads, so getInstance needs no locking and always returns this one
	 * object.
	 */
	private static VipContinueSendDao instance = new VipContinueSendDao();
	
	private VipContinueSendDao()
	{
		
	}
	
	public static VipContinueSendDao getInstance()
	{
		return instance;
	}
	
	/**
	 * 查询符合连包条件的VIP用户
	 */
	public List<UserDetail> queryContinueVipUser()
	{
		// A user qualifies when EFFECTIVETIME and VIPTIME fall in an earlier month than now,
		// ENDTIME is after today, VIPSTATUS is 0, ORDERSTATUS is 0 or 1, ACTIVETYPE is 1 and spid
		// is '6'. The user must also be in tl_data_comple for the current yyyymm and absent from
		// tl_data_comple_chunjie_td for it. The zero-padded month and day strings compare in the
		// same order as the dates they come from.
		String sql = "select distinct USERID,province ,ordertime ,canceltime ,orderstatus,orderchannel,vipstatus,viptime,endtime ,oldcanceltime ,usertype ,effectivetime from td_bussiness_handle"+
					 " where to_char(EFFECTIVETIME,'yyyy-MM') < to_char(sysdate,'yyyy-MM')"+
					 " and to_char(ENDTIME,'yyyy/mm/dd')>to_char(sysdate,'yyyy/mm/dd') and VIPSTATUS = 0"+
					 " and to_char(VIPTIME,'yyyy-MM') < to_char(sysdate,'yyyy-MM') and (ORDERSTATUS=0 or ORDERSTATUS=1)"+
					 " and ACTIVETYPE = 1  and spid='6'"+
					 " and userid in ( select userid from wosdk.tl_data_comple  where  MONTHFLAG = to_char(sysdate,'yyyymm'))"+
					 " and userid not in(select userid from wosdk.tl_data_comple_chunjie_td  where  MONTHFLAG = to_char(sysdate,'yyyymm'))";
		 
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("net3g152", sql);
			return pdb.executePreparedForList(UserDetail.class);
    		
        } catch (Exception e) { 
        	e.printStackTrace();
        	return null;
        }
	}
	
	public int insertVipsend(VipContinuesend send)
	{
		// ID is built in SQL as a 14-digit yyyyMMddHH24miss timestamp followed by
		// SEQ_COMMON6.nextval. INSERTTIME is set to sysdate, so neither comes from the bean.
		String sql = "insert into TD_VIP_CONTINUESEND (ID, USERID, PROVINCE, ORDERTIME, CANCELTIME, ORDERSTATUS, ORDERCHANNEL, VIPSTATUS, VIPTIME,"+
					 " ENDTIME, OLDCANCELTIME, USERTYPE, EFFECTIVETIME, INSERTTIME, PSEUDOCODE, BAK, ACTIVETYPE) values"+
					 "(to_char(sysdate,'yyyyMMddHH24miss')||SEQ_COMMON6.nextval,?,?,to_date(?,'yyyy/MM/dd hh24:mi:ss'),to_date(?,'yyyy/MM/dd hh24:mi:ss'),?,?,?,to_date(?,'yyyy/MM/dd hh24:mi:ss'),to_date(?,'yyyy/MM/dd hh24:mi:ss'),"+
					 "to_date(?,'yyyy/MM/dd hh24:mi:ss'),?,to_date(?,'yyyy/MM/dd hh24:mi:ss'),sysdate,?,?,?)";
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			
			// The indexes follow the placeholders in order. The date fields (order, cancel, VIP,
			// end, old cancel and effective time) must be strings in 'yyyy/MM/dd hh24:mi:ss' form,
			// or to_date fails and the method returns 1.
			pdb.setString(1,send.getUserid() );
			pdb.setString(2,send.getProvince() );
			pdb.setString(3,send.getOrdertime() );
			pdb.setString(4,send.getCanceltime() );
			pdb.setString(5,send.getOrderstatus() );
			pdb.setString(6,send.getOrderchannel() );
			pdb.setString(7,send.getVipstatus() );
			pdb.setString(8,send.getViptime() );
			pdb.setString(9,send.getEndtime() );
			pdb.setString(10,send.getOldcanceltime() );
			pdb.setString(11,send.getUsertype() );
			pdb.setString(12,send.getEffectivetime() );
			pdb.setString(13,send.getPseudocode() );
			pdb.setString(14,send.getBak());
			pdb.setString(15,send.getActivetype() );
			
			pdb.executePrepared();
			// Returns 0 on success and 1 on any exception, so callers check the number rather than
			// catch.
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		
	}
	
	public int insertPseudocode(VipContinuesend send)
	{
		// Stores only the pseudocode and user ID, with inserttime set from the database clock.
		String sql = "insert into TD_VIP_NEXTMONTH(PSEUDOCODE,USERID,inserttime) values (?,?,sysdate)";
		 
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, send.getPseudocode());
			pdb.setString(2, send.getUserid());
			pdb.executePrepared();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
	}
	
	
	public List<VipContinuesend> queryPseudocode()
	{
		// Has no WHERE clause, so it returns every pseudocode in the table. Only the PSEUDOCODE
		// column is filled in each bean.
		String sql = "select PSEUDOCODE from TD_QQRES1018";
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("net3g152", sql);
			return pdb.executePreparedForList(VipContinuesend.class);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public int updateByPseudocode(VipContinuesend send)
	{
		// Every row with this pseudocode gets the new USERID. A pseudocode with no rows still
		// returns 0.
		String sql = "update TD_QQRES1018 set USERID = ? where PSEUDOCODE = ?";
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedUpdate("net3g152", sql);
			pdb.setString(1, send.getUserid());
			pdb.setString(2, send.getPseudocode());
			pdb.executePrepared();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 1;
		}
		
		
	}
	
	/**
	 * 根据UserID 查询连包用户
	 * @param userid
	 */
	public VipContinuesend queryVipcontinue(String userid)
	{
		// Unlike queryContinueVipUser, this query has no DISTINCT and no status filters. The user
		// ID alone picks the row.
		String sql = "select USERID,PROVINCE ,ORDERTIME ,CANCELTIME,ORDERSTATUS ,ORDERCHANNEL,VIPSTATUS ,VIPTIME ,ENDTIME ,OLDCANCELTIME ,USERTYPE ,EFFECTIVETIME from TD_BUSSINESS_HANDLE where userid = ?";
		
		try {
			PreparedDBUtil pdb = new PreparedDBUtil();
			pdb.preparedSelect("net3g152", sql);
			pdb.setString(1, userid);
			// executePreparedForObject maps the result into a single VipContinuesend, and any
			// exception makes the method return null.
			return pdb.executePreparedForObject(VipContinuesend.class);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		 
	}
}
