/*
 * Collects a result code, error text and a list of order items, and can look up an item by id.
 */
package com.meltano.process.bean;

import java.util.ArrayList;
import java.util.List;

public class VacOrder {
	
	/**
	 * Starts at 1 until setResultCode changes it.
	 */
	private int resultCode = 1;
	
	private String errorinfo;
	
	/**
	 * Starts as an empty list, but setOrderItems replaces it with the given list, which may be
	 * null. After that, addOrderItem throws NullPointerException, while getItem just returns null.
	 */
	private List<VacOrderItem> orderItems = new ArrayList<>();

	/**           
	 * 获取resultCode          
	 * @return resultCode 
	 */
	public int getResultCode() {
	
		return resultCode;
	
	}

	/**           
	 * 获取orderItems          
	 * @return orderItems 
	 */
	public List<VacOrderItem> getOrderItems() {
	
		return orderItems;
	
	}

	/**           
	 * 设置resultCode          
	 * @param resultCode 
	 */
	public void setResultCode(int resultCode) {
	
		this.resultCode = resultCode;
	
	}

	/**           
	 * 设置orderItems          
	 * @param orderItems 
	 */
	public void setOrderItems(List<VacOrderItem> orderItems) {
	
		this.orderItems = orderItems;
	
	}
	
	public void addOrderItem(VacOrderItem orderItem){
		orderItems.add(orderItem);
	}
	
	
	/**
	 * Scans in list order and returns the first item whose getId equals id. A null id or no match
	 * returns null. An item with a null id reached before a match makes the equals call throw.
	 */
	public  VacOrderItem getItem(String id){
		if(id ==null )
			return null;
		if(orderItems!=null){
			for(VacOrderItem item : orderItems){
				if(item.getId().equals(id))
					return item;
			}
		}
		return null;
	}
	@Override
	public String toString() {
		// errorinfo is left out of this text.
		return "VacOrder [resultCode=" + resultCode + ", orderItems=" + orderItems + "]";
	}

	public String getErrorinfo() {
		return errorinfo;
	}

	public void setErrorinfo(String errorinfo) {
		this.errorinfo = errorinfo;
	}
	
}
