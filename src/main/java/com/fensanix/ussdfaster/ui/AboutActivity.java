/*
 * Shows the about screen. It makes the developer site text clickable, and the logo opens that site
 * in a browser. Analytics tracking starts and stops with the activity.
 */
package com.fensanix.ussdfaster.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fensanix.ussdfaster.R;

public class AboutActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android throws if it is called
        // after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        TextView developerTextView = (TextView)findViewById(R.id.developerSite);
        // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
        // text into links.
        Linkify.addLinks(developerTextView, Linkify.ALL);
        View logo = findViewById(R.id.logoImage);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // A scheme is prepended so ACTION_VIEW gets a full web URI rather than a bare
                // host.
                intent.setData(Uri.parse("http://"+getString(R.string.developerSite)));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start call here is paired with the stop call in onStop.
        UiHelper.onStartAnalytics(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UiHelper.onStopAnalytics(this);
    }
}
