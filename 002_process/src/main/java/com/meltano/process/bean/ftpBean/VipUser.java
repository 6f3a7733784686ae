/*
 * Pairs a phone number with a charge code, one per VIP user. Both are Strings stored and returned
 * unchanged through their accessors, with no format checks.
 */
package com.meltano.process.bean.ftpBean;

/*
*  对应数据库 tusername表
*  具体信息
*   MIG/to下发vip用户的手机号和计费代码
*   需要打包为excel，并发给省份
* */
public class VipUser {
    private String phone;//手机号
    private String pseudocode;//计费代码

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPseudocode() {
        return pseudocode;
    }

    public void setPseudocode(String pseudocode) {
        this.pseudocode = pseudocode;
    }
}
