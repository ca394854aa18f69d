package com.cyridor.driver.app.activity;

import android.os.Bundle;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.context.DriverAppActivity;

import app.shift.ChatFragment;

/**
 * The chat tab of the job tabs, also opened from a chat notification: hosts the chat history
 * (ChatFragment), whose send button opens ChatChoiceActivity.
 */
public class ChatActivity extends DriverAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // After a recreate the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.chat_fragment_container, new ChatFragment())
                    .commit();
        }
    }
}
