/*
 * Subclasses receive the response body as text in onValidate and get a no-argument onFailure hook
 * after the shared error toasts. A success with an empty body counts as a server error: it hides
 * progress and runs onFailure() instead of onValidate. On an HTTP failure, progress is hidden
 * first, then a toast is picked from network state and status code, and onFailure() runs last.
 */
package cn.rallenex.network;

import cn.rallenex.rmt.R;
import cn.rallenex.util.AppLog;
import cn.rallenex.util.AppShow;
import cn.rallenex.util.CheckNetworkAvailable;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class MResponse extends AsyncHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responeBody) {
        String body = new String(responeBody);
        if (body == null || body.equals("")) {
            AppShow.toastShow(R.string.server_inner_error);
            AppShow.hideAllProgress();
            onFailure();
        } else {
            onValidate(body);
        }
    }

    public void onValidate(String body) {
        
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responeBody, Throwable error) {
        AppShow.hideAllProgress();
        AppLog.v("onFailure statusCode-->" + statusCode);
        if (!CheckNetworkAvailable.isNetworkAvailable()) {
            AppShow.toastShow(R.string.network_error);
        } else {
            if (statusCode == 0) {
                AppShow.toastShow(R.string.connot_connect_server);
            } else {
                String tmp = Integer.toString(statusCode);
                // 404 gives "404", three digits starting with "4", so the cannot-connect toast
                // shows. 503 shows the server error toast. 302 or 1000 shows the unknown error
                // toast.
                if (tmp.length() == 3 && tmp.startsWith("4")) {
                    AppShow.toastShow(R.string.connot_connect_server);
                } else if (tmp.length() == 3 && tmp.startsWith("5")) {
                    AppShow.toastShow(R.string.server_inner_error);
                } else {
                    AppShow.toastShow(R.string.unknown_error);
                }
            }
        }
        onFailure();
    }

    /**
     * Empty hook that subclasses override; both failure paths call it after the toast has been
     * shown.
     */
    public void onFailure(){

    }

}
