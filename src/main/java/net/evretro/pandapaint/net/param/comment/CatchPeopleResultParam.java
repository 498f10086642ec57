/*
 * Request parameters pairing the logged-in user's id with a title, tags and a status. The expected
 * result is plain ResultBase, with opcode 103007.
 */
package net.evretro.pandapaint.net.param.comment;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.param.IParam;

/**
 * 抽人结果
 */
public class CatchPeopleResultParam implements IParam {
	int userId;
	String tags;
	String title;
	int status;

	/**
	 * Title comes before tags in the arguments, which is the reverse of the field order.
	 */
	public CatchPeopleResultParam(String title, String tags, int status) {
		// Reads the current login user, so one must exist.
		this.userId = AppState.loginUser.getId();
		this.tags = tags;
		this.title = title;
		this.status = status;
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
		return 103007;
	}
}
