package com.nordenia.wlbmiddleware.bluetooth;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class TicketFormaterTest {

	static ArrayList<String> row(String... cells) {
		return new ArrayList<String>(Arrays.asList(cells));
	}

	/** A CJK character takes two columns: centring, wrapping and the table's columns count it so. */
	@Test
	public void ticketIsLaidOutInPrinterColumns() {
		TicketFormater f = new TicketFormater();
		f.setTicketWidth(32);
		f.addMiddle("【销售单】");
		f.addNormal("客户:华联超市东门店华联超市东门店");
		ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
		rows.add(row("矿泉水 550ml", "12", "1.5", "18.00"));
		rows.add(row("特级铁观音茶叶礼盒装", "2", "128", "256.00"));
		// rows laid out by other fractions than the title still line up under it, as both fill the line
		f.addBillDetail(rows, row("商品名称", "数量", "单价", "金额"), new double[] { 0.6, 0.2, 0.2, 0.2 },
				new double[] { 0.4, 0.2, 0.2, 0.2 });
		f.deleteLastEmptyRow();
		f.addNormal("合计");
		f.deleteLastEmptyRow();
		String line = "--------------------------------";
		assertEquals("           【销售单】\n"
				+ "客户:华联超市东门店华联超市东门\n店\n"
				+ line + "\n"
				+ "商品名称      数量  单价  金额\n"
				+ "矿泉水 550ml  12    1.5   18.00\n"
				+ "特级铁观音茶  2     128   256.00\n"
				+ "叶礼盒装\n"
				+ line + "\n合计", f.getResult());
	}
}
