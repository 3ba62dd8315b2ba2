/*
 * Holds one gift pack and builds the HTML snippets shown for it, each wrapping its key value in a
 * red font tag for Html.fromHtml. The constructor sets the listing fields. useMethod, content and
 * type are filled in later through their setters.
 */
package com.pelmetia.kuaifanshouyou.bean;

/**
 * 礼包：列表和兑换对话框用的文字由get*String给出，是交给Html.fromHtml的HTML
 */
public class Gift {
	private int gid;
	private String name;
	private String icon;
	private String gamename;
	private int percent;// 剩余百分比
	private int price;
	private String useMethod;
	private String content;
	private int type;// 2：按绑金、金币、金豆余额兑换

	public Gift(int gid, String name, String icon, String gamename, int percent, int price) {
		this.gid = gid;
		this.name = name;
		this.icon = icon;
		this.gamename = gamename;
		this.percent = percent;
		this.price = price;
	}

	/**
	 * For example, red("x") gives <font color="#EC5028">x</font>; the text is inserted as it is.
	 */
	private static String red(String text) {
		return "<font color=\"#EC5028\">" + text + "</font>";
	}

	/**
	 * With price 30 and the unit 金币, this yields the 价格： label, then 30 in red, then 金币.
	 */
	private String priceString(String unit) {
		return "价格：" + red(String.valueOf(price)) + unit;
	}

	/** 【游戏名】礼包名 */
	public String getGiftTitle() {
		return red("【" + gamename + "】") + name;
	}

	public String getPercentString() {
		return "剩余：" + red(percent + "%");
	}

	/** 价格为0时显示免费，否则按金币显示 */
	public String getPriceString() {
		// Zero and negative prices both show the red free label; only a positive price uses the
		// coin form.
		return price <= 0 ? red("免费") : getCoinPriceString();
	}

	public String getCoinPriceString() {
		return priceString("金币");
	}

	public String getBindCoinPriceString() {
		return priceString("绑金");
	}

	public String getGoldBeanPriceString() {
		return priceString("金豆");
	}

	/** 商城礼包用金币兑换 */
	public String getMarketPriceString() {
		return getCoinPriceString();
	}

	public int getGid() {
		return gid;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getGamename() {
		return gamename;
	}

	public int getPercent() {
		return percent;
	}

	public int getPrice() {
		return price;
	}

	public String getUseMethod() {
		return useMethod;
	}

	public void setUseMethod(String useMethod) {
		this.useMethod = useMethod;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
