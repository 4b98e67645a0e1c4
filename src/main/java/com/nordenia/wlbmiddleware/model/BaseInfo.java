/*
 * Mutable record of one picker row: name, user code, custom value, parent and type ids, a
 * user-defined field, a child count kept as text, and a checked flag used in multi-select mode.
 * Getters return exactly what was set, so string fields that were never set read as null.
 */
package com.nordenia.wlbmiddleware.model;

/**
 * One row of a base-info picker list (BaseInfoActivity and its subclasses).
 */
public class BaseInfo
{
	private String baseFullName;
	private String baseUserCode;
	private String baseCustom1;
	// "0" for a leaf; anything else means the row has children.
	private String baseSonnum;
	private String baseParid;
	private String baseTypeid;
	private String userDefined01;
	// Checked state in multi-select mode.
	private boolean checking = false;

	/**
	 * These fields have no accessors and are read and written directly. They stay 0.0, 0.0 and
	 * null until assigned.
	 */
	public double price;
	public double discount;
	public String standard;

	public String getBaseFullName()
	{
		return baseFullName;
	}

	public void setBaseFullName(String baseFullName)
	{
		this.baseFullName = baseFullName;
	}

	public String getBaseUserCode()
	{
		return baseUserCode;
	}

	public void setBaseUserCode(String baseUserCode)
	{
		this.baseUserCode = baseUserCode;
	}

	public String getBaseCustom1()
	{
		return baseCustom1;
	}

	public void setBaseCustom1(String baseCustom1)
	{
		this.baseCustom1 = baseCustom1;
	}

	public String getBaseSonnum()
	{
		return baseSonnum;
	}

	public void setBaseSonnum(String baseSonnum)
	{
		this.baseSonnum = baseSonnum;
	}

	public String getBaseParid()
	{
		return baseParid;
	}

	public void setBaseParid(String baseParid)
	{
		this.baseParid = baseParid;
	}

	public String getBaseTypeid()
	{
		return baseTypeid;
	}

	public void setBaseTypeid(String baseTypeid)
	{
		this.baseTypeid = baseTypeid;
	}

	public String getuserDefined01()
	{
		return userDefined01;
	}

	public void setuserDefined01(String userDefined01)
	{
		this.userDefined01 = userDefined01;
	}

	public boolean isChecking()
	{
		return checking;
	}

	public void setChecking(boolean checking)
	{
		this.checking = checking;
	}
}
