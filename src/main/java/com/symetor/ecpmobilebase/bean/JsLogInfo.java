/*
 * Holds one log entry from the JS side, mapped to table b by the HD annotations, and copies its
 * fields into a JSONObject under the same names.
 */
package com.symetor.ecpmobilebase.bean;

import com.symetor.ecpmobilecore.annotation.HDEntity;
import com.symetor.ecpmobilecore.annotation.HDId;
import com.symetor.ecpmobilecore.annotation.HDMaxLength;
import com.symetor.ecpmobilecore.json.JSONObject;

import java.util.Date;

@HDEntity(tableName = "b")
public class JsLogInfo {
    /**
     * Null until an id is assigned; getLogId reports null as 0.
     */
    @HDId
    private Long logId;
    private Integer level;
    private String type;
    @HDMaxLength(value = 2048)
    private String logStr;
    private String addtion;
    private Date createTime;

    public JsLogInfo() {
    }

    public JsLogInfo(int level, String type, String logStr, String addtion) {
        this.level = level;
        this.type = type;
        this.logStr = logStr;
        this.addtion = addtion;
        // Only this constructor sets createTime. An entry built with the no-argument constructor
        // keeps it null.
        createTime = new Date();
    }

    public long getLogId() {
        return logId == null ? 0 : logId;
    }

    public void setLogId(long logId) {
        this.logId = logId;
    }

    public JSONObject toJSON() {
        JSONObject data = new JSONObject();
        try {
            data.put("logId", logId);
            data.put("level", level);
            data.put("type", type);
            data.put("logStr", logStr);
            // With a null createTime this line throws. The catch then returns an object holding
            // only logId, level, type and logStr.
            data.put("createTime", createTime.toString());
            data.put("addtion", addtion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public String toString() {
        return  super.toString();
    }
}
