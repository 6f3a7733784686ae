/*
 * Converts between XmlParam and an R envelope in which H holds common fields, B/S holds single
 * fields, and B/M holds repeated L rows. Each field is an F element whose n attribute is the key.
 * processObject writes this layout, and processXml reads it back into HashMaps, as SmsSendUtil
 * does with its replies.
 */
package com.meltano.process.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * xml与XmlParam互转工具类
 *
 */

public class  XmlUtil {
	/**
	 * XmlParam转xml字符串
	 * @param inParam
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static String processObject(XmlParam inParam){
		Map<String,String> commonMap = inParam.getCommonMap();
		Map<String,String> singleMap = inParam.getSingleMap();
		List<Map<String,String>> multiList = inParam.getMultilpyList();
		
		Document document = DocumentHelper.createDocument();
		Element r = document.addElement("R");
		
		// H is written only for a non-null common map, but B is always written; an empty XmlParam
		// gives an R element holding just an empty B.
		if(commonMap != null){
			Element h = r.addElement("H");
			Iterator<String> commonIter = commonMap.keySet().iterator();
			while (commonIter.hasNext()) {
				String key = commonIter.next();
				String value = commonMap.get(key);
				// Null values are written as empty text, so they come back as "" rather than null
				// after processXml.
				if(value == null){
					value = "";
				}
				// Field order follows the map's iteration order.
				h.addElement("F").addAttribute("n", key).addText(value);	
			}
		}
		
		Element b = r.addElement("B");
		
		if(singleMap !=null){
			Element s = b.addElement("S");
			Iterator<String> singleIter = singleMap.keySet().iterator();
			while(singleIter.hasNext()){
				String key = singleIter.next();
				String value = singleMap.get(key);
				if(value == null){
					value = "";
				}
				s.addElement("F").addAttribute("n", key).addText(value);
			}
		}
		
		if(multiList !=null){
			// One M element holds one L element per map in the list, in list order.
			Element m = b.addElement("M");
			Iterator<Map<String, String>> multiListIter =multiList.iterator();
			while(multiListIter.hasNext()){
				Map<String, String> map = multiListIter.next();
				
				Element l = m.addElement("L");
				Iterator<String> multiIter = map.keySet().iterator();
				while (multiIter.hasNext()) {
					String key = multiIter.next();
					String value = map.get(key);
					if(value == null){
						value = "";
					}
					l.addElement("F").addAttribute("n", key).addText(value);	
				}
			}
		}
		return  document.asXML();
	}
	/**
	 * xml字符串转XmlParam
	 * @param inStr
	 * @return
	 * @throws DocumentException 
	 */
	@SuppressWarnings("unchecked")
	public static XmlParam processXml(String inStr) throws DocumentException{
		SAXReader reader = new SAXReader();  
		//禁止解析外部实体
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			//解析器不支持该特性
		}
		StringReader sr = new StringReader(inStr);  
		Document document = reader.read(sr);
				
		XmlParam outParam = new XmlParam();
		
		//处理公共域
		List<Element> commonList = document.selectNodes("/R/H/F");
		// A repeated n key keeps the last value, and an F without an n attribute throws
		// NullPointerException.
		Map<String,String> commonMap = new HashMap<String,String>();
		for(Element e : commonList){
			String value = e.getText();
			Attribute attr = e.attribute("n");
			commonMap.put(attr.getValue(), value);
		}
		
		//单子串
		Map<String,String> singleMap = new HashMap<String,String>();
		List<Element> singleList = document.selectNodes("/R/B/S/F");
		for(Element e : singleList){
			String value = e.getText();
			Attribute attr = e.attribute("n");
			singleMap.put(attr.getValue(), value);
		}
		
		//复串
		List<Element> multiList = document.selectNodes("/R/B/M/L");
		List<Map<String,String>> list = new ArrayList<Map<String,String>>();
		for(Element e : multiList){
			// Every child element of an L becomes a field, whatever its name.
			List<Element> subList = e.elements();
			Map<String,String> map = new HashMap<String,String>();
			for(Element sube : subList){
				String value = sube.getText();
				Attribute attr = sube.attribute("n");
				map.put(attr.getValue(), value);
			}
			list.add(map);
		}
		
		// Missing sections give empty maps or an empty list, never null; the reply in main yields
		// three header keys, no single fields and no rows.
		outParam.setCommonMap(commonMap);
		outParam.setSingleMap(singleMap);
		outParam.setMultilpyList(list);
		return outParam;
	}
	
	/**
	 * Parses a sample reply and prints its RESULTINFO value, 0.
	 */
	public static void main(String[] args)throws Exception{
		String str = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
				"<R>"+
					"<H>"+
						"<F n=\"RESULTINFO\">0</F>"+
						"<F n=\"RESULTCODE\">0</F>"+
						"<F n=\"RESPONSENO\">2013011500030890</F>"+
					"</H>"+
					"<B/>"+
				"</R>";
		
		XmlParam xmlParam = XmlUtil.processXml(str);
		System.out.println(xmlParam.getCommonMap().get("RESULTINFO"));
		
	}
}
