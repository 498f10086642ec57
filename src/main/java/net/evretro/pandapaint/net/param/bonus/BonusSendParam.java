/*
 * Request parameters split into a query part and a field part, each attached separately through
 * its setter. The query part holds the logged-in user's id and token. The field part holds the
 * target user, message, coin count and pwd. The expected result is BonusSendBean, with opcode
 * 108001.
 */
package net.evretro.pandapaint.net.param.bonus;

import net.evretro.pandapaint.StringDecoder;
import net.evretro.pandapaint.common.AppState;
import net.evretro.pandapaint.model.result.ResultBase;
import net.evretro.pandapaint.net.bean.BonusSendBean;
import net.evretro.pandapaint.net.param.IQueryFieldParam;

/**
 * 发红包
 */
public class BonusSendParam implements IQueryFieldParam {
	/**
	 * Both parts stay null until their setters are called.
	 */
	IFieldParam fieldParam;
	IQueryParam queryParam;

	@Override
	public Class<? extends ResultBase> clazz() {
		return BonusSendBean.class;

	}

	@Override
	public IFieldParam getFieldParam() {
		return this.fieldParam;
	}

	@Override
	public IQueryParam getQueryParam() {
		return this.queryParam;
	}

	@Override
	public void setFieldParam(IFieldParam param) {
		this.fieldParam = param;
	}

	@Override
	public void setQueryParam(IQueryParam param) {
		this.queryParam = param;
	}

	@Override
	public String url() {
		return StringDecoder.decode("");
	}

	@Override
	public int code() {
		return 108001;
	}

	/**
	 * This is an inner, non-static class, so it must be created through an existing instance, e.g.
	 * param.new QueryParam().
	 */
	public class QueryParam implements IQueryParam {
		int userId;
		String token;

		public QueryParam() {
			userId = AppState.loginUser.getId();
			// Needs the login user and its token info to be present at construction.
			token = AppState.loginUser.getTokeninfo().getToken();
		}
	}

	public class FieldParam implements IFieldParam {
		int coin;
		String msg;
		String pwd;
		int toUserId;

		/**
		 * Arguments are stored exactly as given; this constructor checks none of them.
		 */
		public FieldParam(int toUserId, String msg, int coin, String pwd) {
			this.toUserId = toUserId;
			this.msg = msg;
			this.coin = coin;
			this.pwd = pwd;
		}
	}
}
