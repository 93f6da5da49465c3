/*
 * Collects shared constants: negative message codes dispatched through the handler, global-cache
 * keys, network timeouts in milliseconds, and activity request codes.
 */
package com.symetor.ecpmobilebase;

public class IConfig {
    public static final String KEY_OEMCODE = "KEY_OEMCODE";

    /**
     * Every handler code here is negative and distinct. H_anyOffice_login_ok and
     * H_AnyOffice_LOGIN_OK differ only in letter case and carry different values, -2352 and -2359.
     */
    public static final int H_TAKE_MORE_PIC = -2353;
    public static final int H_LOCALTION = -2354;
    public static final int H_MDM_UUID = -2355;
    public static final int H_Permission_init_OK = -2356;
    public static final int H_AnyOffice_LOGIN_Fail = -2358;

    public static final int H_birdge_envent0 = -2343;
    public static final int H_birdge_envent1 = -2344;
    public static final int H_bridge_callJS3Params = -2345;
    public static final int H_bridge_callJS4Params = -2346;
    public static final int H_bridge_noteALL_callJS4Params = -2347;
    public static final int H_bridge_noteOne_callJS4Params = -2348;
    public static final int H_ADD_WEBVIEW_LOAD_ERROR = -2349;//webview 连接失败
    public static final int H_REMOE_WEBVIEW_LOAD_ERROR = -2350;//重新连接webview
    public static final int H_WEBVIEW_RELOAD = -2351;//reload webview
    public static final int H_anyOffice_login_ok = -2352;
    public static final int H_AnyOffice_LOGIN_OK = -2359;
    public static final int H_openRN = -2357;

    public static final String WEI_XIN_APP_Key = "WEIXIN_APP_ID_PLACEHOLDER";
    public static final String WEI_XIN_APP_ID = "WEI_XIN_APP_ID";


    /**
     * These are keys into GlobalDataHelper. BaseWebActivity reads p_cameraObj and p_AlbumObj when
     * camera and album results come back.
     */
    public static final String p_cameraData = "I_cameraData";
    public static final String p_AlbumObj = "I_AlbumObj";
    public static final String p_cameraObj = "I_cameraObj";
    public static final String p_useAnyOffice = "useAnyOffice";//是否使用AnyOffice
    public static final String p_current_webview_tag = "pcurrentwebviewTag";
    /**
     * 60 * 1000 gives 60 000 ms, a one-minute read timeout. The request timeout below is 15 000
     * ms.
     */
    public static final int HTTP_READTIMEOUT = 60 * 1000;
    public static final int REQUESTTIMEOUT = 15 * 1000;// 请求超时
    /**
     * BaseWebActivity.onActivityResult compares the incoming request code with REQUEST_CODE_CAMERA
     * and REQUEST_CODE_PICTURE to choose its branch.
     */
    public static final int REQUEST_CODE_CAMERA = 235;//拍照
    public static final int REQUEST_CODE_PICTURE = 236;//相册
    public static final int RESULT_CODE_PICTURE = 237;//取照片
    public static final int REQUEST_CODE_SHUIIYIN_CAMERRA = 238;//拍照
}
