/*
 * Hosts a topic screen whose content is chosen by the int extra named value in the launching
 * intent. The values 1 to 9 select no fragment, so the screen stays empty. Any other value,
 * including 0 when the extra is absent, shows FragmentListOfPost in the activity_topics_details
 * container. The action bar's Up arrow acts like the back button.
 */
package com.oblavo.whatswhat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.oblavo.whatswhat.fragments.FragmentListOfPost;

public class TopicsDetailsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topics_details);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Defaults to 0 when the extra is missing, and 0 falls to the default case.
        int value = getIntent().getIntExtra("value",0);

        Fragment fragment=null;

        switch (value)
        {
            //// TODO: complete other fragments
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                break;
            case 8:
                break;
            case 9:
                break;
            default:
                fragment = new FragmentListOfPost();
                break;
        }
        FragmentManager manager=getSupportFragmentManager();
        // A recreated activity gets its fragment back from the saved state, so only a first
        // creation adds one, and only when the value has a fragment.
        if (savedInstanceState == null && fragment != null) {
            manager.beginTransaction().add(R.id.activity_topics_details,fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow arrives as android.R.id.home and is handled as a back press; other items go
        // to the superclass.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
