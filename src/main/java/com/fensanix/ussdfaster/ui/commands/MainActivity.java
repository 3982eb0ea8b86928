package com.fensanix.ussdfaster.ui.commands;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.fensanix.ussdfaster.R;
import com.fensanix.ussdfaster.ads.Admob;
import com.fensanix.ussdfaster.ads.AdsHelper;
import com.fensanix.ussdfaster.database.DbAdapter;
import com.fensanix.ussdfaster.entities.Carrier;
import com.fensanix.ussdfaster.entities.Group;
import com.fensanix.ussdfaster.qCodes;
import com.fensanix.ussdfaster.ui.SettingsActivity;
import com.fensanix.ussdfaster.ui.UiHelper;
import com.fensanix.ussdfaster.ui.carrierexport.ExportActivity;
import com.fensanix.ussdfaster.ui.carrierimport.CarrierSelectorActivity;

import java.util.List;

/**
 * The activity to browse over commands groups and commands
 * It contains pager with groups support
 * Each group looks like a page
 */
public class MainActivity extends ActionBarActivity {


    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private DbAdapter mDbAdapter;
    private Carrier mCarrier = null;

    private AdsHelper mAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pager);

        mDbAdapter = new DbAdapter(this);
        mCarrier = new Carrier();
        mCarrier.setGroups(mDbAdapter.getGroupList());

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mAds = new Admob(this, (LinearLayout) findViewById(R.id.container));
        // Ad visibility is decided once, when the activity is created.
        mAds.show(qCodes.isAdsNeedToBeShown());
    }

    private void startCarrierSelectorActivity() {
        startActivityForResult(
                new Intent(this, CarrierSelectorActivity.class),
                1);
    }

    /**
     * Lifecycle method called after another activity is finished,
     * and its result is sent to this activity
     * @param requestCode Code we gave into the same class method
     * @param resultCode Code of result itself
     * @param data Data of the other activity, if it was sent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. An OK result from the selector (1), the command editor
        // (3) or settings (4) reloads the groups from the database.
        if(resultCode == RESULT_OK) {
            update();
        }
    }

    public void update() {
        //We need to ensure that we stand on correct page not out of range of the new groups list
        List<Group> groups = mDbAdapter.getGroupList();
        // Reset the page before swapping in the new groups. Example: the pager is on page 4 of 5,
        // and an import leaves 3 groups, so the pager goes back to page 0 instead of pointing past
        // the end.
        if(mViewPager.getCurrentItem()>=groups.size()) {
            mViewPager.setCurrentItem(0);
        }
        mCarrier.setGroups(groups);
        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed=true;
        // Handle action bar item clicks here, other items go to the superclass
        int id = item.getItemId();

        if (id == R.id.action_add_code) {   //New code is needed
            // Activate new activity for new command
            startActivityForResult(new Intent(this, CommandEditor.class),
                    3);
        } else if (id == R.id.action_import) {
            startCarrierSelectorActivity();
        } else if (id == R.id.action_export) {
            // Export is started without a result, so coming back from it never triggers update().
            startActivity(new Intent(this, ExportActivity.class));
        } else if(id == R.id.action_settings) {
            startActivityForResult(new Intent(getBaseContext(), SettingsActivity.class),
                    4);
        } else {
            consumed=super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // ad view restart
        mAds.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // ad view resume, after every pause
        mAds.onResume();
    }

    @Override
    protected void onPause() {
        // ad view pause
        mAds.onPause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // ad view destroy
        mAds.onDestroy();

        super.onDestroy();
    }

    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            //Method is pretty reusable, it receives parameters from outside, which this class just passes to fragment
            if (mCarrier.getGroups().isEmpty()) {
                // With no groups loaded, each position gets a blank fragment.
                return new Fragment();
            }else {
                // The recent-commands page is found by comparing the group title, ignoring case,
                // with the localized string. Any group with that title is shown as the
                // recent-commands fragment.
                if (mCarrier.getGroups().get(position).getTitle()
                        .equalsIgnoreCase(getString(R.string.title_recent_commands_group)))
                    return CommandMruFragment.newInstance(position, mCarrier);
                else
                    return CommandFragment.newInstance(position, mCarrier);
            }
        }

        @Override
        public int getCount() {
            // If the carrier's list is empty, the count comes from the database, so a non-zero
            // count can still be paired with the blank fragments from getItem.
            return (!mCarrier.getGroups().isEmpty() ? mCarrier.getGroups().size() :
                    mDbAdapter.getGroupList().size());
        }

        /**
         * Together with FragmentStatePagerAdapter, this recreates every page on each
         * notifyDataSetChanged() call.
         */
        @Override
        public int getItemPosition(Object object) {
            //POSITION_NONE forces pager and its adapter to do compare of list shown with the adapter state
            //and react on changes
            return POSITION_NONE;
        }
        /**
         * Titles use the same fallback as getCount, so titles and count come from the same list.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return (!mCarrier.getGroups().isEmpty() ? mCarrier.getGroups() : mDbAdapter.getGroupList())
                    .get(position).getTitle();
        }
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
