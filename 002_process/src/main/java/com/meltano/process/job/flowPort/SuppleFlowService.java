/*
 * Runs as one worker per flow record. It marks the record as being handled, looks up the
 * subscriber's account details and then their home province and city through ECB, and writes the
 * result back. Product data is fetched from FlowGiveDao only when the account lookup returned 0000
 * and province, network flag and subscription type are non-empty. Each instance has its own ECB
 * client and fills a fresh FlowInfo that copies only the id and user id of the given record. A
 * CountDownLatch shared with the caller is counted down once per run, whatever the outcome, and
 * totalSize only feeds the progress log.
 */
package com.meltano.process.job.flowPort;

import com.alibaba.fastjson.JSONObject;
import com.meltano.process.bean.flowPort.FlowInfo;
import com.meltano.process.dao.flowPort.FlowGiveDao;
import com.meltano.unicom.ecb.ECB;
import com.meltano.unicom.ecb.request.pro.QueryUserProBody;
import com.meltano.unicom.ecb.request.user.QueryUserInfoBody;
import com.meltano.unicom.ecb.response.ECBResponse;
import com.meltano.unicom.ecb.response.ECBResponseParams;
import com.meltano.unicom.ecb.response.pro.QueryUserProResponse;
import com.meltano.unicom.ecb.response.user.QueryUserInfoResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Logger;

class SuppleFlowService implements Runnable {

	private static Logger flowfaillog = Logger.getLogger("flowfail");
	private ECB ecb = new ECB();

	private static Logger logger = Logger.getLogger(SuppleFlowService.class);

	private int totalSize;
	private CountDownLatch threadSignal;
	private FlowInfo flow;

	public SuppleFlowService(int totalSize, CountDownLatch threadSignal, FlowInfo flow){
		this.totalSize = totalSize;
		this.threadSignal = threadSignal;

		this.flow = flow;
	}

	@Override
	public void run() {

		long begintime = System.currentTimeMillis();
		// Created before the try so the finally block can read its response code even when a step
		// throws; a record that fails before any reply logs as 失败 because its code is still unset.
		FlowInfo flowinfo = new FlowInfo();
		try{
			//处理中状态更新
			FlowGiveDao.getInstance().updateHandleStatus(flow.getId());

			//调用接口
			flowinfo.setId(flow.getId());
			flowinfo.setUserid(flow.getUserid());
			flowinfo = queryCheckUserinfo(flowinfo);
			// The account query must run first because only it sets the response code; the
			// province query adds location fields and leaves the code alone, so the 0000 check
			// below reflects the account query only.
			flowinfo = queryProvinceinfo(flowinfo);
			if("0000".equals(flowinfo.getReponseCode())
					&& !"".equals(flowinfo.getProvince()) 
					&& !"".equals(flowinfo.getFlag3g())
					&& !"".equals(flowinfo.getSubscrbType())){

				flowinfo = FlowGiveDao.getInstance().getProductdata(flowinfo);
			}
			//处理完成后更新状态
			FlowGiveDao.getInstance().updateHandleData(flowinfo);
		}catch(Exception e){
			logger.error("流量赠送查询失败", e);
		}finally{
			// Counting down in finally releases the waiting caller even after an exception. The
			// progress figure is totalSize minus the latch's remaining count, e.g. 100 total with
			// 97 left logs [100/3], and it may include records finished by other threads at the
			// same moment.
			threadSignal.countDown();
			logger.info(new StringBuilder().append("流量补增（生成数据）[").append(totalSize).append("/")
					.append(totalSize - threadSignal.getCount()).append("]:")
					.append(flow.getUserid()).append(" ").append("0000".equals(flowinfo.getReponseCode())?"成功":"失败")
					.append(" 花费时间:").append(System.currentTimeMillis()-begintime).toString());
		}
	}

