/*
 * Request parameters with the logged-in user's id, a target value and type, and a work id. They
 * expect plain ResultBase under opcode 103002.
 */
package net.evretro.pandapaint.net.param.comment;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

/**
 * 点赞评论
 */
public class CommentPraiseParam implements IParam {

	int userId;
	int workId;
	int targetValue;
	int targetType;

	/**
	 * Note workId is the last argument but the second field. The login user must exist at
	 * construction.
	 */
	public CommentPraiseParam(int targetValue, int targetType, int workId) {
		userId = AppState.loginUser.getId();
		this.targetValue = targetValue;
		this.targetType = targetType;
		this.workId = workId;
	}

	@Override
	public Class<? extends ResultBase> clazz() {
		return ResultBase.class;
	}

	@Override
	public String url() {
		return StringDecoder.decode("");
	}

	@Override
	public int code() {
		return 103002;
	}
}
