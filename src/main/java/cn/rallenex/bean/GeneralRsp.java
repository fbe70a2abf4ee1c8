/*
 * Response envelope of one value. BarcodeActivity treats the status "failed" as an error and
 * otherwise reads Data.
 */
package cn.rallenex.bean;

public class GeneralRsp<T> {
    private String Status;
    private String ErrorMessage;
    private T Data;

    public String getStatus() {
        return Status;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public T getData() {
        return Data;
    }
}
