package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * The one link to the money server: a TCP connection with a reader thread, the login token and
 * the data the replies bring. The protocol (one request or reply a line, fields separated by
 * tabs) is listed in MoneyTransferRequester.
 * <p>
 * Replies are applied and broadcast on the main thread, one step at a time: each broadcast is
 * ordered, and its final receiver runs the next step, so every receiver sees the data of its own
 * reply even when several replies arrive together. Only the reply to login() is taken on the
 * reader thread, since login() waits for it and broadcasts nothing.
 */
public final class MobileMoneySession {
    private static final String TAG = "MobileMoneySession";
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final long LOGIN_TIMEOUT_MS = 10000;

    /** Credentials from the preferences "MobileDialer" (keys username, password). */
    public static String userName = "";
    public static String password = "";
    /** The credentials the current token was issued for. */
    public static volatile String sessionUser = "";
    public static volatile String sessionPassword = "";
    /** The wait dialog the screens share; never null once a session exists. */
    public static ProgressDialog progressDialog;

    private static MobileMoneySession instance;

    public ArrayList<TransferItem> countries;
    public BankInfo bankInfo = new BankInfo();
    public Currency currency;
    public MoneyTransferData amountResponse;
    public TransferResult transferResult;
    /** The balance the last balance reply gave. */
    public String balance = "";

    private final Context context;
    private final String host;
    private final int port;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object tokenLock = new Object();
    private volatile Socket socket;
    private volatile PrintWriter writer;
    private volatile String token;
    private volatile boolean closed;
    private boolean tokenReplied;

    // Main thread only: replies waiting to be applied, and the broadcasts of the current one.
    private final ArrayDeque<String[]> replies = new ArrayDeque<>();
    private final ArrayDeque<String> actions = new ArrayDeque<>();
    private boolean broadcasting;

    private MobileMoneySession(Context context, SharedPreferences preferences) {
        this.context = context;
        host = preferences.getString("server_host", "127.0.0.1");
        port = preferences.getInt("server_port", 7311);
    }

    /** The session, made on first use; reads the credentials each time. */
    public static synchronized MobileMoneySession getInstance(Context ctx) {
        Context appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        SharedPreferences preferences = appContext.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        userName = preferences.getString("username", "");
        password = preferences.getString("password", "");
        if (instance == null) {
            instance = new MobileMoneySession(appContext, preferences);
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(ctx);
        }
        return instance;
    }

    /** The connection of the current session, or null; for the token-based requests. */
    static synchronized PrintWriter currentConnection() {
        return instance == null ? null : instance.writer;
    }

    /** Records the credentials a login request is sent with; the old token no longer holds. */
    static synchronized void loginSent(String user, String pass) {
        sessionUser = user;
        sessionPassword = pass;
        if (instance != null) {
            instance.token = null;
        }
    }

    /** Opens the connection and its reader thread, unless already connected. */
    public synchronized void connect() {
        if (closed || isConnected()) {
            return;
        }
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            writer = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
            socket = s;
            Thread reader = new Thread(() -> read(s, in), "money-session-reader");
            reader.setDaemon(true);
            reader.start();
            if (closed) {
                s.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "cannot connect to " + host + ":" + port + ": " + e);
        }
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public PrintWriter getConnection() {
        return writer;
    }

    /** Connects if needed and asks for a token; waits for the reply. Broadcasts nothing. */
    public boolean login() {
        connect();
        if (!isConnected()) {
            return false;
        }
        synchronized (tokenLock) {
            tokenReplied = false;
            MoneyTransferRequester.requestToken(writer, userName, password);
            long end = System.nanoTime() + LOGIN_TIMEOUT_MS * 1000000L;
            long left;
            while (!tokenReplied && isConnected() && (left = (end - System.nanoTime()) / 1000000L) > 0) {
                try {
                    tokenLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        return isLoggedIn();
    }

    /** A token holds only on the connection it was issued on. */
    public boolean isLoggedIn() {
        return token != null && isConnected();
    }

    public String getToken() {
        return token;
    }

    public void logout() {
        token = null;
    }

    /** Ends the connection and the session; the next getInstance makes a new one. */
    public void close() {
        synchronized (MobileMoneySession.class) {
            if (instance == this) {
                instance = null;
            }
        }
        closed = true;
        token = null;
        closeQuietly(socket);
    }

    private void read(Socket s, BufferedReader in) {
        try {
            String line;
            while ((line = in.readLine()) != null) {
                String[] reply = line.split("\t", -1);
                if (reply[0].equals("TOKEN_OK")) {
                    synchronized (tokenLock) {
                        token = at(reply, 1);
                        tokenReplied = true;
                        tokenLock.notifyAll();
                    }
                    continue;
                }
                if (reply[0].equals("ERROR") && at(reply, 1).equals("TOKEN")) {
                    synchronized (tokenLock) {
                        tokenReplied = true;
                        tokenLock.notifyAll();
                    }
                }
                mainHandler.post(() -> receive(reply));
            }
        } catch (IOException e) {
            Log.w(TAG, "connection ended: " + e);
        } finally {
            closeQuietly(s);
            synchronized (tokenLock) {
                if (socket == s) {
                    token = null;
                }
                tokenLock.notifyAll();
            }
        }
    }

    private void receive(String[] reply) {
        if (!closed) {
            replies.add(reply);
            pump();
        }
    }

    /** Sends the next broadcast, or applies the next reply; stops while a broadcast is out. */
    private void pump() {
        while (!broadcasting && !closed) {
            String action = actions.poll();
            if (action != null) {
                broadcasting = true;
                context.sendOrderedBroadcast(new Intent(action), null, nextStep(), mainHandler, 0, null, null);
                return;
            }
            String[] reply = replies.poll();
            if (reply == null) {
                return;
            }
            apply(reply);
        }
    }

    /** The final receiver of one broadcast: runs the next step (a new one each time, as a receiver holds its broadcast's state). */
    private BroadcastReceiver nextStep() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                broadcasting = false;
                pump();
            }
        };
    }

