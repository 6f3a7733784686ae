/*
 * Maps DEPOSIT_MONEY under ARREARAGE_FEE_INFO to an int through the deposit property; a missing
 * element leaves it at 0.
 */
package com.meltano.unicom.ecb.response.user;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name ="ARREARAGE_FEE_INFO")
public class ArrearageInfo {

	/**
	 * 预存款
	 * */
	private int depositMoney;

	@XmlElement(name ="DEPOSIT_MONEY")
	public int getDeposit() {
		return depositMoney;
	}

	public void setDeposit(int deposit) {
		this.depositMoney = deposit;
	}
	
}
