/*
 * Gets a fakeid for a user and spid from FakeidUtil and records the outcome. A null or blank
 * result is stored as a failure and returned as "". Any other result is saved as a success,
 * written into the synced order relation for that order and user, and returned.
 */
package com.meltano.process.service;

import com.meltano.process.bean.UserFakeidBean;
import com.meltano.process.dao.UserFakeidDao;
import com.meltano.process.util.fakeid.FakeidUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UserFakeidQueryService {
	
	@Autowired
	private UserFakeidDao userFakeidDao;
	
	public String queryFakeid(UserFakeidBean bo){
		String fakeid=FakeidUtil.getFakeidFromUnicom(bo.getUserid(), bo.getSpid());
	
		if(fakeid==null||"".equals(fakeid.trim())){
			userFakeidDao.fakeidFail(bo.getOrderid(), bo.getUserid());
			return "";
		}else{
			//fakeid已生成，记新表
			userFakeidDao.fakeidSuccess(bo.getOrderid(), bo.getUserid(), fakeid);
			//更新联通月订购关系中在用的fakid
			userFakeidDao.updateSyncFakeid(bo.getOrderid(), bo.getUserid(), fakeid);
			return fakeid;
		}
	}
	
	public static void main(String[] arg){
		
	}
	
}
