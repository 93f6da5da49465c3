/*
 * Keeps push registration and stored push messages through one eagerly created instance. register
 * keeps the registration data, registers the user and one group with the push manager, then asks
 * it for cached messages. getPushMessage unpacks each cached record and passes it to saveMsg,
 * which writes it to sys_pushmsg unless a row with the same msgId and toUser exists. unregister
 * acts only after register has stored data. initDB must have run first so that the table exists
 * for saving and querying.
 */
package com.symetor.ecpmobile.ecp.pushmsg;

import android.content.Context;

import com.symetor.ecpmobilecore.db.DBHelper;
import com.symetor.ecpmobilecore.json.JSONArray;
import com.symetor.ecpmobilecore.json.JSONObject;
import com.symetor.ecpmobilecore.util.CommHelper;
import com.rallerex.android.push.api.PushManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HPushUtil {
    private static HPushUtil instance = new HPushUtil();
    private JSONObject registerData = null;
    private HPushUtil(){}

    /**
     * 初始化 创建sys_pushmsg表用于保存推送消息
     */
    public void initDB(){
        // createTime defaults to local time at insert and the addtion columns are never filled by
        // saveMsg, so neither is supplied there.
        String createSysPushMsg = "create table if not exists sys_pushmsg(msgId varchar(128) primary key,title text,desc text,detail text,metaData text,showFlag varchar(12),toUser varchar(256),fromUser varchar(256), addtion0 text,addtion1 text,addtion2 text,createTime TIMESTAMP default (datetime('now','localtime') ))";
        // Each method opens and closes the shared DBHelper around its own statements rather than
        // holding it open.
        DBHelper.getInstance().openDB();
        DBHelper.getInstance().execSql(createSysPushMsg,new String[]{});
        DBHelper.getInstance().closeDB();
    }

    public static HPushUtil getInstance(){
        return instance;
    }

    /**
     * 保存华为推送消息到本地数据库
     * @param obj 推送消息
     */
    public void saveMsg(Context context,org.json.JSONObject obj){
        DBHelper dbHelper = DBHelper.getInstance();
        // When DBHelper has no instance yet, one is created for database "ecp" with version 1
        // before use.
        if(dbHelper == null){
            DBHelper.createInstance(context,"ecp",1);
            dbHelper = DBHelper.getInstance();
        }
        String querySql = "select * from sys_pushmsg where msgId = ? and toUser = ?";
        dbHelper.openDB();
        // The lookup matches msgId and toUser together; the insert runs only when no row matches.
        JSONArray array = DBHelper.getInstance().execQuerySQL(querySql,new String[]{obj.optString("msgId"),obj.optString("toUser")});
        if(array == null || array.length() == 0){
            querySql = "insert into sys_pushmsg(msgId,title,desc,detail,metaData,showFlag,toUser,fromUser) values (?,?,?,?,?,?,?,?) ";
            // optString turns any missing field into an empty string, so absent keys are stored as
            // empty text rather than null.
            dbHelper.execQuerySQL(querySql,new String[]{obj.optString("msgId"),obj.optString("title"),obj.optString("desc"),obj.optString("detail"),obj.optString("metaData"),obj.optString("showFlag"),obj.optString("toUser"),obj.optString("fromUser") });
        }
        dbHelper.closeDB();
    }

    public JSONObject getRegisterData(){
        return this.registerData;
    }

    /**
     *
     * @param obj 注册数据，{"userCode":"用户id","groups":"群组模块"}
     */
    public void register(Context context, JSONObject obj) {
        if (obj == null)
            return;
        // The data is stored before its fields are checked, so getRegisterData and unregister see
        // it even when userCode is empty.
        registerData = obj;
        // Cached messages are fetched for this userCode at the end, whether or not the user was
        // registered.
        String userCode = obj.optString("userCode");

        if(!CommHelper.checkNull(userCode)){
            //注册用户
            PushManager.getInstance(context).registUser(userCode);
        }

        String groups = obj.getString("groups");
        // The whole groups value is registered as one group name in a one-item list, together with
        // userCode.
        if(!CommHelper.checkNull(groups)){
            //注册分组
            List<String> group = new ArrayList<String>();
            group.add(groups); //注册的包组
            PushManager.getInstance(context).registGroup(userCode, group);
        }

        //获取服务器缓存的推送消息
        getPushMessage(context,userCode);

    }

    /**
     * The result arrives later on the callback. A failure is ignored, and a success saves each
     * record in turn through saveMsg.
     */
    public void getPushMessage(final Context context, String userCode){
        // 获取当前所有缓存信息
        PushManager.getInstance(context).getCacheInfo(userCode, new PushManager.CacheInfoCallBack() {
            @Override
            public void onSuccess(int status, org.json.JSONObject cacheArray) {

                org.json.JSONArray array = cacheArray.optJSONArray("records");
                if(array == null || array.length() == 0)
                    return;

                for(int i=0;i<array.length();i++) {
                    try {
                        org.json.JSONObject obj = array.optJSONObject(i);
                        // A record with ID 7 and MSG text {"data":{"title":"t"}} is saved as
                        // {"title":"t","msgId":7}. A MSG that is not valid JSON throws
                        // JSONException, which is logged; that record is skipped and the loop goes
                        // on.
                        org.json.JSONObject data = new org.json.JSONObject(obj.optString("MSG")).optJSONObject("data");
                        // msgId is put as an int, and saveMsg reads it back with optString, so 7
                        // is stored as "7".
                        data.put("msgId",obj.optInt("ID"));
                        saveMsg(context, data);
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int status, org.json.JSONObject cacheArray) {

            }
        });
    }



    /**
     * 用户退出登录和用户注销 登出时取消用户注册
     */
    public void unregister(Context context, JSONObject obj){
        // Nothing happens until register has stored data. obj must be non-null, and its eventID is
        // written into the stored object that getRegisterData returns.
        if(registerData == null)
            return;
        String eventID = obj.optString("eventID");
        registerData.put("eventID",eventID);

        String userCode = obj.optString("userCode");
        // The user to unregister comes from obj, not from the data kept by register.
        if(!CommHelper.checkNull(userCode)){
            //取消注册用户
            PushManager.getInstance(context).unregistUser(userCode);
        }
    }

    public JSONArray queryMessageById(String msgId){
        // Matches on msgId alone with no toUser filter, and returns the rows as a JSONArray.
        String querySql = "select * from sys_pushmsg where msgId = ?";
        DBHelper.getInstance().openDB();
        JSONArray array = DBHelper.getInstance().execQuerySQL(querySql,new String[]{msgId});
        DBHelper.getInstance().closeDB();
        return array;
    }

}
