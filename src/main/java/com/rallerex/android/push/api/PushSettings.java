package com.rallerex.android.push.api;

import android.content.Context;

/**
 * 与SDK相关的配置选项
 */
public class PushSettings
{
    /**
     * 调试模式的配置键
     */
    private static final String DEBUG_MODE = "com.rallerex.android.push.PushSettings.debug_mode";

    /**
     * 保存设置的上下文
     */
    private static Context ctx;

    /**
     * 是否启用调试
     */
    private static boolean debugEnable = true;

    /**
     * 保存上下文
     *
     * @param paramContext
     */
    public static void context(Context paramContext)
    {
        // The context is kept in a static field. Nothing in this class reads it.
        ctx = paramContext;
    }

    /**
     * 获取是否为调试模式；
     *
     * @return 如果是调试模式则为true,否则为false
     */
    public static boolean isDebugMode()
    {
        // Debug logging is on by default until enableDebugMode(..., false) is called.
        return debugEnable;
    }

    /**
     * 启用调试模式；
     *
     * @param ctx          上下文（未使用）
     * @param debugEnabled 启用 ：true,禁用：false
     */
    public static void enableDebugMode(Context ctx, boolean debugEnabled)
    {
        // The ctx argument is ignored. Only the flag is stored.
        debugEnable = debugEnabled;
    }
}
