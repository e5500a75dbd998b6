/*
 * A map-choice dialog: a mode number decides which of two radio buttons are shown, and a click on
 * any option reports a code string to a listener. The same listener object is registered with
 * Dialog as its cancel listener and receives the result through back, then onCancel, on every
 * option click.
 */
package com.dorlatix.livingtribe.lohas;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorlatix.livingtribe.R;

/**
 * 选择地图的对话框
 */
public class MyDialogMap extends Dialog implements View.OnClickListener {

    private  OnCustomDialogListener customDialogListener;
    private  int mMapmsg;
    /**
     * Protected, so only classes in this package or subclasses can create the dialog.
     */
    protected MyDialogMap(Context context, boolean cancelable, OnCustomDialogListener cDialogListener,int mapmsg) {
        // Passing the listener to super also makes it the dialog's cancel listener, which the
        // interface allows by extending OnCancelListener.
        super(context, cancelable, cDialogListener);
        customDialogListener=cDialogListener;
        mMapmsg=mapmsg;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mydialog_choicemap);
        ((TextView)findViewById(R.id.ps)).setText("注：建议下载百度地图或高德地图手机客户端，自带地图只提供查看功能。");
        RadioButton gaode= (RadioButton) findViewById(R.id.gaode_choicemap);
        gaode.setOnClickListener(this);
        RadioButton baidu= (RadioButton) findViewById(R.id.baidu_choicemap);
        baidu.setOnClickListener(this);
         (findViewById(R.id.mymap_choicemap)).setOnClickListener(this);
        setTitle("选择地图");
        // 1: 只显示百度, 2: 只显示高德, 0: 都不显示, 3: 都显示
        if (mMapmsg==1){
            gaode.setVisibility(View.GONE);
            baidu.setVisibility(View.VISIBLE);
        } else  if (mMapmsg==2){
            baidu.setVisibility(View.GONE);
            gaode.setVisibility(View.VISIBLE);
        } else if (mMapmsg==0){
            gaode.setVisibility(View.GONE);
            baidu.setVisibility(View.GONE);
        }  else if (mMapmsg==3){
            gaode.setVisibility(View.VISIBLE);
            baidu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The codes match the mode numbers: the gaode button reports "2" and the baidu button "1",
        // while the third option reports "3".
        switch (v.getId()){

            case R.id.gaode_choicemap:
                customDialogListener.back("2");
                // onCancel is called directly with this dialog; onClick does not dismiss the
                // dialog itself.
                customDialogListener.onCancel(this);
                break;
            case R.id.baidu_choicemap:
                customDialogListener.back("1");
                customDialogListener.onCancel(this);
                break;
            case R.id.mymap_choicemap:
                customDialogListener.back("3");
                customDialogListener.onCancel(this);
                break;
        }
    }

    /**
     * Extends OnCancelListener so one object can serve as both cancel listener and result
     * callback.
     */
    public interface OnCustomDialogListener extends OnCancelListener{
        void back(String result);
        public void onCancel(DialogInterface dialog);
    }
}
