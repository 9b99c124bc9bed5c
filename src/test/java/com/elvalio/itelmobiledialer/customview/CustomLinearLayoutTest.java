/*
 * Checks the letter index built from a cursor's name column: every name starting with a non-letter
 * is grouped under "#", letters are uppercased, accented letters stay separate, and each entry
 * holds the position of its first row.
 */
package com.elvalio.itelmobiledialer.customview;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class CustomLinearLayoutTest {
    @Test
    public void buildIndex() {
        MatrixCursor c = new MatrixCursor(new String[]{"_id", "name"});
        for (String n : new String[]{"1800", "+44", "anna", "Ann", "bob", "émile"}) {
            c.addRow(new Object[]{1, n});
        }
        c.moveToPosition(3);
        // Each entry is traced as letter plus position: "1800" at 0 gives #0, "anna" at 2 gives
        // A2, "bob" gives B4, and "émile" gives É5.
        assertEquals("#0A2B4É5", CustomLinearLayout.buildIndex(c, "name").stream()
                .map(e -> "" + e[0] + e[1]).collect(Collectors.joining()));
        // Building the index leaves the cursor where the caller had put it.
        assertEquals(3, c.getPosition());
    }
}
