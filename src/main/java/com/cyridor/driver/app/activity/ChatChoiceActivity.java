package com.cyridor.driver.app.activity;

import android.os.Bundle;

import com.cyridor.dispatch.R;
import com.cyridor.driver.app.context.DriverAppActivity;
import com.cyridor.driver.app.fragment.ChatChoicesFragment;

/**
 * Composes a chat message from the preset choices or a voice recording (ChatChoicesFragment),
 * which finishes this activity once the message is sent.
 */
public class ChatChoiceActivity extends DriverAppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_choice);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.chat_choice_fragment_container, new ChatChoicesFragment())
                    .commit();
        }
    }
}
