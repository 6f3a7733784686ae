package com.meltano.process.bean.ecbsyn;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
* <p>Title: BodyParams</p>
* <p>Description: body主体参数xml根元素，由具体参数bean继承 </p>
 */
@XmlRootElement(name = "UNI_ECB_BODY")
public abstract class BodyParams {

}
