/*
 * Common base for request bodies, so ECB's single request path can accept any body.
 */
package com.meltano.unicom.ecb;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "UNI_ECB_BODY")
public abstract class BodyParams {

	
}
