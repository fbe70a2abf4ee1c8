package cn.rallenex.bean;

/** One line of the gold-coin statements, account transactions or withdrawals. */
public class Statement {
    private double Amount;
    private String Description;
    private String CreatedDt;

    public double getAmount() {
        return Amount;
    }

    public String getDescription() {
        return Description;
    }

    public String getCreatedDt() {
        return CreatedDt;
    }
}
