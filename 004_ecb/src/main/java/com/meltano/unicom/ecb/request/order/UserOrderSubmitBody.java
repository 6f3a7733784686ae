package com.meltano.unicom.ecb.request.order;

import com.meltano.unicom.ecb.BodyParams;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Body of the ORDERVIDEOSUB request; no caller fills it yet, so it carries no fields.
 */
@XmlRootElement(name = "UNI_ECB_BODY")
public class UserOrderSubmitBody extends BodyParams {

}
