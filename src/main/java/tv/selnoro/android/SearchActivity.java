/*
 * Shows search results in one fragment container and rebuilds that fragment on each submitted
 * query. onCreate adds the first fragment, and passes it a hashtag id as its argument when the
 * launching intent carries extras. The options menu then reads the app-wide search trigger flag to
 * decide whether the search field starts expanded. The query listener swaps in a fresh fragment
 * that holds the query string. The overflow items are restyled with icons and open their own
 * activities.
 */
package tv.selnoro.android;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import tv.selnoro.android.base.BaseActivity;
import tv.selnoro.android.fragments.SearchFragment;

/**
 * Hosts a SearchFragment in frame_container. Flags on SelnoroApp carry state between onCreate, the
 * menu and the query listener; the search trigger flag decides whether the search field opens
 * expanded.
 */
public class SearchActivity extends BaseActivity {
    Context context;
    public static String TAG="SearchActivity";

    /**
     * Set in onCreateOptionsMenu and used by the query listener, so a submit can only arrive after
     * the menu has been built.
     */
    public SearchView searchView;
    /**
     * Kept after the menu is built; whether it opens expanded or collapsed comes from the trigger
     * flag.
     */
    private MenuItem searchItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        getActionBar().setTitle("Search");

        final SelnoroApp selnoroApp = (SelnoroApp) getApplicationContext();
        // These are the defaults for a plain launch: the field opens expanded and the user flag is
        // set. A launch with extras overrides both just below.
        selnoroApp.setSearchTrigger(true);
        selnoroApp.setIsUser(true);


        // The fragment is created before the extras are read so that this same instance can take
        // the hashtag argument.
        final SearchFragment fragment= new SearchFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // frame_container holds one search fragment at a time, and later submits replace it.
        fragmentManager.beginTransaction().add(R.id.frame_container, fragment).commit();

