/*
 * An AlertDialog that shows one text: the constructor keeps the string, and onCreate loads
 * mydialog_layout, clears the title and puts the string into its text view.
 */
package com.dorlatix.livingtribe.lohas;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dorlatix.livingtribe.R;

public class MyDiaLog extends AlertDialog {
    private  String showtv;

    public MyDiaLog(Context context,String tv) {
        super(context);
        this.showtv=tv;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydialog_layout);
        setTitle("");
        TextView tv= (TextView) findViewById(R.id.mydialog_text);
        tv.setText(showtv);

    }

}
