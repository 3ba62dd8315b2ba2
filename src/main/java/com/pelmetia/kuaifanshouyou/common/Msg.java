/*
 * Holds the code values that tag results for each feature, each nested class acting as its own
 * namespace. Most request families share one scheme: REQUEST_OK 0, REQUEST_ERROR -1, SERVER_ERROR
 * -2, DATA_ERROR -3, and small positive step codes. The later classes use their own ranges
 * instead. The same number recurs across classes, for example 999 in tequ, cash and gameName, so a
 * code only means something together with its class, and a handler should switch on the constants
 * of one class.
 */
package com.pelmetia.kuaifanshouyou.common;

public class Msg {

	/**
	 * String markers rather than ints, so they must be compared with equals, not ==.
	 */
	public static final class Http_State {
		public static final String ERROR = "error";
		public static final String OK = "ok";
	}

	/**
	 * 检查更新标识
	 */
	public static final class gameVersion {
		/**
		 * Positive values name the step that finished, REQUEST_GAME_VERSION 1 for the version data
		 * and REQUEST_OVER 2 for the end of the sequence, while the negative values separate
		 * request, server and data failures.
		 */
		public static final int REQUEST_ERROR = -1;
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_GAME_VERSION = 1;
		public static final int REQUEST_OVER = 2;

		public static final int SERVER_ERROR = -2;
		public static final int DATA_ERROR = -3;
	}

	/**
	 * 网络状态标识
	 */
	public static final class netWork {
		/**
		 * Values of -100 and -101 lie well below the -1 to -3 failure codes, so a connectivity
		 * result can go through the same handler as a request family without colliding.
		 */
		public static final int NET_DISCONNECTED = -100;
		public static final int NET_TIMEOUT = -101;
	}

	/**
	 * 登录错误标识
	 */
	public static final class login {
		public static final int REQUEST_ERROR = -1;
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_TOKEN = 1;
		public static final int REQUEST_OVER = 2;

		public static final int SERVER_ERROR = -2;
		public static final int DATA_ERROR = -3;
	}

	/**
	 * 注册错误标识
	 */
	public static final class register {
		/**
		 * Here REQUEST_CODE_OK 2 comes between the token step and REQUEST_OVER 3, so REQUEST_OVER
		 * is 3, not 2 as in login.
		 */
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_TOKEN = 1;
		public static final int REQUEST_CODE_OK = 2;
		public static final int REQUEST_OVER = 3;
		public static final int REQUEST_ERROR = -1;

		public static final int SERVER_ERROR = -2;
		public static final int DATA_ERROR = -3;
	}

	/**
	 * 开服列表
	 */
	public static final class serverList {
		/**
		 * Today's and tomorrow's lists have separate step codes 1 and 2, so a handler can tell
		 * which list arrived before REQUEST_OVER 3.
		 */
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_TODAYSER = 1;
		public static final int REQUEST_TOMORRSER = 2;
		public static final int REQUEST_OVER = 3;
		public static final int REQUEST_ERROR = -1;

		public static final int SERVER_ERROR = -2;
		public static final int DATA_ERROR = -3;
	}

	/**
	 * 余额详情
	 */
	public static final class balanceList {
		/**
		 * REQUEST_GOLDBEAN_DETAIL is 6, above REQUEST_OVER 5, so a check such as code <
		 * REQUEST_OVER would not count it as a detail step.
		 */
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_COIN_DETAIL = 1;
		public static final int REQUEST_INTEGRAL_DETAIL = 2;
		public static final int REQUEST_BINDCOIN_DETAIL = 3;
		public static final int REQUEST_USER_INFO = 4;
		public static final int REQUEST_OVER = 5;
		public static final int REQUEST_GOLDBEAN_DETAIL = 6;
		public static final int REQUEST_ERROR = -1;

		public static final int SERVER_ERROR = -2;
		public static final int DATA_ERROR = -3;
	}

	/**
	 * 广告图列表
	 */
	public static final class ADs {
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_ADS = 1;
		public static final int REQUEST_OVER = 2;
		public static final int REQUEST_ERROR = -1;

		public static final int SERVER_ERROR = -2;
		public static final int DATA_ERROR = -3;
	}

	/**
	 * 礼包列表
	 */
	public static final class giftList {
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_GIFTS = 1;
		public static final int REQUEST_OVER = 2;
		public static final int REQUEST_ERROR = -1;

