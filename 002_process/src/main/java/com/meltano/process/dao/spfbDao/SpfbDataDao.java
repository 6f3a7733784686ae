/*
 * Runs fixed Oracle report queries against the "wo-video" connection pool and maps each result
 * onto a bean from the spfbEmail package. One shared instance is reached through getInstance and
 * holds no other state. Every method builds its own PreparedDBUtil, so the calls may come in any
 * order. The order-log, channel and province queries look at yesterday (sysdate-1), the accounting
 * queries look at the day before that (sysdate-2), and cumulative totals start at a fixed hour
 * written into the SQL. Each method prints its SQL to standard output. On any exception it prints
 * the stack trace and returns null instead of throwing, so callers must handle a null result.
 */
package com.meltano.process.dao.spfbDao;

import com.meltano.process.bean.spfbEmail.AccountRate;
import com.meltano.process.bean.spfbEmail.CanalsOrderData;
import com.meltano.process.bean.spfbEmail.InterfaceMatters;
import com.meltano.process.bean.spfbEmail.OrderFailData;
import com.meltano.process.bean.spfbEmail.OrdersfRate;
import com.meltano.process.bean.spfbEmail.ProvinceUserTotal;
import com.frameworkset.common.poolman.PreparedDBUtil;

import java.util.List;

public class SpfbDataDao {

	/**
	 * Created when the class loads, so getInstance never returns null and needs no lazy setup.
	 */
	private static SpfbDataDao instance = new SpfbDataDao();
	
	/**
	 * Private so that the static instance is the only one.
	 */
	private SpfbDataDao(){
		
	}
	public static SpfbDataDao getInstance(){
		return instance;
		
	}

