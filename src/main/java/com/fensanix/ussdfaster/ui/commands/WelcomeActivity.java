/*
 * Entry screen that stays up until a carrier exists. Each time it resumes, it asks the database
 * whether a carrier is stored, and if one is, it opens MainActivity and finishes itself. Its
 * View-taking handlers open carrier creation, the carrier selector, or the selector with
 * "isFileFirst" set to true. Because the check runs in onResume, returning from those screens
 * after a carrier was saved moves straight on to the commands.
 */
package com.fensanix.ussdfaster.ui.commands;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.database.DbAdapter;
import com.fensanix.ussdfaster.ui.ManageCarrierActivity;
import com.fensanix.ussdfaster.ui.UiHelper;
import com.fensanix.ussdfaster.ui.carrierimport.CarrierSelectorActivity;

public class WelcomeActivity extends ActionBarActivity {
    DbAdapter mDbAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        mDbAdapter=new DbAdapter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkCarrierPresent();
    }

    private void checkCarrierPresent() {
        if(mDbAdapter.hasCarrier()) {
            //Carrier is present, go straight to the commands
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes this screen from the back stack, so Back from the commands does
            // not return here.
            finish();
        }
    }

    /**
     * An overload taking a View, separate from the lifecycle onCreate(Bundle).
     */
    public void onCreate( View v ) {
        startAnotherActivity(ManageCarrierActivity.class);
    }

    public void onRepo( View v ) {
        startAnotherActivity(CarrierSelectorActivity.class);
    }

    public void onFile( View v ) {
        Intent activity=new Intent(this, CarrierSelectorActivity.class);
        // The flag is the only difference from onRepo, which opens the same selector without it.
        activity.putExtra("isFileFirst", true);
        startActivity(activity);
    }

    private void startAnotherActivity(Class<?> activity) {
        startActivity(new Intent(this, activity));
    }

    @Override
    protected void onStart() {
        super.onStart();
        UiHelper.onStartAnalytics(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UiHelper.onStopAnalytics(this);
    }
}
