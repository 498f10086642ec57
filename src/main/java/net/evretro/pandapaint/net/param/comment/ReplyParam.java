/*
 * Request parameters for a page of replies under one main floor id, with a target value and type
 * and the logged-in user's id. The expected result is MoreReplyBean, with opcode 103004.
 */
package net.evretro.pandapaint.net.param.comment;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.MoreReplyBean;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

/**
 * 根据mainFloorId获取回复列表
 */
public class ReplyParam implements IParam {

	int userId;
	int targetType;
	int targetValue;
	int pageNo;
	int mainFloorId;

	/**
	 * The argument order is targetValue, targetType, pageNo, mainFloorId, while the fields list
	 * targetType first. A login user is required at construction.
	 */
	public ReplyParam(int targetValue, int targetType, int pageNo, int mainFloorId) {
		userId = AppState.loginUser.getId();
		this.targetType = targetType;
		this.targetValue = targetValue;
		this.pageNo = pageNo;
		this.mainFloorId = mainFloorId;
	}

	@Override
	public Class<? extends ResultBase> clazz() {
		return MoreReplyBean.class;
	}

	@Override
	public String url() {
		return StringDecoder.decode("");
	}

	@Override
	public int code() {
		return 103004;
	}
}
