/*
 * Loads the configuration row for a cpid and spid pair into a WxcsBean, with its VIP and flow
 * start and end times formatted as yyyymmddhh24miss strings.
 */
package com.meltano.process.dao;

import com.meltano.process.bean.WxcsBean;
import com.frameworkset.common.poolman.SQLExecutor;

import java.sql.SQLException;

import org.springframework.stereotype.Component;

@Component
public class WxcsDao {

    public WxcsBean getConfig(String cpid, String spid) throws SQLException {

        String sql = "select cpid,spid,totalvip,to_char(vipstarttime,'yyyymmddhh24miss') vipstarttime,to_char(vipendtime,'yyyymmddhh24miss') vipendtime,vipstatus, "
                + "vipurl,viptype,flowstatus,to_char(flowstarttime,'yyyymmddhh24miss') flowstarttime,to_char(flowendtime,'yyyymmddhh24miss') flowendtime  from tb_wxcs_config where cpid =? and spid =?";
        return SQLExecutor.queryObjectWithDBName(WxcsBean.class, "net3g", sql, cpid, spid);
    }


}
