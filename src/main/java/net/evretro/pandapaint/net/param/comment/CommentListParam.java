/*
 * Request parameters for a page of comments on a target, given its value and type, a page number
 * and an order type. They carry the logged-in user's id, expect CommentWithReplyBean and use
 * opcode 103001.
 */
package net.evretro.pandapaint.net.param.comment;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.CommentWithReplyBean;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

/**
 * 根据TargetValue获取评论列表
 */
public class CommentListParam implements IParam {

	int userId;
	int targetValue;
	int targetType;
	int pageNo;
	int orderType;

	/**
	 * Arguments map one-to-one onto the same-named fields, and userId is read from the current
	 * login user.
	 */
	public CommentListParam(int targetValue, int targetType, int pageNo, int orderType) {
		userId = AppState.loginUser.getId();
		this.targetValue = targetValue;
		this.targetType = targetType;
		this.pageNo = pageNo;
		this.orderType = orderType;
	}

	@Override
	public Class<? extends ResultBase> clazz() {
		return CommentWithReplyBean.class;
	}

	@Override
	public String url() {
		return StringDecoder.decode("");
	}

	@Override
	public int code() {
		return 103001;
	}
}
