package cn.rallenex.network.v2;

import cn.rallenex.net.NetServices;

import rx.Subscriber;

/**
 * A "failed" answer of NetServices, or a transport error, reaches onError(code, msg), which by
 * default hands on to the no-argument onError().
 */
public abstract class NetSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        onError(e instanceof NetServices.ApiException ? ((NetServices.ApiException) e).code : "", e.getMessage());
    }

    public void onError() {
    }

    public void onError(String code, String msg) {
        onError();
    }
}
