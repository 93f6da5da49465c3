/*
 * Picks one endpoint address from an array. Null or empty input yields null, a single entry is
 * returned directly, and only two or more entries reach the subclass's doSelect.
 */
package com.rallerex.android.push.loadbalance;

import android.util.Log;

import com.rallerex.android.push.Endpoint;
import com.rallerex.android.push.api.PushSettings;

import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * 抽象负载均衡类，具体细节在子类实现
 */
public abstract class AbstractLoadBalance implements LoadBalance
{
    public InetSocketAddress select(Endpoint[] endpoints)
    {
        if (PushSettings.isDebugMode())
            Log.i("LoadBalance", ">> select() endpoints:" + Arrays.toString(endpoints));

        if (endpoints == null || endpoints.length == 0)
        {
            return null;
        }

        if (endpoints.length == 1)
        {
            return endpoints[0].addr();
        }

        // addr() is called on doSelect's result, so doSelect must not return null.
        return doSelect(endpoints).addr();
    }

    /**
     * 由子类实现的具体负载均衡算法，从多个端点中选出一个
     *
     * @param endpoints
     * @return
     */
    protected abstract Endpoint doSelect(Endpoint[] endpoints);
}
