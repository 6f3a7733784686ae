/*
 * A plain holder that pairs a serial number with a province; both are strings and stay null until
 * they are set.
 */
package com.meltano.process.bean;

public class QueenCardBean {

    private String serialnumber;
    private String province;

    public String getSerialnumber() {
        return serialnumber;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Each value is wrapped in quotes, so an unset field prints as 'null', e.g.
     * QueenCardBean{serialnumber='null', province='GD'}.
     */
    @Override
    public String toString() {
        return "QueenCardBean{" +
                "serialnumber='" + serialnumber + '\'' +
                ", province='" + province + '\'' +
                '}';
    }
}
