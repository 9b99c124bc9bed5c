package com.elvalio.itelmobiledialer.mobilemoney;

import java.io.PrintWriter;

/**
 * Writes the requests to the money server. One request a line, fields separated by tabs (a tab
 * or line break inside a value is sent as a space); the replies, read by MobileMoneySession:
 * <pre>
 * LOGIN    user pass                        -> LOGIN_OK token user (countryId countryName)...
 * TOKEN    user pass                        -> TOKEN_OK token user
 * COUNTRIES user pass                       -> COUNTRY_LIST (countryId countryName)...
 * SERVICES user pass country                -> BANK_LIST currency (service count account...)...
 * QUOTE    user pass country service account amount notification
 *                                           -> QUOTE_RESULT code message total smsCost
 * TRANSFER token user pass country service account number amount notification
 *                                           -> TRANSFER_RESULT id status message
 * STATUS   token user pass id...            -> TRANSFER_RESULT id status message, one per id
 * BALANCE  user                             -> BALANCE_RESULT user balance
 * any refused request                       -> ERROR request message
 * </pre>
 * A token holds on the connection it was issued on. Token-based requests go on the current
 * session's connection.
 */
final class MoneyTransferRequester {

    private MoneyTransferRequester() {
    }

    /** Logs in; the reply brings the token and the country list. */
    static void sendLoginRequest(PrintWriter conn, String user, String pass) {
        MobileMoneySession.loginSent(user, pass);
        write(conn, "LOGIN", user, pass);
    }

    /** Logs in for a token only (MobileMoneySession.login). */
    static void requestToken(PrintWriter conn, String user, String pass) {
        MobileMoneySession.loginSent(user, pass);
        write(conn, "TOKEN", user, pass);
    }

    /** Asks for the country list. */
    static void requestData(PrintWriter conn, String user, String pass) {
        write(conn, "COUNTRIES", user, pass);
    }

    /** Asks for a country's services, account types and currency. */
    static void requestCountryData(PrintWriter conn, String user, String pass, String countryId) {
        write(conn, "SERVICES", user, pass, countryId);
    }

    /** Asks for a quote: status, message, total and SMS cost. */
    static void requestTransfer(PrintWriter conn, String user, String pass, String countryId, String transactionType,
                                String accountType, String amount, String notificationNumber) {
        write(conn, "QUOTE", user, pass, countryId, transactionType, accountType, amount, notificationNumber);
    }

    /** Makes the transfer. */
    static void requestTransfer(String token, String user, String pass, String countryId, String transactionType,
                                String accountType, String transactionNumber, String amount, String notificationNumber) {
        write(MobileMoneySession.currentConnection(), "TRANSFER", token, user, pass, countryId, transactionType,
                accountType, transactionNumber, amount, notificationNumber);
    }

    /** Asks for the status of each transfer id. */
    static void requestData(String token, String[] transactionIds, String user, String pass) {
        String[] fields = new String[4 + transactionIds.length];
        fields[0] = "STATUS";
        fields[1] = token;
        fields[2] = user;
        fields[3] = pass;
        System.arraycopy(transactionIds, 0, fields, 4, transactionIds.length);
        write(MobileMoneySession.currentConnection(), fields);
    }

    /** Asks for the user's balance. */
    static void sendBalanceRequest(PrintWriter conn, String user) {
        write(conn, "BALANCE", user);
    }

    private static void write(PrintWriter conn, String... fields) {
        if (conn == null) {
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                line.append('\t');
            }
            line.append(fields[i] == null ? "" : fields[i].replaceAll("[\t\r\n]", " "));
        }
        synchronized (conn) {
            conn.print(line.append('\n'));
            conn.flush();
        }
    }
}