        final Bundle extras=getIntent().getExtras();
        // Any extras bundle counts as a hashtag launch, even one without hashtagID. The field then
        // opens collapsed and the fragment gets a null hashtag.
        if (extras!=null) {
            selnoroApp.setSearchTrigger(false);
            selnoroApp.setIsUser(false);
            final String hash_id=extras.getString("hashtagID");
            Log.e(TAG, String.valueOf(hash_id));
            Bundle bundle=new Bundle();
            // Stored under the key hashtag, while submitted searches use query_string, so the two
            // kinds of launch reach the fragment under different keys.
            bundle.putString("hashtag", hash_id);
            fragment.setArguments(bundle);
        }

    }


    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main_activity_new, menu);
        // JELLY_BEAN_MR2 is API 18, so the styled titles apply from API 19 up. Older devices keep
        // the plain titles from the menu resource.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //Set Upload Menu Icon
            MenuItem upload = menu.findItem(R.id.action_upload);
            // Every title gets the same treatment. Leading spaces are prepended, an ImageSpan over
            // 0..1 replaces the first space with the icon, and the remaining spaces pad the gap
            // before the text.
            ImageSpan imageSpanUpload = new ImageSpan(this, R.drawable.ic_menu_upload);
            SpannableString spannableStringUpload = new SpannableString("    " + getBaseContext().getString(R.string.menu_upload));
            spannableStringUpload.setSpan(imageSpanUpload, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The colour span covers the full length, icon slot included, so the whole label text
            // is drawn grey.
            spannableStringUpload.setSpan(new ForegroundColorSpan((Color.parseColor("#757575"))), 0, spannableStringUpload.length(), 0);
            upload.setTitle(spannableStringUpload);

            //Set Follow Menu Icon
            MenuItem follow = menu.findItem(R.id.action_following);
            ImageSpan imageSpanFollow = new ImageSpan(this, R.drawable.ic_menu_follow);
            SpannableString spannableStringFollow = new SpannableString("    " + getBaseContext().getString(R.string.menu_followers));
            spannableStringFollow.setSpan(imageSpanFollow, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringFollow.setSpan(new ForegroundColorSpan((Color.parseColor("#757575"))), 0, spannableStringFollow.length(), 0);
            follow.setTitle(spannableStringFollow);

            //Set Invite Menu Icon
            MenuItem invite = menu.findItem(R.id.action_invites);
            ImageSpan imageSpanInvite = new ImageSpan(this, R.drawable.ic_menu_invite);
            SpannableString spannableStringInvite = new SpannableString("    " + getBaseContext().getString(R.string.menu_invite));
            spannableStringInvite.setSpan(imageSpanInvite, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringInvite.setSpan(new ForegroundColorSpan((Color.parseColor("#757575"))), 0, spannableStringInvite.length(), 0);
            invite.setTitle(spannableStringInvite);

            //Set Setting Menu Icon
            MenuItem setting = menu.findItem(R.id.action_settings);
            ImageSpan imageSpanSetting = new ImageSpan(this, R.drawable.ic_menu_setting);
            // This title gets five leading spaces instead of four, so its label sits one space
            // further from its icon.
            SpannableString spannableStringSetting = new SpannableString("     " + getBaseContext().getString(R.string.menu_setting));
            spannableStringSetting.setSpan(imageSpanSetting, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringSetting.setSpan(new ForegroundColorSpan((Color.parseColor("#757575"))), 0, spannableStringSetting.length(), 0);
            setting.setTitle(spannableStringSetting);

            //Set Popular Menu Icon
            MenuItem popular = menu.findItem(R.id.action_popular);
            ImageSpan imageSpanPopular = new ImageSpan(this, R.drawable.ic_menu_popular);
            SpannableString spannableStringPopular = new SpannableString("    " + getBaseContext().getString(R.string.menu_popular));
            spannableStringPopular.setSpan(imageSpanPopular, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringPopular.setSpan(new ForegroundColorSpan((Color.parseColor("#757575"))), 0, spannableStringPopular.length(), 0);
            popular.setTitle(spannableStringPopular);

            //Set Connect Friend Menu Icon
            MenuItem connectFriend = menu.findItem(R.id.action_connect);
            ImageSpan imageSpanConnect = new ImageSpan(this, R.drawable.ic_menu_connect);
            SpannableString spannableStringConnect = new SpannableString("    " + getBaseContext().getString(R.string.manu_connect_friends));
            spannableStringConnect.setSpan(imageSpanConnect, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringConnect.setSpan(new ForegroundColorSpan((Color.parseColor("#757575"))), 0, spannableStringConnect.length(), 0);
            connectFriend.setTitle(spannableStringConnect);
        }


        // Search Properties
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SelnoroApp selnoroApp = (SelnoroApp) getApplicationContext();
        searchItem= menu.findItem(R.id.action_search);
        // The flag is true for a plain launch or after the hidden trigger item is picked, and the
        // field expands. It is false for a hashtag launch or after a submit, and the field
        // collapses.
        if(selnoroApp.isSearchTrigger()){
            searchItem.expandActionView();
        }else {
            searchItem.collapseActionView();
        }
        // The view is fetched after the expand or collapse call and gets the searchable
        // configuration registered for this component.
        searchView =(SearchView)MenuItemCompat.getActionView(searchItem);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Keeps the field drawn as a text box rather than a lone icon while it is shown.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(searchQueryListener);
        MenuItem searchTrigger = menu.findItem(R.id.action_search_trigger);
        // The trigger item is hidden on this screen; its selection is handled in
        // onOptionsItemSelected.
        searchTrigger.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        SelnoroApp selnoroApp = (SelnoroApp) getApplicationContext();

        // Handle item selection
        int id = item.getItemId();

        // Every branch except the search trigger falls through to the superclass and returns its
        // result. Only the trigger returns true directly.
        if(id== R.id.action_settings) {
            SettingActivity.toSettingActivity(this);
        }else if(id==R.id.action_invites){
            // The from-main flag is set before opening the invite, popular and connect screens,
            // but not before settings, following or upload.
            selnoroApp.setFromMain(true);
            InviteFriendsActivity.toInviteFriendsActivity(this);
        }else if(id==R.id.action_following){
            UserFollowActivity.toUserFollowActivity(this);
        }else if(id==R.id.action_popular){
            selnoroApp.setFromMain(true);
            PopularUserActivity.toPopularActivity(this);
        }else if(id==R.id.action_connect){
            selnoroApp.setFromMain(true);
            SuggestFriendActivity.toSuggestFriendsActivity(this);
        }else if(id==R.id.action_upload){
            UploadActivity.toUploadActivity(this);
        }else if(id == R.id.action_search_trigger){
            // Only sets the flags read by the next menu build; no search runs and no fragment
            // changes here.
            selnoroApp.setSearchTrigger(true);
            selnoroApp.setIsUser(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Implementing Search Query Listener
     */
    private  SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {

        public boolean onQueryTextSubmit(String query){
            // Runs on every submit, empty or not, and collapses the field to its icon.
            searchView.setIconified(true);

            // An empty query stops here and leaves the current results in place.
            if(query.length() > 0 ){
                SelnoroApp selnoroApp = (SelnoroApp) getApplicationContext();
                // Cleared so that a later menu build leaves the field collapsed over the new
                // results.
                selnoroApp.setSearchTrigger(false);
                Log.i("search", "submitted");
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                Fragment newFragment = new SearchFragment();
                Bundle args = new Bundle();
                args.putString("query_string", query);
                newFragment.setArguments(args);
                ft.replace(R.id.frame_container, newFragment);
                ft.addToBackStack("SearchFragment");
                // The pop of any earlier SearchFragment entry is queued before this commit, so it
                // runs first. Repeated searches therefore keep a single search entry on the back
                // stack. Example: after three submits the stack holds one entry, and Back returns
                // to the fragment added in onCreate.
                fm.popBackStack("SearchFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                ft.commit();
            }
            return true;
        }
        // Typing alone does nothing; results change only when a query is submitted.
        public boolean onQueryTextChange(String query){
            return true;
        }
    };

    /**
     * Method to move to that page
     * @param activity
     */

    public static void toSearchActivity(Activity activity){
        // No extras are passed, so the flags set in onCreate stay true and the search field opens
        // expanded.
        activity.startActivity(new Intent(activity, SearchActivity.class));
    }

}
