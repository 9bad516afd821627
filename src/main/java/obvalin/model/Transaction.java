/*
 * Exposes one wallet transaction through getters only. With no setters or constructor arguments,
 * each field keeps its default, null or 0, unless it is filled from outside the class.
 */
package obvalin.model;

/**
 * One wallet transaction. Type 1 is a debit, any other a credit.
 */
public class Transaction {

    private String reference_id;
    private String description;
    private String remarks;
    /**
     * The class itself gives this value no meaning; it only returns it.
     */
    private int transaction_type;
    private double amount;
    private String creation_datetime;

    public String getReferenceId() {
        return reference_id;
    }

    public String getDescription() {
        return description;
    }

    public String getRemarks() {
        return remarks;
    }

    public int getTransactionType() {
        return transaction_type;
    }

    public double getAmount() {
        return amount;
    }

    public String getCreationDatetime() {
        return creation_datetime;
    }
}
