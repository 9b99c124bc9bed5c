package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The server's quote for a transfer: status code ("0" is ok), message, total cost and SMS cost.
 */
public final class MoneyTransferData {
    public String statusCode = "";
    public String message = "";
    public String totalCost = "";
    public String smsCost = "";

    /** Empties every field. */
    public void reset() {
        statusCode = "";
        message = "";
        totalCost = "";
        smsCost = "";
    }
}
