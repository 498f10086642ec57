/*
 * Lazily builds one process-wide wrapper around the device-id provider that DeviceIdFactory
 * creates for the application context, and returns its ids with null turned into an empty string.
 * putDeviceIds copies the non-empty ids plus the provider type into a map. toDebugString shows
 * only the last five characters of each id.
 */
package com.xiaomi.push;

import android.content.Context;
import android.text.TextUtils;

import app.log.api.Logger;

import java.util.Map;

public class DeviceIdManager
  implements DeviceIdProvider
{
  /**
   * Volatile for double-checked locking: the second null check inside the lock keeps concurrent
   * first callers from building two instances.
   */
  private static volatile DeviceIdManager instance;
  private DeviceIdProvider idProvider;
  private int idType;

  private DeviceIdManager(Context paramContext)
  {
    this.idProvider = DeviceIdFactory.create(paramContext);
    // Copied from DeviceIdFactory's static field right after create(), and reported as oaid_type
    // and in the debug string.
    this.idType = DeviceIdFactory.idType;

    Logger.logInfo("create id manager is: " + this.idType);
  }

  /**
   * The application context is held rather than the caller's; the context passed on later calls is
   * ignored.
   */
  public static DeviceIdManager getInstance(Context paramContext) {
    if (instance == null) {
      synchronized (DeviceIdManager.class) {
        if (instance == null) {
          instance = new DeviceIdManager(paramContext.getApplicationContext());
        }
      }
    }

    return instance;
  }

  /**
   * Null or empty gives ""; five characters or fewer come back whole, and a length of 8 gives
   * substring(3), the last five.
   */
  private String lastFiveChars(String paramString) {
    if (TextUtils.isEmpty(paramString)) {
      return "";
    }

    return paramString.length() > 5 ? paramString.substring(paramString.length() - 5) : paramString;
  }

  private String nullToEmpty(String paramString)
  {
    if (paramString == null) {
      return "";
    }
    return paramString;
  }

  @Override
  public String getAaid()
  {
    return nullToEmpty(this.idProvider.getAaid());
  }

  @Override
  public String getOaid()
  {
    return nullToEmpty(this.idProvider.getOaid());
  }

  @Override
  public String getUdid() {
    return nullToEmpty(this.idProvider.getUdid());
  }

  @Override
  public String getVaid() {
    return nullToEmpty(this.idProvider.getVaid());
  }

  @Override
  public boolean isSupported() {
    return this.idProvider.isSupported();
  }

  /**
   * A null map is ignored. Each id is put only when non-empty, so a missing key means a missing
   * id, while oaid_type is always written; existing entries under these keys are overwritten.
   */
  public void putDeviceIds(Map<String, String> paramMap) {
    String str;
    if (paramMap == null) {
      return;
    }

    str = getUdid();
    if (!TextUtils.isEmpty(str)) {
      paramMap.put("udid", str);
    }

    str = getOaid();
    if (!TextUtils.isEmpty(str)) {
      paramMap.put("oaid", str);
    }

    str = getVaid();
    if (!TextUtils.isEmpty(str)) {
      paramMap.put("vaid", str);
    }

    str = getAaid();
    if (!TextUtils.isEmpty(str)) {
      paramMap.put("aaid", str);
    }

    paramMap.put("oaid_type", String.valueOf(this.idType));
  }

  public String toDebugString() {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("t:");
    localStringBuilder.append(this.idType);

    localStringBuilder.append(" s:");
    localStringBuilder.append(isSupported());

    String str = getUdid();
    localStringBuilder.append(" d:");
    localStringBuilder.append(lastFiveChars(str));

    str = getOaid();
    localStringBuilder.append(" | ");
    localStringBuilder.append(lastFiveChars(str));

    str = getVaid();
    localStringBuilder.append(" | ");
    localStringBuilder.append(lastFiveChars(str));

    str = getAaid();
    localStringBuilder.append(" | ");
    localStringBuilder.append(lastFiveChars(str));

    return localStringBuilder.toString();
  }
}
