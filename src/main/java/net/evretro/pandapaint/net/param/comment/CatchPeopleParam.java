/*
 * Request parameters combining the logged-in user's id with a target value and type, a limit and a
 * distinct value. The expected result is LotteryBean, with opcode 103006.
 */
package net.evretro.pandapaint.net.param.comment;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.LotteryBean;
import net.evretro.pandapaint.net.param.IParam;

/**
 * 参加抽人
 */
public class CatchPeopleParam implements IParam {
	int userId;
	int targetType;
	int targetValue;
	int distinct;
	int limit;

	/**
	 * The argument order (targetValue, targetType, limit, distinct) differs from the field order,
	 * so callers must follow the constructor's order.
	 */
	public CatchPeopleParam(int targetValue, int targetType, int limit, int distinct) {
		// Needs a logged-in user when built.
		userId = AppState.loginUser.getId();
		this.targetValue = targetValue;
		this.targetType = targetType;
		this.limit = limit;
		this.distinct = distinct;
	}

	@Override
	public Class<? extends ResultBase> clazz() {
		return LotteryBean.class;
	}

	@Override
	public String url() {
		return StringDecoder.decode("");
	}

	@Override
	public int code() {
		return 103006;
	}
}
