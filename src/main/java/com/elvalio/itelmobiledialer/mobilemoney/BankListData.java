package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The transfer the user entered: what the input screen fills in and the confirmation screen
 * shows and sends.
 */
public final class BankListData {
    public String countryCode = "";
    public String accountType = "";
    public String transactionType = "";
    public String amount = "";
    public String transactionNumber = "";
    public String notificationNumber = "";

    /** Empties every field. */
    public void reset() {
        countryCode = "";
        accountType = "";
        transactionType = "";
        amount = "";
        transactionNumber = "";
        notificationNumber = "";
    }
}
