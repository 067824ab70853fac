/*
 * Builds the app's main screen. onCreate gives the ViewPager a PagesAdapter made from the
 * page_titles array, so the array's length sets how many pages exist and its entries set their
 * titles, while the adapter's switch picks each page's fragment by position alone. The options
 * menu from menu_home opens either the notification list or the topics screen. Nothing ties the
 * titles to the fragments except their shared order.
 */
package com.oblavo.whatswhat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.oblavo.whatswhat.R;
import com.oblavo.whatswhat.TopicsDetailsActivity;
import com.oblavo.whatswhat.fragments.FragmentArticleHistory;
import com.oblavo.whatswhat.fragments.FragmentArticleHome;
import com.oblavo.whatswhat.fragments.FragmentArticleOfFilms;
import com.oblavo.whatswhat.fragments.FragmentArticleOfHealth;
import com.oblavo.whatswhat.fragments.FragmentArticleOfInANutshell;
import com.oblavo.whatswhat.fragments.FragmentArticleOfIndia;
import com.oblavo.whatswhat.fragments.FragmentArticleOfInterstingFacts;
import com.oblavo.whatswhat.fragments.FragmentArticleOfLanguage;
import com.oblavo.whatswhat.fragments.FragmentArticleOfLitrature;
import com.oblavo.whatswhat.fragments.FragmentArticleOfMathematics;
import com.oblavo.whatswhat.fragments.FragmentArticleOfSciTech;
import com.oblavo.whatswhat.fragments.FragmentArticleOfSport;
import com.oblavo.whatswhat.fragments.FragmentArticleOfWorld;
import com.oblavo.whatswhat.fragments.FragmentGKBooks;
import com.oblavo.whatswhat.notification_module.NotificationModule;

/**
 * Main screen: the home feed, the twelve categories and the GK books as pages of a ViewPager,
 * titled from the page_titles array.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The support fragment manager goes to the adapter because FragmentPagerAdapter keeps each
        // page's fragment there. It asks getItem only for a position whose fragment it does not
        // already hold.
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager(), getResources().getStringArray(R.array.page_titles)));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated menu be shown.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each matching branch returns true to mark the selection as handled. Any other item id
        // falls through to the superclass.
        if (item.getItemId() == R.id.notifications) {
            startActivity(new Intent(this, NotificationModule.class));
            return true;
        } else if (item.getItemId() == R.id.topics) {
            // The intent carries no extras, so TopicsDetailsActivity starts without a value.
            startActivity(new Intent(this, TopicsDetailsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One page for each title, in the order of the page_titles array.
     */
    static class PagesAdapter extends FragmentPagerAdapter {
        /**
         * The page count and every tab title come from this array, so its order must follow the
         * switch in getItem. Entry 0 titles the home feed and entry 13 titles the GK books.
         */
        private final String[] titles;

        PagesAdapter(FragmentManager fragmentManager, String[] titles) {
            super(fragmentManager);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 12 each get their own fragment, and default takes 13 and anything
            // higher. With a fifteen-entry titles array, pages 13 and 14 would both show GK books.
            // A new fragment is built per call; the pager stores it and reuses it afterwards.
            switch (position) {
                case 0: return new FragmentArticleHome();
                case 1: return new FragmentArticleHistory();
                case 2: return new FragmentArticleOfFilms();
                case 3: return new FragmentArticleOfHealth();
                case 4: return new FragmentArticleOfInANutshell();
                case 5: return new FragmentArticleOfIndia();
                case 6: return new FragmentArticleOfInterstingFacts();
                case 7: return new FragmentArticleOfLanguage();
                case 8: return new FragmentArticleOfLitrature();
                case 9: return new FragmentArticleOfMathematics();
                case 10: return new FragmentArticleOfSciTech();
                case 11: return new FragmentArticleOfSport();
                case 12: return new FragmentArticleOfWorld();
                default: return new FragmentGKBooks();
            }
        }

        @Override
        public int getCount() {
            // Only the array sets the count. An array shorter than fourteen entries leaves the
            // later fragments in the switch unreachable.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager passes positions below getCount, so titles is indexed without a bounds
            // check.
            return titles[position];
        }
    }
}
