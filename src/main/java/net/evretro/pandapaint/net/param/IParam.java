package net.evretro.pandapaint.net.param;

import net.evretro.pandapaint.model.result.ResultBase;

/**
 * 请求参数
 */
public interface IParam {
	/**
	 * Return server's OPCODE
	 *
	 * @return opCode
	 */
	int code();

	/**
	 * Return request url
	 *
	 * @return url
	 */
	String url();

	/**
	 * Return result's class
	 *
	 * @return result.class
	 */
	Class<? extends ResultBase> clazz();
}
