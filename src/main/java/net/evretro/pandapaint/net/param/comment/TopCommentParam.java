/*
 * Request parameters naming a comment id and an action type, plus the target's value and type and
 * the logged-in user's id. They expect ResultBase under opcode 103005.
 */
package net.evretro.pandapaint.net.param.comment;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

/**
 * 评论置顶
 */
public class TopCommentParam implements IParam {
	int userId;
	int targetValue;
	int targetType;
	int commentId;
	int actionType;

	/**
	 * commentId and actionType come first in the arguments, ahead of the target fields. The login
	 * user must be present when this is built.
	 */
	public TopCommentParam(int commentId, int actionType, int targetValue, int targetType) {
		this.userId = AppState.loginUser.getId();
		this.commentId = commentId;
		this.actionType = actionType;
		this.targetValue = targetValue;
		this.targetType = targetType;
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
		return 103005;
	}
}
