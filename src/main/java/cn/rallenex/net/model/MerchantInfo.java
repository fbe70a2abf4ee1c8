/*
 * Merchant record whose identity is MerchantId alone: entries with equal ids are equal and hash
 * alike, whatever their other fields.
 */
package cn.rallenex.net.model;

public class MerchantInfo {
    public int MerchantId;
    public String MerchantName;
    public String ImageUrl;
    public String Distance;
    public String Address;

    @Override
    public boolean equals(Object o) {
        return o instanceof MerchantInfo && ((MerchantInfo) o).MerchantId == MerchantId;
    }

    @Override
    public int hashCode() {
        return MerchantId;
    }
}
