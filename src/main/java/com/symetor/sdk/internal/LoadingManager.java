package com.symetor.sdk.internal;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Tracks UI requests by txCode and serves per-txCode loading settings from
 * loading_group_list.json. Its "default" object is the fallback.
 */
public class LoadingManager {
    private static LoadingManager instance = null;

    /**
     * tasks and requests are parallel lists: index i in one pairs with index i in the other. Add
     * and remove must keep them in step.
     */
    private static List<RequestTask> tasks = null;
    private static List<Request> requests = null;
    private static JSONObject loadingGroups = null;
    private static String shutdownRequestText = null;

    static boolean showCountDown = false;
    static int delayShowCountDown = 0;
    static int requestTimeout = 0;
    static int loadingDismissTime = 0;
    static String requestTimeoutErrCode = null;
    static String loadingDismissErrCode = null;
    static String requestTimeoutErrCodeOld = null;

    private LoadingManager() {
    }

    /**
     * The lists, shutdown text and group config are set up only on the first call.
     */
    public static synchronized LoadingManager getInstance() {
        if (instance == null) {
            instance = new LoadingManager();
            tasks = new ArrayList<RequestTask>();
            requests = new ArrayList<Request>();
            try {
                shutdownRequestText = AppUtil.getStringOrDefault(AppUtil.readAsset("shutdown_request.txt"), null);
            } catch (Exception ex) {
                DebugLog.error("shutdown_request load failed");
            }
            loadGroupList();
        }
        return instance;
    }

    public void addRequest(Request request, RequestTask task) {
        // Requests without UI or without a txCode are never tracked, so removeTask later finds
        // nothing for them.
        if (request.isShowUi()) {
            String txCode = getTxCode(request);
            if (TextUtils.isEmpty(txCode)) {
                DebugLog.debug("=============txCode is null================");
            } else {
                tasks.add(task);
                requests.add(request);
                DebugLog.info("==================after add task====================" + tasks.toString());
                DebugLog.info("==================after add request====================" + requests.toString());
            }
        }
    }

    public void removeTask(RequestTask oldTask) {
        int index = tasks.indexOf(oldTask);
        if (-1 != index) {
            tasks.remove(index);
            // Removing at the same index is valid because both lists were appended together.
            requests.remove(index);
            DebugLog.info("==================after remove task====================" + tasks.toString());
            DebugLog.info("==================after remove request====================" + requests.toString());
        }
    }

    public List<Request> getRequests(String txCode) {
        List<Request> queryRequestList = null;
        // Returns null, not an empty list, for an empty txCode, and an empty list when nothing
        // matches.
        if (TextUtils.isEmpty(txCode)) {
            return queryRequestList;
        }
        queryRequestList = new ArrayList<Request>();
        for (Request request : requests) {
            String requestTxCode = getTxCode(request);
            if (txCode.equals(requestTxCode)) {
                queryRequestList.add(request);
            }
        }
        return queryRequestList;
    }

    public Request getLatestRequest(String txCode) {
        Request latestRequest = null;
        List<Request> queryRequestList = getRequests(txCode);
        if (queryRequestList == null || queryRequestList.size() == 0) {
            return latestRequest;
        }

        for (Request request : queryRequestList) {
            if (latestRequest == null) {
                latestRequest = request;
            } else {
                // The comparison is strict, so on equal send times the earlier-added request is
                // kept.
                latestRequest = request.getSendTime() > latestRequest.getSendTime() ? request : latestRequest;
            }
        }
        return latestRequest;
    }

