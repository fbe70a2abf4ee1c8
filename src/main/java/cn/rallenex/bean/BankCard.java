/*
 * A user's saved bank card: an id, the bank name and only the card's last four digits rather than
 * the full number.
 */
package cn.rallenex.bean;

public class BankCard {
    private int UserBankCardId;
    private String BankName;
    private String CardLastFourNo;

    public int getUserBankCardId() {
        return UserBankCardId;
    }

    public String getBankName() {
        return BankName;
    }

    public String getCardLastFourNo() {
        return CardLastFourNo;
    }
}
