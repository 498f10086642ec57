/*
 * Request parameters that capture the logged-in user's id and a bonus id. They name ResultBase as
 * the expected result and use opcode 108002.
 */
package net.evretro.pandapaint.net.param.bonus;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

/**
 * 开红包
 */
public class BonusOpenParam implements IParam {
	int userId;
	int bonusId;

	public BonusOpenParam(int bonusId) {
		// Reads AppState.loginUser at construction, so a user must already be logged in.
		userId = AppState.loginUser.getId();
		this.bonusId = bonusId;
	}

	@Override
	public Class<? extends ResultBase> clazz() {
		return ResultBase.class;
	}

	@Override
	public String url() {
		// The url is produced by StringDecoder each time this method is called.
		return StringDecoder.decode("");

	}

	@Override
	public int code() {
		return 108002;
	}
}
