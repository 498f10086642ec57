/*
 * Request parameters for a page of comments, keyed by a target value and the logged-in user's id.
 * The expected result is CommentListByUserIdResult, with opcode 103008.
 */
package net.evretro.pandapaint.net.param.comment;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.CommentListByUserIdResult;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

/**
 * 根据UserId获取评论列表
 */
public class CommentListByUserIdParam implements IParam {
	int userId;
	int targetValue;
	int targetType;
	int pageNo;

	/**
	 * Only targetValue and pageNo are taken as arguments, and userId comes from
	 * AppState.loginUser, which must be set.
	 */
	public CommentListByUserIdParam(int targetValue, int pageNo) {
		userId = AppState.loginUser.getId();
		this.targetValue = targetValue;
		this.pageNo = pageNo;
	}

	@Override
	public Class<? extends ResultBase> clazz() {
		return CommentListByUserIdResult.class;
	}

	@Override
	public String url() {
		return StringDecoder.decode("");
	}

	@Override
	public int code() {
		return 103008;
	}
}
