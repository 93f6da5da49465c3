/*
 * Callbacks that bracket a request; success and failure carry no data.
 */
package com.galrebex.commontool;

public interface NewInterface
{
    public void beforeRequest();
    public void onSuccess();
    public void onFail();
    public void afterRequest();
}