		public static final int SERVER_ERROR = -2;
		public static final int DATA_ERROR = -3;
	}
	/**
	 * 首页三个游戏礼包列表
	 * */
	public static final class hotGameGiftList{
		/**
		 * Uses -21, 22 and -23 instead of the shared scheme; -23 is also question.COMMIT_ERROR.
		 */
		public static final int REQUEST_ERROR = -21;
		public static final int REQUEST_ALL_GAME = 22;
		public static final int DATA_ERROR = -23;
	}
	/**
	 * H5礼包list,特权
	 */
	public static final class tequ {
		/**
		 * All five codes sit between 995 and 999; 998 and 999 also appear in gameName and cash
		 * with other meanings.
		 */
		public static final int REQUEST_ERROR = 998;
		public static final int REQUEST_ALL_GAME = 999;
		public static final int REQUEST_H5_GAME = 996;
		public static final int REQUEST_ALL_GAMENAME = 995;
		public static final int DATA_ERROR = 997;
	}

	/**
	 * 卡密列表
	 */
	public static final class cardList {
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_CARDS = 1;
		public static final int REQUEST_OVER = 2;
		public static final int REQUEST_ERROR = -1;

		public static final int SERVER_ERROR = -2;
		public static final int DATA_ERROR = -3;
	}

	/**
	 * 游戏列表
	 */
	public static final class gameList {
		/**
		 * There is no REQUEST_OVER, and the step codes jump from 2 to 7, 8 and 9; REQUEST_H5_GAME
		 * 9 is not next to REQUEST_H5TYPE 7.
		 */
		public static final int REQUEST_ERROR = -1;
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_RECT_GAME = 1;
		public static final int REQUEST_ALL_GAME = 2;
		public static final int REQUEST_H5_GAME = 9;
		public static final int REQUEST_H5TYPE = 7;
		public static final int REQUEST_TYPE = 8;

		public static final int DATA_ERROR = -3;
		public static final int SERVER_ERROR = -2;
	}

	/**
	 * 游戏列表
	 */
	public static final class marketGame {
		/**
		 * REQUEST_RECT_GAME is 2 here but 1 in gameList, so the two classes cannot share one
		 * switch.
		 */
		public static final int REQUEST_ERROR = -1;
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_NEW_GAME = 1;
		public static final int REQUEST_RECT_GAME = 2;
		public static final int REQUEST_OVER = 3;

		public static final int DATA_ERROR = -3;
		public static final int SERVER_ERROR = -2;
	}

	/**
	 * 游戏官网
	 */
	public static final class web {
		public static final int REQUEST_ERROR = -1;
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_GAME = 1;
		public static final int REQUEST_OVER = 2;

		public static final int DATA_ERROR = -3;
		public static final int SERVER_ERROR = -2;
	}

	/**
	 * 游戏图标
	 */
	public static final class icon {
		public static final int REQUEST_ERROR = -1;
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_VERSION = 1;
		public static final int REQUEST_OVER = 2;

		public static final int DATA_ERROR = -3;
		public static final int SERVER_ERROR = -2;
	}

	/**
	 * 帮助中心
	 */
	public static final class help {
		public static final int REQUEST_ERROR = -1;
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_VERSION = 1;
		public static final int REQUEST_OVER = 2;

		public static final int DATA_ERROR = -3;
		public static final int SERVER_ERROR = -2;
	}

	/**
	 * 修改密码
	 */
	public static final class modifyPwd {
		/**
		 * Steps run from code check 1 through code sent 2 and change done 3, ending at
		 * REQUEST_OVER 4; setSafeInfo uses the same numbering.
		 */
		public static final int REQUEST_ERROR = -1;
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_CODE_RIGHT = 1;
		public static final int REQUEST_CODE_OK = 2;
		public static final int REQUEST_MODF_OK = 3;
		public static final int REQUEST_OVER = 4;

		public static final int DATA_ERROR = -3;
		public static final int SERVER_ERROR = -2;
	}

	/**
	 * 修改密保
	 */
	public static final class setSafeInfo {
		public static final int REQUEST_ERROR = -1;
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_CODE_RIGHT = 1;
		public static final int REQUEST_CODE_OK = 2;
		public static final int REQUEST_MODF_OK = 3;
		public static final int REQUEST_OVER = 4;

		public static final int DATA_ERROR = -3;
		public static final int SERVER_ERROR = -2;
	}

	/**
	 * 个人消息
	 */
	public static final class msg {
		public static final int REQUEST_ERROR = -1;
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_DATA = 1;
		public static final int REQUEST_OVER = 2;

		public static final int DATA_ERROR = -3;
		public static final int SERVER_ERROR = -2;
		/**
		 * REQUEST_TEST 5 stands apart from the 0 to 2 steps.
		 */
		public static final int REQUEST_TEST = 5;
	}

