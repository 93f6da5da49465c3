/*
 * Request callbacks in which success receives the result text and failure an int code.
 */
package com.galrebex.commontool;

public interface RecallInterface
{
    public void beforeRequest();
    public void onSuccess( String ret );
    public void onFail( int rst );
    public void afterRequest();
}
