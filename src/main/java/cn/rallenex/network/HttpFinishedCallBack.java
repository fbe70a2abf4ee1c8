/*
 * Result sink for HttpClientUtils: finished gets the parsed answer; onFailure does nothing unless
 * overridden.
 */
package cn.rallenex.network;

public abstract class HttpFinishedCallBack<T> {

    public abstract void finished(T result);

    public void onFailure() {
    }
}
