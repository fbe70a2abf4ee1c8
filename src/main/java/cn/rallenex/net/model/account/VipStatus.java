/*
 * Plain holder of one integer Status; its codes aren't defined here.
 */
package cn.rallenex.net.model.account;

public class VipStatus {
    public int Status;
}
