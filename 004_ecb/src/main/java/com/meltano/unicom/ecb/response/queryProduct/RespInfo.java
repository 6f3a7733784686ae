package com.meltano.unicom.ecb.response.queryProduct;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * RESP_INFO of a product query; no caller reads its content yet, so it maps no child elements.
 */
@XmlRootElement(name = "RESP_INFO")
public class RespInfo {

}
