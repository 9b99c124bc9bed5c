/*
 * Immutable value holding one transfer. CallLogStore.insert writes each field to its moneytransfer
 * column, and the long date fills the INTEGER column that orders getTransfers.
 */
package com.elvalio.itelmobiledialer.database;

/**
 * One money transfer as stored in the transfer history.
 */
public final class MoneyTransaction {
    public final int transactionId;
    public final String number;
    public final String amount;
    public final int status;
    public final long date;

    public MoneyTransaction(int transactionId, String number, String amount, int status, long date) {
        this.transactionId = transactionId;
        this.number = number;
        this.amount = amount;
        this.status = status;
        this.date = date;
    }
}
