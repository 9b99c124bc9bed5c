package com.elvalio.itelmobiledialer.data;

/**
 * Presence state and note of one contact number.
 */
public final class ContactPresence {
    public int id;
    public String number;
    public int presenceState;
    public String presenceNote;
}
