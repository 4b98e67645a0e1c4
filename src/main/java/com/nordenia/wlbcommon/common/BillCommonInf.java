/*
 * Answers, per bill type number, which controls apply: salesperson and warehouse change rights
 * cover seven types, price and discount changes the three sale types, giveaways two types and
 * batch numbers five. Every check is a plain comparison on vchtype, so a new bill type must be
 * added to each list it belongs to.
 */
package com.nordenia.wlbcommon.common;

/**
 * 单据控制的统一接口：某单据类型是否受某项权限或规则控制
 */
public class BillCommonInf {

	// 受业务员、仓库修改权限控制的单据：七种单据
	private static boolean isBill(int vchtype) {
		return vchtype == 150 || vchtype == 34 || vchtype == 6 || vchtype == 151
				|| vchtype == 11 || vchtype == 45 || vchtype == 21;
	}

	// 销售类单据：销售订单、销售单、销售退货单
	private static boolean isSaleBill(int vchtype) {
		return vchtype == 151 || vchtype == 11 || vchtype == 45;
	}

	public boolean IsControlChangeEtypeBill(int vchtype) {
		return isBill(vchtype);
	}

	public boolean IsControlChangeStockBill(int vchtype) {
		return isBill(vchtype);
	}

	// 赠品控制：销售订单、销售单
	public boolean IsControlSaleLargessBill(int vchtype) {
		return vchtype == 151 || vchtype == 11;
	}

	// 批号控制：改变库存的单据（进货、进货退货、销售、销售退货、调拨）
	public boolean IsControlBlockNoBill(int vchtype) {
		return vchtype == 34 || vchtype == 6 || vchtype == 11 || vchtype == 45 || vchtype == 21;
	}

	public boolean IsControlChangePriceBill(int vchtype) {
		return isSaleBill(vchtype);
	}

	public boolean IsControlChangeDiscountBill(int vchtype) {
		return isSaleBill(vchtype);
	}
}
