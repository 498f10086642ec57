package com.xiaomi.push;

/**
 * Why a registration request is sent.
 */
public enum ClientReportType {
    Init, Update
}