	/**
	 * 获取卡券
	 */
	public static final class getCard {
		public static final int REQUEST_ERROR = -1;
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_CARD = 1;
		public static final int REQUEST_OVER = 2;

		public static final int DATA_ERROR = -3;
		public static final int SERVER_ERROR = -2;
	}

	/**
	 * 平台币
	 */
	public static final class ptb {
		/**
		 * With no step codes, REQUEST_OVER is 1, right after REQUEST_OK; usermsg, feedBack and
		 * share follow the same layout.
		 */
		public static final int REQUEST_ERROR = -1;
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_OVER = 1;

		public static final int DATA_ERROR = -3;
		public static final int SERVER_ERROR = -2;
	}

	/**
	 * 消息
	 */
	public static final class usermsg {
		public static final int REQUEST_ERROR = -1;
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_OVER = 1;

		public static final int DATA_ERROR = -3;
		public static final int SERVER_ERROR = -2;
	}

	/**
	 * 反馈
	 */
	public static final class feedBack {
		public static final int REQUEST_ERROR = -1;
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_OVER = 1;

		public static final int DATA_ERROR = -3;
		public static final int SERVER_ERROR = -2;
	}

	/**
	 * 分享
	 */
	public static final class share {
		public static final int REQUEST_ERROR = -1;
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_OVER = 1;

		public static final int DATA_ERROR = -3;
		public static final int SERVER_ERROR = -2;
	}

	/**
	 * 邀请记录
	 */
	public static final class InviteRecord {
		/**
		 * The records, count and coin steps each have a code, 1 to 3, before REQUEST_OVER 4.
		 */
		public static final int REQUEST_ERROR = -1;
		public static final int REQUEST_OK = 0;
		public static final int REQUEST_RECORDS = 1;
		public static final int REQUEST_COUNT = 2;
		public static final int REQUEST_COIN = 3;
		public static final int REQUEST_OVER = 4;

		public static final int DATA_ERROR = -3;
		public static final int SERVER_ERROR = -2;
	}

	/**
	 * 领取平台币
	 * */
	public static final class recharge{
		/**
		 * Success and failure are mirror values, 99 and -99, and active2Bind uses the same pair,
		 * so the class decides which outcome is meant.
		 */
		public static final int RECHARGE_ERROR = -99;
		public static final int RECHARGE_OK = 99;
	}

	/**
	 * 激活到绑定
	 * */
	public static final class active2Bind{
		public static final int ACTIVE_ERROR = -99;
		public static final int ACTIVE_OK = 99;
	}

	/**
	 * 获取淘宝链接
	 * */
	public static final class getTbLink{
		/**
		 * The same mirror pattern, with 33 for success and -33 for failure.
		 */
		public static final int GET_LINK_OK = 33;
		public static final int GET_LINK_ERROR = -33;
	}

	/**
	 * 问题反馈
	 * */
	public static final class question{
		/**
		 * Both codes are negative, so a sign test cannot tell success from failure here; compare
		 * with these constants.
		 */
		public static final int COMMIT_OK = -24;
		public static final int COMMIT_ERROR = -23;
	}
	/**
	 * 支付宝提现
	 * */
	public static final class alipay{
		/**
		 * Codes run from 993 to 995; the numbers also occur in gameName and tequ with other
		 * meanings.
		 */
		public static final int REQUEST_OK = 993;
		public static final int REQUEST_ERROR = 994;
		public static final int DATA_ERROR = 995;
	}

	/***
	 * 平台币提现
	 */
	public static final class cash {
		/**
		 * REQUEST_OK 996 is lower than REQUEST_ERROR 997, so the values carry no ordering of
		 * outcomes.
		 */
		public static final int REQUEST_ERROR = 997;
		public static final int REQUEST_OK = 996;
		public static final int DATA_ERROR = 999;
	}

	/**
	 * 游戏名字
	 * */
	public static final class gameName {
		/**
		 * Eight codes from 992 to 999, with REQUEST_OVER lowest, which reverses the order of the
		 * shared request scheme.
		 */
		public static final int REQUEST_OVER = 992;
		public static final int UNBIND_SUCC = 993;
		public static final int BIND_SUCC = 994;
		public static final int REQUEST_GAME_NAME = 995;
		public static final int REQUEST_OK = 996;
		public static final int REQUEST_ERROR = 997;
		public static final int SERVER_ERROR = 998;
		public static final int DATA_ERROR = 999;
	}

	/**
	 * URL loading error
	 * */
	public static final class url{
		/**
		 * Codes 900 to 902 do not overlap any other class in this file.
		 */
		public static final int REQUEST_OK = 900;
		public static final int REQUEST_ERROR = 901;
		public static final int DATA_ERROR = 902;
	}
}
