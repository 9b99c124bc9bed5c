package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * A country the money server serves: its id and its name.
 */
public final class TransferItem {
    private final int id;
    private final String name;

    public TransferItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
