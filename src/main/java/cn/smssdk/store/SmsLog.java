package cn.smssdk.store;

import com.mob.commons.logcollector.LogsCollector;
import com.mob.tools.log.NLog;

/**
 * Registers a log collector under the same "SMSSDK" tag that getSDKTag returns, reporting the
 * constant 30000 as version.
 */
public class SmsLog extends NLog {
	private SmsLog() {
		setCollector(getSDKTag(), new LogsCollector() {
			protected String getSDKTag() {
				return SmsLog.this.getSDKTag();
			}

			protected int getSDKVersion() {
				return 30000;
			}
		});
	}

	public static NLog create() {
		return new SmsLog();
	}

	/**
	 * 获取SMSSDK的日志实例，允许日志收集
	 */
	public static NLog getInstance() {
		return getInstanceForSDK("SMSSDK", true);
	}

	protected String getSDKTag() {
		return "SMSSDK";
	}

}
