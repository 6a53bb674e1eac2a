package com.valvolio.inappbuilling;

import java.util.List;

/**
 * 
 * 类说明：购买的基类接口
 */
public interface BasePurchaseInterface {

	/**
	 * 判断应用内购买是否受支持
	 */
	boolean isInappBillingSupport();

	/**
	 * 判断订阅是否受支持
	 */
	boolean isSubscriptionsSupport();
	
	/**
	 * google系统来判断消耗是否受支持
	 */
	boolean consumeSupport();
	
	/**
	 * 启动购买的准备工作
	 */
	void startPreparations();

	/**
	 * 获得用户的id
	 */
	String queryUserId();

	/**
	 * 查询可购买的集合
	 * 
	 * @param skuList
	 *            购买的物品编号
	 * @return 返回可购买的集合
	 */
	List<String> queryAblePurchaseItems(List<String> skuList);

	/**
	 * 购买物品
	 * 
	 * @param item
	 *            购买的商品编号
	 * @param type
	 *            购买类型
	 * @param uuid
	 *            用户的序列号
	 * @param consumeType
	 *            消耗类型
	 */
	void requestPurchase(String item, String type, String uuid, String consumeType);

	/**
	 * 查询已经购买的信息
	 * 
	 * @return 购买的集合
	 */
	List<FePruchaseData> queryPurchasedItems();
	
	/**
	 * 类型为consume的项目，消耗该项目
	 * 
	 */
	boolean requestConsumePurchase(String purchaseToken);

	/**
	 * 销毁连接
	 */
	void onDestroy();
}
