/*
 * Maps integer error codes reported when connecting to or calling Huawei Mobile Services to
 * Chinese description strings. getError covers the full set for logging or diagnostics and falls
 * back to a generic unknown-error text. getErrorToUser covers only the device-side codes 1, 2, 3,
 * 6 and 21 and returns an empty string for anything else, so callers can tell whether a
 * user-facing message exists.
 */
package com.rallerex.android.push.api;

public class HuaWeiConnectErrCode {

    /**
     * Any unlisted code, e.g. 4 or 7, falls through to default and keeps the initial unknown-error
     * text, so the result is never null.
     */
    public static String getError(int errCode) {

        String result = "未知错误";
        switch (errCode) {

            case 1:
                result = "设备上未安装华为移动服务";
                break;
            case 2:
                result = "设备上安装的华为移动服务需要升级";
                break;
            case 3:
                result = "设备上的华为移动服务已经不可用";
                break;
            case 6:
                result = "设备上安装的华为移动服务不是真实的,设备上安装的华为移动服务应用有伪造嫌疑，请确认华为移动服务应用来源是否正确。";
                break;
            case 10:
                result = "aidl连接成功但是获取不到aidl句柄，一般是开发配置错误导致";
                break;
            case 13:
                result = "华为移动服务版本过低时，弹出升级对话框，此时用户取消了升级。";
                break;
            case 14:
                result = "华为移动服务版本过低时，弹出升级引导，在下载升级包时超时了。";
                break;
            case 21:
                result = "设备因太老而不支持,设备版本太低，HMS支持的android最低版本为Android4.0.3。";
                break;
            // Codes 6002 to 6006 are app authentication and interface authorization failures.
            case 6002:
                result = "应用的鉴权信息不存在";
                break;
            case 6003:
                result = "证书指纹校验：证书指纹错误";
                break;
            case 6004:
                result = "接口鉴权：权限不存在，未在联盟上申请";
                break;
            case 6005:
                result = "接口鉴权：未授权";
                break;
            case 6006:
                result = "接口鉴权：授权过期";
                break;

            // The 907135000 to 907135006 range covers API client call failures such as bad
            // parameters, internal errors, missing services, timeouts and expired sessions.
            case 907135000:
                result = "传入的参数错误,请检查相关的配置信息是否正确。比如：manifest文件中的appid；是否使用证书签名等。";
                break;
            case 907135001:
                result = "内部错误，表示内部出现异常且无法恢复,内部接口出现异常，请联系华为方支持人员。";
                break;

            case 907135002:
                result = "服务不存在，调用的接口不存在,请检查构建HuaweiApiClient时设置的API是否正确。";
                break;
            case 907135003:
                result = "ApiClient对象无效,HuaweiApiClient未连接就调用的接口，请检查onConnectionFailed是否正确处理，以及错误码是什么。";
                break;
            case 907135004:
                result = "调用AIDL超时,此错误码只出现在开发者直接调用await接口时，请尝试将超时时间参数加大。如果觉得已经影响业务，请联系华为方支持人员";
                break;
            case 907135005:
                result = " 当前区域不支持此业务区域不支持此+业务。";
                break;
            case 907135006:
                result = "AIDL连接session无效,说明session过期了，需要重新连接华为移动服务。";
                break;
            // Codes 907135700 to 907135703 are gateway configuration problems with scope,
            // certificate fingerprint or permission.
            case 907135700:
                result = "调用网关查询应用scope失败,请检查当前应用是否在华为开发者联盟创建并申请相关服务。如果检查都正确，请联系华为方支持人员。";
                break;
            case 907135701:
                result = "OpenGW没有配置scope,请检查当前应用是否在华为开发者联盟创建并申请相关服务。如果检查都正确，请联系华为方支持人员。";
                break;
            case 907135702:

                result = "OpenGW没有配置指纹证书";
                break;
            case 907135703:

                result = " OpenGW没有配置Permission,请检查当前应用是否在华为开发者联盟创建并申请相关服务。如果检查都正确，请联系华为方支持人员。";
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Subset of getError limited to problems the user can act on through the HMS app itself; the
     * texts for these five codes are identical to those in getError, so edits must be made in both
     * places.
     */
    public static String getErrorToUser(int errCode) {

        // Empty rather than null for codes outside the subset, such as 10 or 6002, which getError
        // still describes.
        String result = "";

        switch (errCode) {

            case 1:
                result = "设备上未安装华为移动服务";
                break;
            case 2:
                result = "设备上安装的华为移动服务需要升级";
                break;
            case 3:
                result = "设备上的华为移动服务已经不可用";
                break;
            case 6:
                result = "设备上安装的华为移动服务不是真实的,设备上安装的华为移动服务应用有伪造嫌疑，请确认华为移动服务应用来源是否正确。";
                break;

            case 21:
                result = "设备因太老而不支持,设备版本太低，HMS支持的android最低版本为Android4.0.3。";
                break;

            default:
                break;
        }

        return result;

    }


}
