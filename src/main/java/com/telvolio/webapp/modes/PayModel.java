/*
 * Carries the three payment values named in the class comment, set through the three-argument
 * constructor or left null by the empty one.
 */
package com.telvolio.webapp.modes;

/**
 * 支付参数: paytype(WEIXIN/ALIPAY), forwardurl(订单信息), callbackMethod
 */
public class PayModel {

    private String paytype;
    private String forwardurl;
    private String callbackMethod;

    public PayModel() {
    }

    public PayModel(String paytype, String forwardurl, String callbackMethod) {
        this.paytype = paytype;
        this.forwardurl = forwardurl;
        this.callbackMethod = callbackMethod;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getForwardurl() {
        return forwardurl;
    }

    /**
     * This is the only setter, so forwardurl is the one field that can be changed after
     * construction; paytype and callbackMethod keep their constructor values.
     */
    public void setForwardurl(String forwardurl) {
        this.forwardurl = forwardurl;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
