package obvalin.model;

/**
 * One of the agent's wallets with its balance.
 */
public class Wallet {

    private String wallet_name;
    private double wallet_balance;

    public String getWalletName() {
        return wallet_name;
    }

    public double getWalletBalance() {
        return wallet_balance;
    }
}
