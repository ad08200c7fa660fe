package com.belrazo.binder.ui.meet.waiting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.binder.R;

/**
 * The waiting room of a meet the host has not let the user into yet (opened when a join answers
 * that the user waits, or after a knock on someone's personal room).
 */
public class WaitingRoomActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_room);
    }
}
