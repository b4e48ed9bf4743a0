/*
 * Cart row persisted through FastDB, keyed by the string id marked @ID. Each addShopCartEntity
 * overload first rejects an id already in the table, then copies image, name and counts from its
 * source record and fixes by_multi at 1. It sets buyNum to the smaller of the remaining count and
 * the stored default_value preference, which is 5 when unset, then hands off to save. save inserts
 * the row, broadcasts com.galnera.update.ShopCartView and shows a success notice, so callers need
 * only a FastDB, a Context and the source record.
 */
package com.galnera.zeroshop.model;

import android.content.Context;
import android.content.Intent;

import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.PreferenceUtils;
import com.bravorix.fast.FastDB;
import com.bravorix.fast.db.table.ID;
import com.bravorix.fast.utils.LUtils;

public class ShopCartEntity {
	/**
	 * Primary key for FastDB lookups; the add methods store it as the decimal string of the source
	 * issue id.
	 */
	@ID
    public String id;
	public String image;
	public String name;
	/**
	 * Filled from the source's total value, the same number as totalNum, not from a separate
	 * price.
	 */
	public int price;
	public int totalNum;
	public int nowNum;
	/**
	 * 单期需购买参与次数
	 */
	public int buyNum;
	/**
	 * 是否有效
	 */
	public boolean isDelete = true;
	/**
	 * 单期总参与次数
	 */
	public int multi;
	/**
	 * 倍购次数只能是1，不能修改
	 */
	public int by_multi;
	/**
	 * Copied from the source where available; a value of 1 triggers the cap of 10 on buyNum, but
	 * only in the LQGGoodsItemEntity overload.
	 */
	public int isten;

	public int getIsten() {
		return isten;
	}

	public void setIsten(int isten) {
		this.isten = isten;
	}

	public int getBy_multi() {
		return by_multi;
	}

	public void setBy_multi(int by_multi) {
		this.by_multi = by_multi;
	}

	/**
	 * @return the buyNum
	 */
	public int getBuyNum() {
		return buyNum;
	}

