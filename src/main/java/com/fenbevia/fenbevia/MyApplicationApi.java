/*
 * Holds the server endpoint URLs, each built by prefixing a path with MyApplication.mDomain. The
 * constants are computed once when this class initializes, since mDomain is not a compile-time
 * constant. A later change to mDomain does not reach them, so the domain must be set before this
 * class is first used. Each path assumes mDomain ends with "/".
 */
package com.fenbevia.fenbevia;

public class MyApplicationApi {

	// 发送验证码接口
	public static final String GET_CODE = MyApplication.mDomain
			+ "Halo/cltapi/userCltApi_sendSms.action";
	// 修改头像
	public static final String CHANGE_HEAD = MyApplication.mDomain
			+ "Halo/cltapi/userCltApi_modifyIcon.action";
	// 修改姓名
	public static final String CHANGE_NAME = MyApplication.mDomain
			+ "Halo/cltapi/userCltApi_modifyName.action";
	// 修改性别
	public static final String CHANGE_GENDER = MyApplication.mDomain
			+ "Halo/cltapi/userCltApi_modifyGender.action";
	// 修改电话
	public static final String CHANGE_PHONE = MyApplication.mDomain
			+ "Halo/cltapi/userCltApi_modifyPhone.action";
	// 修改地址
	public static final String CHANGE_ADDRESS = MyApplication.mDomain
			+ "Halo/cltapi/userCltApi_modifyAddress.action";
	// 积分查看
	public static final String GET_MY_SCORE = MyApplication.mDomain
			+ "Halo/cltapi/userCltApi_viewIntegration.action";
	// 意见反馈
	public static final String FEEDBACK = MyApplication.mDomain
			+ "Halo/cltapi/userCltApi_addComplaint.action";
	// 资讯列表
	public static final String NEWS_LIST = MyApplication.mDomain
			+ "Halo/cltapi/userCltApi_viewNewsList.action";
	// 资讯详情
	public static final String NEWS_DETAILS = MyApplication.mDomain
			+ "Halo/cltapi/userCltApi_viewNewsContent.action";
	// 加入订单
	public static final String ADD_ORDER = MyApplication.mDomain
			+ "Halo/cltapi/userCltApi_addOrder.action";
	// 查看历史订单列表
	public static final String VIEW_ORDER_LIST = MyApplication.mDomain
			+ "Halo/cltapi/userCltApi_viewOrderList.action";
	// 查看历史订单详情
	public static final String VIEW_ORDER_DETAIL = MyApplication.mDomain
			+ "Halo/cltapi/userCltApi_viewOrderDetail.action";
	// 订单评论
	public static final String ADD_ORDER_COMMENT = MyApplication.mDomain
			+ "Halo/cltapi/userCltApi_addReview.action";
	// 修改订单状态
	public static final String MODIFY_ORDER_STATUS = MyApplication.mDomain
			+ "Halo/cltapi/userCltApi_modifyOrderStatus.action";
	// 查看回收价格列表
	public static final String RECYCLE_PRICE = MyApplication.mDomain
			+ "Halo/cltapi/userCltApi_viewCyclePrice.action";
	// 转账
	public static final String TRAN_BALANCE = MyApplication.mDomain
			+ "Halo/cltapi/userCltApi_tranBalance.action";
}