    private void apply(String[] f) {
        Log.d(TAG, "reply " + f[0]);
        switch (f[0]) {
            case "LOGIN_OK":
                token = at(f, 1);
                countries = countries(f, 3);
                actions.add("login_success_action");
                actions.add("counrty_list_action");
                break;
            case "COUNTRY_LIST":
                countries = countries(f, 1);
                actions.add("counrty_list_action");
                actions.add("retry_amount_request_action");
                break;
            case "BANK_LIST":
                bankInfo = bankInfo(f);
                currency = new Currency(bankInfo.currency);
                actions.add("bank_list_action");
                break;
            case "QUOTE_RESULT":
                MoneyTransferData quote = new MoneyTransferData();
                quote.statusCode = at(f, 1);
                quote.message = at(f, 2);
                quote.totalCost = at(f, 3);
                quote.smsCost = at(f, 4);
                amountResponse = quote;
                actions.add("amount_action");
                break;
            case "TRANSFER_RESULT":
                transferResult = new TransferResult(at(f, 1), at(f, 2), at(f, 3));
                actions.add("money_transfer_action");
                actions.add("check_status_action");
                break;
            case "BALANCE_RESULT":
                balance = at(f, 2);
                break;
            case "ERROR":
                Log.w(TAG, "server refused " + at(f, 1) + ": " + at(f, 2));
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            default:
                Log.w(TAG, "unknown reply " + f[0]);
        }
    }

    /** Pairs of id and name from field start on. */
    private static ArrayList<TransferItem> countries(String[] f, int start) {
        ArrayList<TransferItem> list = new ArrayList<>();
        for (int i = start; i + 1 < f.length; i += 2) {
            try {
                list.add(new TransferItem(Integer.parseInt(f[i]), f[i + 1]));
            } catch (NumberFormatException e) {
                Log.w(TAG, "bad country id " + f[i]);
            }
        }
        return list;
    }

    /** BANK_LIST, currency, then per service: name, count of account types, the account types. */
    private static BankInfo bankInfo(String[] f) {
        BankInfo info = new BankInfo();
        info.currency = at(f, 1);
        int i = 2;
        try {
            while (i + 1 < f.length) {
                String service = f[i];
                int count = Integer.parseInt(f[i + 1]);
                i += 2;
                ArrayList<String> accounts = new ArrayList<>();
                for (int k = 0; k < count && i < f.length; k++) {
                    accounts.add(f[i++]);
                }
                info.serviceTypes.add(service);
                info.accountTypesByService.add(accounts);
            }
        } catch (NumberFormatException e) {
            Log.w(TAG, "bad bank list: " + e);
        }
        return info;
    }

    private static String at(String[] f, int i) {
        return i < f.length ? f[i] : "";
    }

    private static void closeQuietly(Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** A country's services, their account types (lists in the same order) and currency. */
    public static final class BankInfo {
        public ArrayList<String> serviceTypes = new ArrayList<>();
        public ArrayList<ArrayList<String>> accountTypesByService = new ArrayList<>();
        public String currency = "";
    }

    /** The currency of the chosen country. */
    public static final class Currency {
        public String currencyCode;

        Currency(String currencyCode) {
            this.currencyCode = currencyCode;
        }
    }

    /** A transfer's outcome: id ("" when refused), status (1 done, 2 pending, 0 failed), message. */
    public static final class TransferResult {
        public String transactionId;
        public String status;
        public String message;

        TransferResult(String transactionId, String status, String message) {
            this.transactionId = transactionId;
            this.status = status;
            this.message = message;
        }
    }
}
