/*
 * Shows the manual recording screen with its header title set; the header image is the only
 * control wired here, and it closes the screen.
 */
package com.dorritia.www.yuntongzhi;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

public class SoundNoteActivity extends FragmentActivity  implements View.OnClickListener {
    private TextView headtext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_soundnote_templet);
        this.headtext = (TextView) this.findViewById(R.id.headtext);
        this.headtext.setText("人工录音");
        this.findViewById(R.id.headimg).setOnClickListener(this);
    }


    /**
     * Only the header image is handled; finish returns to the caller without setting any result.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.headimg:
                finish();
                break;
        }

    }



}