	//查订购情况图表数据
	public List<OrderFailData> queryPieData(){
		
	 // Rows are distinct per (userid, errorcode, errorinfo), so one user with two different
	 // failures counts once in each bucket. Users with any success yesterday are removed from the
	 // failure rows and their success rows are appended. Codes the decode does not list become the
	 // text label and land in s2, and '0' falls in no bucket. A bucket with no matching rows
	 // counts 0.
	 String sql="select count(s2) other,count(s3) balanceLack,count(s4) fail16 from(" +
					"select " +
					"case when errorcode='16XX' then 1 end as s4,"+
					"case when errorcode not in ('0','1003','3101','1001','1002','1004','1005','1006','1007','1105','3101','16XX') then 1 end as s2,"+
					"case when errorcode in ('1003','3101','1001','1002','1004','1005','1006','1007','1105','3101') then 1 end as s3" +
					"  from " +
					"(select   distinct userid ,errorcode ,errorinfo from (" +
						"select userid ," +
						"decode(errorcode,'1001','1001','1002','1002','1003','1003','1004','1004','9004','9004','1005','1005','3101', '3101','1006','1006','0','0','8000','8000','9027','9027','1007','1007','9010','9010','1105','1105','各种其他原因') as errorcode," +
						"decode(errorcode,'1001','订购用户不存在或用户停机（用户当前状态不正常）','1002','订购用户不存在或用户停机（用户当前状态不正常）','1003','用户余额不足','1004','订购用户不存在或用户停机（用户当前状态不正常）','9004','vac操作失败','1005','订购用户不存在或用户停机（用户当前状态不正常）','3101', '用户余额不足','1006','订购用户不存在或用户停机（用户当前状态不正常）','0','成功','8000','订购超时','9027','电渠已订购,修改订购渠道','1007','订购用户不存在或用户停机（用户当前状态不正常）','9010','重复订购','1105','订购用户不存在或用户停机（用户当前状态不正常）','各种其他原因') as errorinfo " +
						"from tl_order_log where id like to_char(sysdate-1, 'yyyyMMdd')||'%'  and errorcode not in ('0','1','9010','9027','9022','9010','9002','9023','9020') " +
						"and  status='0' and productid='21156' and  errorcode not like '16%'" +
						" union all " +
						"select  userid , '16XX' errorcode ,errorinfo from tl_order_log where errorcode like '16%' and  id like to_char(sysdate-1, 'yyyyMMdd')||'%' and productid='21156' and status=0 ) " +
						"where userid not in (select distinct userid from tl_order_log where id like to_char(sysdate-1, 'yyyyMMdd')||'%'  and errorcode='0' and  status='0' and productid='21156') " +
						"union all select distinct userid,errorcode,errorinfo from tl_order_log where id like to_char(sysdate-1, 'yyyyMMdd')||'%'  and errorcode='0' and  status='0' and productid='21156'))";
		
		 // The outer select aggregates with no group by, so the list holds exactly one row of
		 // three counts. A day with no matching rows gives one row of zeros, not an empty list.
		 try {
			System.out.println(sql);
			PreparedDBUtil pdb = new PreparedDBUtil();
			
			 // The first argument picks the configured pool by name, and every method here uses
			 // the same one.
			 pdb.preparedSelect("wo-video", sql);
			 return pdb.executePreparedForList(OrderFailData.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after the catch, so null here means the query threw, not that there was no
		// data.
		return null;
	}

	
	//查省级用户数
	public List<ProvinceUserTotal> queryProvinceTotal(){
		
		 // TB_PROVINCE_TASK drives the outer joins, so each province listed there gets a row even
		 // with no orders, and nvl turns the missing counts into 0. dayAdd counts permission rows
		 // ordered yesterday, and beforeDayAdd is yesterday minus the day before: 12 and 9 give 12
		 // and 3. totalAdd counts everything from the fixed start hour through the end of
		 // yesterday. keep counts distinct users whose order relation is still uncancelled at the
		 // end of yesterday. ranking uses rank(), so equal task ratios share a place and the next
		 // place is skipped.
		 String sql="select c.province province,nvl(newadd,0) dayAdd,(nvl(newadd,0)-nvl(oldadd,0)) beforeDayAdd,nvl(alladd,0) totalAdd,rank() over (order by nvl(alladd,0)/task desc) ranking,nvl(orderadd,0) keep,decode(substr(round(nvl(alladd,0)/task,4)*100,0,1),'.','0'||round(nvl(alladd,0)/task,4)*100 ,round(nvl(alladd,0)/task,4)*100)||'%' taskRate,decode(substr(round(nvl(alladd,0)/nums,4)*100,0,1),'.','0'||round(nvl(alladd,0)/nums,4)*100 ,round(nvl(alladd,0)/nums,4)*100)||'%' permeability from (select b.province,sum(decode(trunc(to_date(to_char(sysdate-1, 'yyyy-MM-dd'),'yyyy-MM-dd'))-trunc(ordertime),0,1,0)) newadd,sum(decode(trunc(to_date(to_char(sysdate-1, 'yyyy-MM-dd'),'yyyy-MM-dd'))-trunc(ordertime),1,1,0)) oldadd,count(1) alladd from TD_PERMISSION_CONTROL a,TB_CALLER_AREACODE b where usertype = 0 and to_char(ordertime,'yyyymmddhh24')>='2016050815' and ordertime <= to_date(to_char(sysdate-1, 'yyyy-MM-dd')||' 235959','yyyy-MM-dd hh24miss')  and substr(userid,0,7) = CALLERHEAD group by b.province) a,(select province,count(1) orderadd from (select distinct userid,province from td_order_relations where cpid ='youtu' and productid = '21156' and to_char(ordertime,'yyyymmddhh24')>='2016050815' and ordertime <= to_date(to_char(sysdate-1, 'yyyy-MM-dd')||' 235959','yyyy-MM-dd hh24miss')  and (canceltime is null or trunc(to_date(to_char(sysdate-1, 'yyyy-MM-dd'),'yyyy-MM-dd'))<trunc(canceltime))) group by province) b ,TB_PROVINCE_TASK c where a.province(+) = c.province and  b.province(+) = c.province";
		
		 // taskRate and permeability divide totalAdd by task and by nums, round to four places and
		 // scale to a percent with two decimals. Oracle writes a value below one as '.25', so the
		 // decode checks the first character and adds a leading zero: 25 of 10000 becomes '0.25%'.
		 // A task or nums of zero makes Oracle raise a division error, which lands in the catch
		 // and returns null.
		 try {
			System.out.println(sql);
			PreparedDBUtil pdb = new PreparedDBUtil();
			 pdb.preparedSelect("wo-video", sql);
			 return pdb.executePreparedForList(ProvinceUserTotal.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	//查渠道订购数
	public List<CanalsOrderData> queryCanalsTotal(){
		
		// Channel codes are folded first: 'khd' becomes '2', the listed codes become '3' and any
		// other code is kept, so several raw channels add into one TB_CHANNEL_ORG id. Subquery a
		// counts permission rows whose user has an order relation not cancelled by yesterday.
		// Subquery b gives yesterday's count, the change against the day before and the running
		// total. The two excluded names are dropped before totalling. The union puts a nationwide
		// row with summed values and a null ranking next to the per-channel rows, which are ranked
		// by totalAdd: channels with 5 and 3 new rows give a nationwide dayAdd of 8. No order by
		// fixes where the nationwide row lands.
		String sql="with tb as(select c.name,nvl(newadd,0) newadd,(nvl(newadd,0)-nvl(oldadd,0)) oldadd, nvl(alladd,0) alladd ,nvl(orderadd,0) orderadd  from (select channel orderchannel,count(1) orderadd from (select userid, decode(channel,'khd','2','vac','3','pftp', '3','xxh','3','SXSF000001', '3','SDSF000001', '3',channel) channel from TD_PERMISSION_CONTROL m where usertype = 0 and exists (select 'x' from td_order_relations n where m.userid=n.userid and (n.canceltime is null or trunc(sysdate-1)<trunc(n.canceltime))) and to_char(ordertime,'yyyymmddhh24')>='2016050815' and trunc(ordertime)<=trunc(sysdate-1)) group by channel) a,(select orderchannel ,sum(decode(trunc(sysdate-1)-trunc(ordertime),0,1,0)) newadd,sum(decode(trunc(sysdate-1)-trunc(ordertime),1,1,0)) oldadd,count(1) alladd from (select decode(channel,'khd','2','vac','3','pftp', '3','xxh','3','SXSF000001','3','SDSF000001','3',channel) orderchannel,ordertime from TD_PERMISSION_CONTROL where usertype =0 and ordertime <= to_date(to_char((sysdate-1),'yyyy/MM/dd')||' 235959','yyyy-mm-dd HH24:mi:ss') and  to_char(ordertime,'yyyymmddhh24')>='2016050815') group by orderchannel) b,TB_CHANNEL_ORG c where a.orderchannel(+)=c.id and b.orderchannel(+)=c.id and name not in ('信息化','省份FTP') ) select '全国' canals ,sum(newadd) dayAdd,sum(oldadd) beforeDayAdd,sum(alladd) totalAdd,null ranking,sum(orderadd) keeps from  tb union all select name canals,newadd dayAdd,oldadd beforeDayAdd,alladd totalAdd,rank() over(order by alladd desc) ranking ,orderadd keeps from tb";
		
		 try {
			System.out.println(sql);
			PreparedDBUtil pdb = new PreparedDBUtil();
			 pdb.preparedSelect("wo-video", sql);
			 return pdb.executePreparedForList(CanalsOrderData.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	//查询分省入账和订购率
	public List<AccountRate> queryAccountRate(){
		
		// bb counts permission rows per province ordered two days back; the province comes from
		// matching the first seven characters of userid against CALLERHEAD. aa, dd and ee count
		// distinct td_up_bcss2 users per province in total, with QUDAO 'B' and with QUDAO 'C'. cc
		// counts distinct users present in both sources. bb drives the outer joins, so a province
		// with no td_up_bcss2 rows keeps its row with null counts. creditRate is cc over bb as a
		// percent: 30 of 120 gives '25%'. With no leading-zero decode, a share under one percent
		// prints like '.5%', and a null cc prints just '%'.
		String sql="select bb.province as province ,bb.cnt as lineOrder,dd.cnt as bssAdd,ee.cnt as cbssAdd,aa.cnt as bcbssAdd,cc.cnt as accountUser,(round((cc.cnt)/bb.cnt,4)*100||'%')as creditRate from (select provincename, count(distinct userid) as cnt from td_up_bcss2 where to_char(ordertime,'yyyy-MM-dd') = to_char(sysdate-2,'YYYY-MM-DD') and to_char(ordertime,'yyyy/mm/dd/hh24') >'2016/05/08/15' group by provincename order by provincename) aa,(select b.province,count( userid) as cnt  from TD_PERMISSION_CONTROL a left join TB_CALLER_AREACODE b on substr(userid,0,7) = CALLERHEAD  where usertype = 0 and to_char(ordertime,'yyyymmddhh24')>='2016050815' and to_char(ordertime,'yyyy-MM-dd') = to_char(sysdate-2,'YYYY-MM-DD') group by  province  order by province) bb,(select aaa.provincename,count(distinct aaa.userid) as cnt from (select provincename,  userid  from td_up_bcss2 where to_char(ordertime,'yyyy-MM-dd') = to_char(sysdate-2,'YYYY-MM-DD') and to_char(ordertime,'yyyy/mm/dd/hh24') >'2016/05/08/15' )aaa,(select b.province, userid  from TD_PERMISSION_CONTROL a left join TB_CALLER_AREACODE b  on substr(userid,0,7) = CALLERHEAD where usertype = 0 and to_char(ordertime,'yyyymmddhh24')>='2016050815' and to_char(ordertime,'yyyy-MM-dd') = to_char(sysdate-2,'YYYY-MM-DD') group by  province , userid order by province )bbb where aaa.userid=bbb.userid group by  aaa.provincename order by aaa.provincename)cc,(select provincename,count(distinct userid)as cnt from td_up_bcss2 where QUDAO='B' and to_char(ordertime,'yyyy-MM-dd') = to_char(sysdate-2,'YYYY-MM-DD') and to_char(ordertime,'yyyy/mm/dd/hh24') >'2016/05/08/15' group by provincename order by provincename)dd,(select provincename,count(distinct userid)as cnt from td_up_bcss2 where QUDAO='C' and to_char(ordertime,'yyyy-MM-dd') = to_char(sysdate-2,'YYYY-MM-DD') and to_char(ordertime,'yyyy/mm/dd/hh24') >'2016/05/08/15' group by provincename order by provincename)ee where bb.province = aa.provincename(+) and bb.province=cc.provincename(+) and bb.province=dd.provincename(+) and bb.province=ee.provincename(+) order by bb.province";
		
		 try {
			System.out.println(sql);
			PreparedDBUtil pdb = new PreparedDBUtil();
			 pdb.preparedSelect("wo-video", sql);
			 return pdb.executePreparedForList(AccountRate.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	//查询业务订购成功率
	public OrdersfRate queryOrderRate(){
		
		// This repeats the row set of queryPieData with s1 counting successes. failRate is always
		// 100 minus successRate. For example, 80 success rows out of 100 give 80.00 and 20.00.
		// A bucket with no rows counts 0. With no rows at all the denominator is null, so both
		// rates are null.
		String sql="select round(count(s1)/nullif(count(s1)+count(s2)+count(s3)+count(s4),0)*100,2) successRate,100-round(count(s1)/nullif(count(s1)+count(s2)+count(s3)+count(s4),0)*100,2) failRate from "
+"(select " 
+" case when errorcode='0' then 1 end as s1,"
+"case when errorcode='16XX' then 1 end as s4,"
+"case when errorcode='8000' then 1 end as s5,"
+"case when errorcode not in ('0','1003','3101','1001','1002','1004','1005','1006','1007','1105','3101','16XX') then 1 end as s2,"
+"case when errorcode in ('1003','3101','1001','1002','1004','1005','1006','1007','1105','3101') then 1 end as s3 " 
+" from " 
+"(select   distinct userid ,errorcode ,errorinfo from (" 
	+"select userid ,"
	+"decode(errorcode,'1001','1001','1002','1002','1003','1003','1004','1004','9004','9004','1005','1005','3101', '3101','1006','1006','0','0','8000','8000','9027','9027','1007','1007','9010','9010','1105','1105','各种其他原因') as errorcode,"
	+"decode(errorcode,'1001','订购用户不存在或用户停机（用户当前状态不正常）','1002','订购用户不存在或用户停机（用户当前状态不正常）','1003','用户余额不足','1004','订购用户不存在或用户停机（用户当前状态不正常）','9004','vac操作失败','1005','订购用户不存在或用户停机（用户当前状态不正常）','3101', '用户余额不足','1006','订购用户不存在或用户停机（用户当前状态不正常）','0','成功','8000','订购超时','9027','电渠已订购,修改订购渠道','1007','订购用户不存在或用户停机（用户当前状态不正常）','9010','重复订购','1105','订购用户不存在或用户停机（用户当前状态不正常）','各种其他原因') as errorinfo "
	+"from tl_order_log where id like to_char(sysdate-1, 'yyyyMMdd')||'%' and errorcode not in ('0','1','9010','9027','9022','9010','9002','9023','9020') and  status='0' and productid='21156' and  errorcode not like '16%'"
	+" union all"
	+" select  userid , '16XX' errorcode ,errorinfo from tl_order_log where errorcode like '16%' and  id like to_char(sysdate-1, 'yyyyMMdd')||'%' and productid='21156' and status=0 ) "
+"where userid not in (select distinct userid from tl_order_log where id like to_char(sysdate-1, 'yyyyMMdd')||'%'  and errorcode='0' and  status='0' and productid='21156') "
+" union all select distinct userid,errorcode,errorinfo from tl_order_log where id like to_char(sysdate-1, 'yyyyMMdd')||'%'  and errorcode='0' and  status='0' and productid='21156'))";
		 // The rate query aggregates with no group by, so executePreparedForObject receives a
		 // single row. A failure still ends in the catch and a null return.
		 try {
			System.out.println("业务订购成功率sql="+sql);
			PreparedDBUtil pdb = new PreparedDBUtil();
			 pdb.preparedSelect("wo-video", sql);
			 return pdb.executePreparedForObject(OrdersfRate.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	//查询接口合作、订购速度合作、产品开通数据（total:总数 timeouts:超时  success:成功 successRate:成功率）
		public InterfaceMatters queryInterfaceData(){
			
		 // total adds three counts from yesterday. The first is order-log rows in the four listed
		 // channels whose errorcode is not '1' and does not start with 16. The second is the
		 // 16-prefixed rows in those channels. The third is school order log rows in the net3g
		 // schema with resultcode '9022'. timeouts adds order-log rows with errorcode '8000' and
		 // school-log rows with resultcode '8000' or '1'. success is total minus timeouts, and
		 // successRate divides success by total: 200 and 10 give 190 and '95%'. Each count()
		 // returns a row, so the sums are never null, but a total of 0 makes the division fail and
		 // the method returns null.
		 String sql="select a total ,b timeouts,a-b success,(round((a-b)/a,4)*100||'%') successRate from (select sum(cnt)  a from (select count(1) as cnt from tl_order_log where  id like to_char(sysdate-1, 'yyyyMMdd')||'%' and productid='21156' and status=0 and errorcode <>'1' and errorcode not like '16%' and channel in('2','spfb3','spfb1','spfb5') union all select count(1) as cnt from tl_order_log where errorcode like '16%' and  id like to_char(sysdate-1, 'yyyyMMdd')||'%' and productid='21156' and status=0 and channel in('2','spfb3','spfb1','spfb5') union all select count(1) as cnt from net3g.TL_SCHOOL_ORDER_LOG where id like to_char(sysdate-1, 'yyyyMMdd')||'%'  and resultcode='9022' and channelcode in('khd','spfb3','spfb1','spfb5') ) )aa ,(select sum(cnt)  b from (select count(1) as cnt from tl_order_log where id like to_char(sysdate-1, 'yyyyMMdd')||'%'  and errorcode = '8000' and  status='0' and productid='21156' and channel in('2','spfb3','spfb1','spfb5') union all select count(1) as cnt from net3g.TL_SCHOOL_ORDER_LOG where  id like to_char(sysdate-1, 'yyyyMMdd')||'%'   and resultcode in( '8000' ,'1')and channelcode in('spfb3','spfb1','spfb5') ) )bb";
			
			
			 try {
				System.out.println(sql);
				PreparedDBUtil pdb = new PreparedDBUtil();
				 pdb.preparedSelect("wo-video", sql);
				 return pdb.executePreparedForObject(InterfaceMatters.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		
	//查询全国入账和订购率 （全国开户用户：bb.cnt as lineOrder 电渠入账：cc.cnt as accountUser）
		public AccountRate queryNationalRate(){
			
			// lineOrder sums the permission rows ordered two days back across all province groups.
			// That includes the group with a null province, formed by userids that match no
			// CALLERHEAD. accountUser sums the per-province counts of users found both in
			// td_up_bcss2 and in those permission rows. The outer join keeps provinces with no
			// matched users, and sum() skips their null cc counts.
			String sql="select sum(bb.cnt) as lineOrder,sum(cc.cnt) as accountUser from (select b.province,count( userid) as cnt  from TD_PERMISSION_CONTROL a left join TB_CALLER_AREACODE b on substr(userid,0,7) = CALLERHEAD  where usertype = 0 and to_char(ordertime,'yyyymmddhh24')>='2016050815' and to_char(ordertime,'yyyy-MM-dd') = to_char(sysdate-2,'YYYY-MM-DD') group by  province  order by province )bb,(select aaa.provincename,count(distinct aaa.userid) as cnt from (select provincename,  userid  from td_up_bcss2 where to_char(ordertime,'yyyy-MM-dd') = to_char(sysdate-2,'YYYY-MM-DD') and to_char(ordertime,'yyyy/mm/dd/hh24') >'2016/05/08/15' )aaa,(select b.province, userid  from TD_PERMISSION_CONTROL a left join TB_CALLER_AREACODE b on substr(userid,0,7) = CALLERHEAD where usertype = 0 and to_char(ordertime,'yyyymmddhh24')>='2016050815' and to_char(ordertime,'yyyy-MM-dd') = to_char(sysdate-2,'YYYY-MM-DD') group by  province , userid order by province )bbb where aaa.userid=bbb.userid group by  aaa.provincename order by aaa.provincename)cc where bb.province=cc.provincename(+) order by bb.province";
			 try {
				System.out.println(sql);
				PreparedDBUtil pdb = new PreparedDBUtil();
				 pdb.preparedSelect("wo-video", sql);
				 return pdb.executePreparedForObject(AccountRate.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		//查询省份入账和订购率 （省分用户总数：bb.cnt as lineOrder 电渠入账：cc.cnt as accountUser）
		public AccountRate queryProvinceRate(){
					
			// These are the same two sums as in queryNationalRate, but dd and ee are joined as
			// well. The filters dd.cnt != 0 and ee.cnt != 0 drop any province whose QUDAO 'B' or
			// 'C' count is zero or missing, because a null fails the comparison. The totals
			// therefore cover only provinces that have both kinds of td_up_bcss2 rows, and they
			// can be smaller than the national figures.
			String sql="select sum(bb.cnt) as lineOrder,sum(cc.cnt) as accountUser from (select b.province,count( userid) as cnt  from TD_PERMISSION_CONTROL a left join TB_CALLER_AREACODE b  on substr(userid,0,7) = CALLERHEAD  where usertype = 0 and to_char(ordertime,'yyyymmddhh24')>='2016050815' and to_char(ordertime,'yyyy-MM-dd')  =to_char(sysdate-2,'YYYY-MM-DD') group by  province  order by province ) bb,(select aaa.provincename,count(distinct aaa.userid) as cnt from (select provincename,  userid  from td_up_bcss2 where  to_char(ordertime,'yyyy-MM-dd')  =to_char(sysdate-2,'YYYY-MM-DD') and to_char(ordertime,'yyyy/mm/dd/hh24') >'2016/05/08/15' )aaa,(select b.province, userid  from TD_PERMISSION_CONTROL a left join TB_CALLER_AREACODE b on substr(userid,0,7) = CALLERHEAD where usertype = 0 and to_char(ordertime,'yyyymmddhh24')>='2016050815' and to_char(ordertime,'yyyy-MM-dd')  =to_char(sysdate-2,'YYYY-MM-DD') group by  province , userid order by province )bbb where aaa.userid=bbb.userid group by  aaa.provincename order by aaa.provincename)cc,(select provincename,count(distinct userid)as cnt from td_up_bcss2 where QUDAO='B' and to_char(ordertime,'yyyy-MM-dd')  =to_char(sysdate-2,'YYYY-MM-DD')  and to_char(ordertime,'yyyy/mm/dd/hh24') >'2016/05/08/15' group by provincename order by provincename)dd,(select provincename,count(distinct userid)as cnt from td_up_bcss2 where QUDAO='C' and to_char(ordertime,'yyyy-MM-dd')  =to_char(sysdate-2,'YYYY-MM-DD') and to_char(ordertime,'yyyy/mm/dd/hh24') >'2016/05/08/15' group by provincename order by provincename)ee where bb.province=cc.provincename(+) and bb.province=dd.provincename(+) and bb.province=ee.provincename(+) and dd.cnt !=0 and ee.cnt !=0 order by bb.province";
			 try {
				System.out.println(sql);
				PreparedDBUtil pdb = new PreparedDBUtil();
				 pdb.preparedSelect("wo-video", sql);
				 return pdb.executePreparedForObject(AccountRate.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		//查询累计新增用户数最多的省份
		public ProvinceUserTotal queryFirstProvinceRank(){
			
			 // Reuses the province subqueries of queryProvinceTotal but selects only province and
			 // totalAdd. The inner order by runs before rownum = 1 filters, so the row returned
			 // holds the largest total. When totals tie, Oracle returns one of the tied provinces
			 // with no defined choice. Provinces with no orders still compete with a total of 0.
			 // The query supplies no values for the other ProvinceUserTotal fields.
			 String sql="select * from(select c.province province,nvl(alladd,0) totalAdd from (select b.province,sum(decode(trunc(to_date(to_char(sysdate-1, 'yyyy-MM-dd'),'yyyy-MM-dd'))-trunc(ordertime),0,1,0)) newadd,sum(decode(trunc(to_date(to_char(sysdate-1, 'yyyy-MM-dd'),'yyyy-MM-dd'))-trunc(ordertime),1,1,0)) oldadd,count(1) alladd from TD_PERMISSION_CONTROL a,TB_CALLER_AREACODE b where usertype = 0 and to_char(ordertime,'yyyymmddhh24')>='2016050815' and ordertime <= to_date(to_char(sysdate-1, 'yyyy-MM-dd')||' 235959','yyyy-MM-dd hh24miss')  and substr(userid,0,7) = CALLERHEAD group by b.province) a,(select province,count(1) orderadd from (select distinct userid,province from td_order_relations where cpid ='youtu' and productid = '21156' and to_char(ordertime,'yyyymmddhh24')>='2016050815' and ordertime <= to_date(to_char(sysdate-1, 'yyyy-MM-dd')||' 235959','yyyy-MM-dd hh24miss')  and (canceltime is null or trunc(to_date(to_char(sysdate-1, 'yyyy-MM-dd'),'yyyy-MM-dd'))<trunc(canceltime))) group by province) b ,TB_PROVINCE_TASK c where a.province(+) = c.province and  b.province(+) = c.province order by totalAdd desc) where rownum = 1";
			try {
				System.out.println(sql);
				PreparedDBUtil pdb = new PreparedDBUtil();
				 pdb.preparedSelect("wo-video", sql);		
				 return pdb.executePreparedForObject(ProvinceUserTotal.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	
}
