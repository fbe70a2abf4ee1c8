/*
 * Plain holder of one boolean, Success, and nothing else.
 */
package cn.rallenex.net.model.account;

public class QueryOrderPaymentStatus {
    public boolean Success;
}
