package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.elvalio.mobiledialer.onyx.v_max.R;

/**
 * The dialer screen: the field holding the number to call.
 */
public class ITelMobileDialerGUI extends Activity {
    private EditText dialNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer_main);
        dialNumber = findViewById(R.id.dial_number);
    }

    /** Puts the number in the dial field, the cursor after it. */
    public void setDialNumber(String number) {
        dialNumber.setText(number);
        dialNumber.setSelection(dialNumber.length());
    }
}
