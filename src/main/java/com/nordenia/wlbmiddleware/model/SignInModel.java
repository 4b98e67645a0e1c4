package com.nordenia.wlbmiddleware.model;

/**
 * One row of t_store_signin (coordinates as decimal-degree text, baidux the longitude).
 */
public class SignInModel {
	public String loginid;
	public String loginname;
	public String details;
	public String address;
	public String date;
	public String mobileno;
	public String baidux;
	public String baiduy;
}
