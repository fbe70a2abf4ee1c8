/*
 * Response envelope whose data is a list. As with GeneralRsp, callers compare the status string,
 * e.g. with "failed", before reading Data.
 */
package cn.rallenex.bean;

import java.util.List;

public class GeneralListRsp<T> {
    private String Status;
    private String ErrorMessage;
    private List<T> Data;

    public String getStatus() {
        return Status;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public List<T> getData() {
        return Data;
    }
}