	/**
	 * @param buyNum
	 *            the buyNum to set
	 */
	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public String getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}

	public int getTotalNum() {
		return totalNum;
	}

	public int getNowNum() {
		return nowNum;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public void setNowNum(int nowNum) {
		this.nowNum = nowNum;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public int getMulti() {
		return multi;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void setMulti(int multi) {
		this.multi = multi;
	}

	/**
	 * Builds and saves a cart row from a list item. This is the only overload that both copies
	 * isten and caps buyNum at 10 when isten is 1.
	 */
	public static void addShopCartEntity(LQGGoodsItemEntity goodsItemEntity, FastDB finalDb, Context mContext) {
		// An existing row with this id stops the add with a centered notice, and nothing is
		// written or broadcast.
		if (finalDb.queryById(ShopCartEntity.class, goodsItemEntity.id) != null) {
			MessageUtils.alertMessageCENTER("购物车中已存在");
			return;
		} else {
			ShopCartEntity cartEntity = new ShopCartEntity();
			// Concatenating with "" turns the long into its decimal string, so 1024 becomes
			// "1024", matching the String key.
			cartEntity.id = "" + goodsItemEntity.id;
			cartEntity.image = goodsItemEntity.img;
			cartEntity.name = goodsItemEntity.title;
			cartEntity.nowNum = goodsItemEntity.remain;
			cartEntity.price = goodsItemEntity.total;
			cartEntity.totalNum = goodsItemEntity.total;
			cartEntity.multi = goodsItemEntity.multi;
			cartEntity.isten = goodsItemEntity.isten;

			LUtils.i("cartEntity.multi:", cartEntity.multi + "");

			// by_multi is always set to 1 for new rows.
			cartEntity.by_multi = 1;

			// Reads the user's default buy count and falls back to 5 when the preference is
			// absent.
			int defaultNum = PreferenceUtils.getInstance(mContext).getInt("default_value", 5);

			// Chooses the smaller count: remain 20 with default 5 gives 5, and remain 3 gives 3.
			if (goodsItemEntity.remain > defaultNum)
				cartEntity.buyNum = defaultNum;
			else
				cartEntity.buyNum = goodsItemEntity.remain;

			// For items with isten 1 the count is cut to 10; a default of 15 with remain 40 first
			// gives 15, then 10.
			if (cartEntity.isten == 1 && cartEntity.buyNum > 10)
				cartEntity.buyNum = 10;

			save(finalDb, cartEntity, mContext);
		}
	}
	
	/**
	 * Same flow keyed by ghid, with remaintimes and totaltimes as the counts; buyNum is not capped
	 * at 10 here even when isten is 1.
	 */
	public static void addShopCartEntity(MyBuyShopEntity goodsItemEntity, FastDB finalDb, Context mContext) {
		if (finalDb.queryById(ShopCartEntity.class, goodsItemEntity.ghid) != null) {
			MessageUtils.alertMessageCENTER("购物车中已存在");
			return;
		} else {
			ShopCartEntity cartEntity = new ShopCartEntity();
			cartEntity.id = "" + goodsItemEntity.ghid;
			cartEntity.image = goodsItemEntity.img;
			cartEntity.name = goodsItemEntity.title;
			cartEntity.nowNum = goodsItemEntity.remaintimes;
			cartEntity.price = goodsItemEntity.totaltimes;
			cartEntity.totalNum = goodsItemEntity.totaltimes;
			cartEntity.multi = goodsItemEntity.multi;
			cartEntity.isten = goodsItemEntity.isten;

			LUtils.i("cartEntity.multi:", cartEntity.multi + "");

			cartEntity.by_multi = 1;

			int defaultNum = PreferenceUtils.getInstance(mContext).getInt("default_value", 5);

			if (goodsItemEntity.remaintimes > defaultNum)
				cartEntity.buyNum = defaultNum;
			else
				cartEntity.buyNum = goodsItemEntity.remaintimes;
			
			save(finalDb, cartEntity, mContext);
		}
	}

	/**
	 * Same flow keyed by id, using thumbimg for the image; buyNum is not capped at 10 for isten.
	 */
	public static void addShopCartEntity(GoodsDetailEntity goodsItemEntity, FastDB finalDb, Context mContext) {
		if (finalDb.queryById(ShopCartEntity.class, goodsItemEntity.id) != null) {
			MessageUtils.alertMessageCENTER("购物车中已存在");
			return;
		} else {
			ShopCartEntity cartEntity = new ShopCartEntity();
			cartEntity.id = "" + goodsItemEntity.id;
			cartEntity.image = goodsItemEntity.thumbimg;
			cartEntity.name = goodsItemEntity.title;
			cartEntity.nowNum = goodsItemEntity.remaintimes;
			cartEntity.price = goodsItemEntity.totaltimes;
			cartEntity.totalNum = goodsItemEntity.totaltimes;
			cartEntity.multi = goodsItemEntity.multi;
			cartEntity.isten = goodsItemEntity.isten;

			LUtils.i("cartEntity.multi:", cartEntity.multi + "");

			cartEntity.by_multi = 1;

			int defaultNum = PreferenceUtils.getInstance(mContext).getInt("default_value", 5);

			if (goodsItemEntity.remaintimes > defaultNum)
				cartEntity.buyNum = defaultNum;
			else
				cartEntity.buyNum = goodsItemEntity.remaintimes;
			
			save(finalDb, cartEntity, mContext);
		}
	}

	/**
	 * Same flow keyed by ghid, but multi and isten are not copied and keep their default of 0.
	 */
	public static void addShopCartEntity(UserHistoryEntity goodsItemEntity, FastDB finalDb, Context mContext) {
		if (finalDb.queryById(ShopCartEntity.class, goodsItemEntity.ghid) != null) {
			MessageUtils.alertMessageCENTER("购物车中已存在");
			return;
		} else {
			ShopCartEntity cartEntity = new ShopCartEntity();
			cartEntity.id = "" + goodsItemEntity.ghid;
			cartEntity.image = goodsItemEntity.img;
			cartEntity.name = goodsItemEntity.title;
			cartEntity.nowNum = goodsItemEntity.remaintimes;
			cartEntity.price = goodsItemEntity.totaltimes;
			cartEntity.totalNum = goodsItemEntity.totaltimes;

			cartEntity.by_multi = 1;

			int defaultNum = PreferenceUtils.getInstance(mContext).getInt("default_value", 5);

			if (goodsItemEntity.remaintimes > defaultNum)
				cartEntity.buyNum = defaultNum;
			else
				cartEntity.buyNum = goodsItemEntity.remaintimes;
			
			save(finalDb, cartEntity, mContext);
		}
	}

	/**
	 * Writes the row and then notifies listeners, so a receiver that reloads the cart after the
	 * broadcast can see the new row; the success notice follows the broadcast.
	 */
	public static void save(FastDB finalDb, ShopCartEntity cartEntity, Context mContext) {
		finalDb.insert(cartEntity);
		Intent intent = new Intent();
		intent.setAction("com.galnera.update.ShopCartView");
		mContext.sendBroadcast(intent);
		MessageUtils.alertMessageCENTER("购物车添加成功");
	}
}
