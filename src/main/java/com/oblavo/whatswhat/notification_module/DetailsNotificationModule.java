/*
 * Shows one notification's title, body and posting time. They are read from the string extras
 * "title", "body" and "posted_on" of the starting intent, which NotificationModuleAdapter sets
 * when a row is tapped.
 */
package com.oblavo.whatswhat.notification_module;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.oblavo.whatswhat.R;

public class DetailsNotificationModule extends AppCompatActivity {
    TextView title,body,postedOn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_notification_module);
        title=(TextView)findViewById(R.id.textViewTitle);
        body=(TextView)findViewById(R.id.textViewBody);
        postedOn=(TextView)findViewById(R.id.textViewTime);
        title.setText(getIntent().getStringExtra("title"));
        body.setText(getIntent().getStringExtra("body"));
        postedOn.setText(getIntent().getStringExtra("posted_on"));

    }
}