	/**
	 * Queries account info by phone number with product type 1. On 0000 it copies the user details
	 * into flowinfo; otherwise it stores the returned code and description. Either way it logs the
	 * whole response as JSON. An IOException is printed and the record comes back unchanged.
	 */
	public FlowInfo queryCheckUserinfo(FlowInfo flowinfo){


		QueryUserInfoBody params = new QueryUserInfoBody();
		params.setPhone(flowinfo.getUserid());

		QueryUserInfoBody.QueryMode mode = new QueryUserInfoBody.QueryMode();

		mode.setProductType("1");
		params.setMode(mode);

		try {
			ECBResponseParams respParams = ecb.queryUserInfo(params);
			ECBResponse response = respParams.getHeadParams().getResponse();
			if("0000".equals(response.getCode())){
				QueryUserInfoResponse resp = (QueryUserInfoResponse) respParams.getBodyParams();
				flowinfo.setReponseCode("0000");
				flowinfo.setReponseInfo("成功");
				// Net type 3 maps to CBSS and any other value to BSS; user type 0 maps to 0 and
				// any other value to 1, so e.g. net type 2 with user type 5 gives BSS and 1.
				flowinfo.setFlag3g(resp.getUser().getNetType().equals("3")?"CBSS":"BSS");
				flowinfo.setSubscrbType(resp.getUser().getUserType().equals("0")?"0":"1");
				flowinfo.setBrandName(resp.getUser().getBrand());
				flowinfo.setComboName(resp.getUser().getPacakge());
				flowinfo.setArrearageFeeinfo(String.valueOf(resp.getUser().getArrearageInfo()!=null
						?resp.getUser().getArrearageInfo().getDeposit():""));
				System.out.println(String.format("%s,0000,成功,%s,%s,%s,%s", flowinfo.getUserid(),resp.getUser().getNetType(),resp.getUser().getUserType(),resp.getUser().getBrand(),resp.getUser().getPacakge()));
			}else{
				flowinfo.setReponseCode(response.getCode());
				flowinfo.setReponseInfo(response.getDescription());
				System.out.println(String.format("%s,%s,%s,,,,", flowinfo.getUserid(),response.getCode(),response.getDescription()));
			}
			flowfaillog.info(new StringBuilder().append(flowinfo.getUserid()).append("三户查询结果：").append(JSONObject.toJSONString(respParams).toString()).toString());

		} catch (IOException e) {
			e.printStackTrace();
		}

		return flowinfo;
	}

	/**
	 * Fills province, city and their codes only on a 0000 reply; any other reply, or an
	 * IOException here or from the code lookups, leaves the remaining fields as they were.
	 */
	private FlowInfo queryProvinceinfo(FlowInfo flowinfo) {

		QueryUserProBody params = new QueryUserProBody();

		params.setPhone(flowinfo.getUserid());

		QueryUserProBody.QueryMode mode = new QueryUserProBody.QueryMode();
		params.setMode(mode);

		try {
			ECBResponseParams respParams = ecb.queryUserArea(params);
			ECBResponse response = respParams.getHeadParams().getResponse();
			if("0000".equals(response.getCode())){
				QueryUserProResponse resp = (QueryUserProResponse) respParams.getBodyParams();
				flowinfo.setProvince(resp.getCallerInfo().getProvince());
				flowinfo.setProvinceCode(getProvincecode(resp.getCallerInfo().getProvince()));
				flowinfo.setCity(resp.getCallerInfo().getCity());
				flowinfo.setCityCode(getCitycode(resp.getCallerInfo().getCity()));
				System.out.println(String.format("%s,0000,成功,%s", flowinfo.getUserid(),resp.getCallerInfo().getProvince()));
			}
			flowfaillog.info(new StringBuilder().append(flowinfo.getUserid()).append("省份查询结果：").append(JSONObject.toJSONString(respParams).toString()).toString());

		} catch (IOException e) {
			e.printStackTrace();
		}

		return flowinfo;
	}


	/**
	 * Loads the province-name-to-code mapping from the classpath on every call and returns null
	 * for a name that is not a key.
	 */
	private String getProvincecode(String province) throws IOException {
		Properties pr = new Properties();
		InputStream in = SuppleFlowService.class.getResourceAsStream( "/config/provinceCode.properties");
		try {
			pr.load(in);
		} finally {
			if (in != null) in.close();
		}

		return pr.getProperty(province);

	}

	private String getCitycode(String city) throws IOException {
		Properties pr = new Properties();
		InputStream in = SuppleFlowService.class.getResourceAsStream( "/config/cityCode.properties");
		try {
			pr.load(in);
		} finally {
			if (in != null) in.close();
		}
		return pr.getProperty(city);
	}

}
