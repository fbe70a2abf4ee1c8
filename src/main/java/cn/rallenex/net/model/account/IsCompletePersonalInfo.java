/*
 * Plain holder of one boolean field named like its class.
 */
package cn.rallenex.net.model.account;

public class IsCompletePersonalInfo {
    public boolean IsCompletePersonalInfo;
}
