// Stands in for the operator's money server, which cannot be had here: it speaks the line
// protocol the app's MobileMoneySession and MoneyTransferRequester use (one request or reply a
// line, fields separated by tabs) over TCP on the loopback address, with accounts, countries and
// rates from money-data.txt. Plain Java, no Android classes.
// Run: java -cp target/classes moneyserver.MoneyServer [port [data file]]   (port 7311 by default)
package moneyserver;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MoneyServer {
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Country> countries = new LinkedHashMap<>();
    private final Map<Integer, Transfer> transfers = new HashMap<>();
    private int nextId = 1;
    private ServerSocket serverSocket;

    /** A server with the data of the class-path resource money-data.txt. */
    public MoneyServer() throws IOException {
        this(MoneyServer.class.getResourceAsStream("money-data.txt"));
    }

    /** A server with the data read from in (the format of money-data.txt). */
    public MoneyServer(InputStream in) throws IOException {
        if (in == null) {
            throw new IOException("money-data.txt not found");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t");
                switch (f[0]) {
                    case "account":
                        accounts.put(f[1], new Account(f[2], new BigDecimal(f[3])));
                        break;
                    case "country":
                        countries.put(f[1], new Country(f[2], f[3], new BigDecimal(f[4]), new LinkedHashMap<>()));
                        break;
                    case "rate":
                        countries.get(f[1]).rates().computeIfAbsent(f[2], k -> new LinkedHashMap<>())
                                .put(f[3], new Rate(new BigDecimal(f[4]), new BigDecimal(f[5]), new BigDecimal(f[6]), new BigDecimal(f[7])));
                        break;
                    default:
                        throw new IOException("unknown record: " + line);
                }
            }
        }
    }

    /** Listens on the loopback address; port 0 takes a free port (see getPort). */
    public MoneyServer start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "money-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Stops listening; open connections end when their client closes them. */
    public void stop() throws IOException {
        serverSocket.close();
    }

    /** The user's balance, e.g. "997.50"; null for an unknown user. */
    public synchronized String balance(String user) {
        Account account = accounts.get(user);
        return account == null ? null : money(account.balance);
    }

    /** The status of a transfer (1 done, 2 pending), or -1 for an unknown id. */
    public synchronized int status(int transactionId) {
        Transfer transfer = transfers.get(transactionId);
        return transfer == null ? -1 : transfer.status;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7311;
        MoneyServer server = args.length > 1 ? new MoneyServer(new FileInputStream(args[1])) : new MoneyServer();
        server.start(port);
        System.out.println("money server listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread client = new Thread(() -> serve(socket), "money-client");
                client.setDaemon(true);
                client.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One connection: a token issued on it holds on it alone. */
    private void serve(Socket socket) {
        String[] session = {null, null}; // token, user
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                for (String reply : handle(line.split("\t", -1), session)) {
                    out.print(reply + "\n");
                }
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    private synchronized List<String> handle(String[] f, String[] session) {
        List<String> replies = new ArrayList<>();
        String request = f[0];
        boolean withToken = request.equals("TRANSFER") || request.equals("STATUS");
        int userAt = withToken ? 2 : 1;
        String user = at(f, userAt);
        Account account = accounts.get(user);
        if (request.equals("BALANCE")) {
            replies.add(account == null ? line("ERROR", request, "Unknown user") : line("BALANCE_RESULT", user, money(account.balance)));
            return replies;
        }
        if (account == null || !account.password.equals(at(f, userAt + 1))) {
            replies.add(line("ERROR", request, "Wrong user name or password"));
            return replies;
        }
        if (withToken && (session[0] == null || !session[0].equals(f[1]) || !user.equals(session[1]))) {
            replies.add(line("ERROR", request, "Not logged in"));
            return replies;
        }
        switch (request) {
            case "LOGIN":
            case "TOKEN":
                session[0] = UUID.randomUUID().toString();
                session[1] = user;
                replies.add(request.equals("TOKEN") ? line("TOKEN_OK", session[0], user)
                        : "LOGIN_OK\t" + session[0] + "\t" + user + countryFields());
                break;
            case "COUNTRIES":
                replies.add("COUNTRY_LIST" + countryFields());
                break;
            case "SERVICES":
                Country country = countries.get(at(f, 3));
                if (country == null) {
                    replies.add(line("ERROR", request, "Unknown country"));
                    break;
                }
                StringBuilder bank = new StringBuilder("BANK_LIST\t" + country.currency());
                for (Map.Entry<String, Map<String, Rate>> service : country.rates().entrySet()) {
                    bank.append('\t').append(service.getKey()).append('\t').append(service.getValue().size());
                    for (String accountType : service.getValue().keySet()) {
                        bank.append('\t').append(accountType);
                    }
                }
                replies.add(bank.toString());
                break;
            case "QUOTE":
                Quote quote = quote(account, at(f, 3), at(f, 4), at(f, 5), at(f, 6), at(f, 7));
                replies.add(line("QUOTE_RESULT", "" + quote.code(), quote.code() == 0 ? quote.message() : "",
                        quote.code() == 0 ? money(quote.total()) : "", quote.code() == 0 ? money(quote.sms()) : ""));
                break;
            case "TRANSFER":
                replies.add(transfer(account, user, f));
                break;
            case "STATUS":
                for (int i = 4; i < f.length; i++) {
                    Transfer transfer = null;
                    try {
                        transfer = transfers.get(Integer.parseInt(f[i]));
                    } catch (NumberFormatException ignored) {
                    }
                    if (transfer == null || !transfer.user.equals(user)) {
                        replies.add(line("TRANSFER_RESULT", f[i], "0", "Unknown transfer " + f[i]));
                        continue;
                    }
                    transfer.status = 1; // a pending transfer is settled when next asked
                    replies.add(line("TRANSFER_RESULT", f[i], "1", "Transfer " + f[i] + " is done."));
                }
                break;
            default:
                replies.add(line("ERROR", request, "Unknown request"));
        }
        return replies;
    }

    /** TRANSFER token user pass country service account number amount notification. */
    private String transfer(Account account, String user, String[] f) {
        Quote quote = quote(account, at(f, 4), at(f, 5), at(f, 6), at(f, 8), at(f, 9));
        if (quote.code() != 0) {
            return line("TRANSFER_RESULT", "", "0", "Transfer refused: " + quote.message());
        }
        account.balance = account.balance.subtract(quote.total());
        int id = nextId++;
        int status = new BigDecimal(at(f, 8)).compareTo(countries.get(at(f, 4)).reviewAmount()) > 0 ? 2 : 1;
        transfers.put(id, new Transfer(user, status));
        return line("TRANSFER_RESULT", "" + id, "" + status, status == 1
                ? "Transfer " + id + " to " + at(f, 7) + " is done. Total " + money(quote.total()) + " " + countries.get(at(f, 4)).currency() + "."
                : "Transfer " + id + " to " + at(f, 7) + " is pending review.");
    }

    private Quote quote(Account account, String countryId, String service, String accountType, String amountText, String notification) {
        Country country = countries.get(countryId);
        if (country == null) {
            return new Quote(-1, "unknown country");
        }
        Rate rate = country.rates().getOrDefault(service, Map.of()).get(accountType);
        if (rate == null) {
            return new Quote(-5, "no rate for that service and account type");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(amountText.trim());
        } catch (NumberFormatException e) {
            return new Quote(-10, "the amount is not a number");
        }
        if (amount.signum() <= 0) {
            return new Quote(-10, "the amount is not positive");
        }
        if (amount.compareTo(rate.min()) < 0) {
            return new Quote(-8, "the amount is below " + money(rate.min()));
        }
        if (amount.compareTo(rate.max()) > 0) {
            return new Quote(-9, "the amount is above " + money(rate.max()));
        }
        BigDecimal sms = notification.isEmpty() ? BigDecimal.ZERO : rate.sms();
        BigDecimal total = amount.add(rate.fee()).add(sms);
        if (total.compareTo(account.balance) > 0) {
            return new Quote(-2, "the balance is too low");
        }
        String currency = " " + country.currency();
        return new Quote(0, "Send " + money(amount) + currency + " by " + service + " (" + accountType + "), fee " + money(rate.fee())
                + currency + (notification.isEmpty() ? "" : ", SMS " + money(sms) + currency) + ", total " + money(total) + currency + ".", total, sms);
    }

    /** Tab, id, tab, name for every country. */
    private String countryFields() {
        StringBuilder fields = new StringBuilder();
        countries.forEach((id, country) -> fields.append('\t').append(id).append('\t').append(country.name()));
        return fields.toString();
    }

    private static String line(String... fields) {
        return String.join("\t", fields);
    }

    private static String at(String[] f, int i) {
        return i < f.length ? f[i] : "";
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static final class Account {
        final String password;
        BigDecimal balance;

        Account(String password, BigDecimal balance) {
            this.password = password;
            this.balance = balance;
        }
    }

    private static final class Transfer {
        final String user;
        int status;

        Transfer(String user, int status) {
            this.user = user;
            this.status = status;
        }
    }

    /** rates: service -> account type -> rate, in file order. */
    private record Country(String name, String currency, BigDecimal reviewAmount, Map<String, Map<String, Rate>> rates) {
    }

    private record Rate(BigDecimal fee, BigDecimal min, BigDecimal max, BigDecimal sms) {
    }

    private record Quote(int code, String message, BigDecimal total, BigDecimal sms) {
        Quote(int code, String message) {
            this(code, message, BigDecimal.ZERO, BigDecimal.ZERO);
        }
    }
}
