/*
 * Declares the columns of a native log record for the HD annotation mapping, with logId as the key
 * and logStr limited to 2048 characters.
 */
package com.symetor.ecpmobilebase.bean;

import com.symetor.ecpmobilecore.annotation.HDEntity;
import com.symetor.ecpmobilecore.annotation.HDId;
import com.symetor.ecpmobilecore.annotation.HDMaxLength;

import java.util.Date;

/**
 * 原生日志实体（表 a），结构同 JsLogInfo
 */
@HDEntity(tableName = "a")
public class LogInfo {
    @HDId
    private Long logId;
    private Integer level;
    private String type;
    @HDMaxLength(value = 2048)
    private String logStr;
    private Date createTime;

    public LogInfo() {
    }
}