    /**
     * Finds a public field named TXCODE, ignoring case; getFields sees only public fields,
     * inherited ones included. Returns null when there are no public fields or the value is null,
     * and "" when no such field exists. Otherwise it returns the value's toString, and with
     * several matches the last one wins.
     */
    public String getTxCode(Request request) {
        String txCode = null;
        Field[] fields = request.getClass().getFields();
        if (fields != null && fields.length != 0) {
            txCode = "";
            for (Field field : fields) {
                if ("TXCODE".equalsIgnoreCase(field.getName())) {
                    field.setAccessible(true);
                    txCode = null;
                    Object o = null;
                    try {
                        o = field.get(request);
                        txCode = o.toString();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return txCode;
    }

    private static void loadGroupList() {
        // Reloads while loadingGroups is null, so a failed asset read is retried on every lookup.
        if (loadingGroups == null || TextUtils.isEmpty(loadingGroups.toString())) {
            try {
                String loadingGroupString = AppUtil.getStringOrDefault(AppUtil.readAsset("loading_group_list.json"), null);
                // loadingGroups is assigned before the defaults are read. If "default" is missing,
                // the exception leaves the groups set and the defaults at false, 0 or null, and no
                // reload follows.
                loadingGroups = new JSONObject(loadingGroupString);
                JSONObject defaultJson = loadingGroups.optJSONObject("default");
                showCountDown = defaultJson.optBoolean("show_count_down");
                delayShowCountDown = defaultJson.optInt("delay_show_count_down");
                requestTimeout = defaultJson.optInt("request_timeout");
                loadingDismissTime = defaultJson.optInt("loading_dismiss_time");
                requestTimeoutErrCode = defaultJson.optString("request_timeout_errCode");
                loadingDismissErrCode = defaultJson.optString("loading_dismiss_errCode");
                requestTimeoutErrCodeOld = defaultJson.optString("request_timeout_errCode_old");
            } catch (Exception e) {
                DebugLog.error("mLoading_Group_List load failed");
            }
        }
    }

    public boolean isShowCountDown(String txCode) {
        loadGroupList();
        if (TextUtils.isEmpty(txCode)) {
            return showCountDown;
        }
        String value = findGroupValue(txCode, "show_count_down");
        // Boolean.valueOf gives true only for "true", ignoring case.
        return TextUtils.isEmpty(value) ? showCountDown : Boolean.valueOf(value);
    }

    public int getDelayShowCountDown(String txCode) {
        loadGroupList();
        if (TextUtils.isEmpty(txCode)) {
            return delayShowCountDown;
        }
        String value = findGroupValue(txCode, "delay_show_count_down");
        // Integer.valueOf throws NumberFormatException when the group value is not a number; the
        // same holds for the two int getters below.
        return TextUtils.isEmpty(value) ? delayShowCountDown : Integer.valueOf(value);
    }

    public int getRequestTimeout(String txCode) {
        loadGroupList();
        if (TextUtils.isEmpty(txCode)) {
            return requestTimeout;
        }
        String value = findGroupValue(txCode, "request_timeout");
        return TextUtils.isEmpty(value) ? requestTimeout : Integer.valueOf(value);
    }

    public int getLoadingDismissTime(String txCode) {
        loadGroupList();
        if (TextUtils.isEmpty(txCode)) {
            return loadingDismissTime;
        }
        String value = findGroupValue(txCode, "loading_dismiss_time");
        return TextUtils.isEmpty(value) ? loadingDismissTime : Integer.valueOf(value);
    }

    public String getRequestTimeoutErrCode(String txCode) {
        loadGroupList();
        if (TextUtils.isEmpty(txCode)) {
            return requestTimeoutErrCode;
        }
        String requestTimeoutErrCode_txCode = findGroupValue(txCode, "request_timeout_errCode");
        return TextUtils.isEmpty(requestTimeoutErrCode_txCode) ? requestTimeoutErrCode : requestTimeoutErrCode_txCode;
    }

    public String getLoadingDismissErrCode(String txCode) {
        loadGroupList();
        if (TextUtils.isEmpty(txCode)) {
            return loadingDismissErrCode;
        }
        String loadingDismissErrCode_txCode = findGroupValue(txCode, "loading_dismiss_errCode");
        return TextUtils.isEmpty(loadingDismissErrCode_txCode) ? loadingDismissErrCode : loadingDismissErrCode_txCode;
    }

    /**
     * Returns the value from the first non-default group whose txcodes string contains txCode, in
     * key iteration order. "" tells the caller to use the default.
     */
    private String findGroupValue(String txCode, String needKey) {
        if (loadingGroups != null) {
            String groupName;
            Iterator<String> loadingGroupsKeys = loadingGroups.keys();
            while (loadingGroupsKeys.hasNext()) {
                groupName = loadingGroupsKeys.next();
                if (groupName.equals("default")) {
                    continue;
                }
                JSONObject group = loadingGroups.optJSONObject(groupName);
                String txCodes = group.optString("txcodes");
                if (TextUtils.isEmpty(txCodes)) {
                    return "";
                }
                // Matching is by substring: txCode "A1" also matches a txcodes string holding
                // "A12".
                if (txCodes.contains(txCode)) {
                    return group.optString(needKey);
                }
            }
        }
        return "";
    }
}
