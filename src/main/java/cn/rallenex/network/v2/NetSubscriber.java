package cn.rallenex.network.v2;

import cn.rallenex.net.NetServices;

import rx.Subscriber;

/**
 * A "failed" answer of NetServices reaches onError(code, msg); any other error reaches onError().
 */
public abstract class NetSubscriber<T> extends Subscriber<T> {

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof NetServices.ApiException) {
            onError(((NetServices.ApiException) e).code, e.getMessage());
        } else {
            onError();
        }
    }

    public void onError() {
    }

    public void onError(String code, String msg) {
        onError();
    }
}
