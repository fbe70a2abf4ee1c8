package cn.rallenex.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Parameters for a WeChat payment request, all strings. The fields are public and named after the
 * keys they map from.
 */
public class WechatPayment implements Serializable {
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    /**
     * The incoming key is the Java keyword package, so Gson maps it onto this field through the
     * annotation.
     */
    @SerializedName("package")
    public String wechatPayPackage;
    public String sign;
}
