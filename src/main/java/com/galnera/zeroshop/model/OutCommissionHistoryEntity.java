package com.galnera.zeroshop.model;

/**
 * 提现记录; type 1 is 零钱币 and anything else 支付宝, status 0 is applied and anything else paid.
 */
public class OutCommissionHistoryEntity {
	/**
	 * amount and created_at stay as the strings sent; nothing here parses them.
	 */
	public String amount;
	public String created_at;
	public int type;
	public int status;
}
