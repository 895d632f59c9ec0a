/*
 * Hosts the logged-in shell: a toolbar with coin counter and menu, a four-tab bottom navigation
 * and a floating action button. onCreate reads "defaultTab", adds and styles the tabs, loads the
 * chosen screen through Config.screenLoader, then attaches the tab listener, which routes 0 match,
 * 1 chat, 2 profile and 3 history through the same loader. Coin count and tab badges come from
 * UserMigration and MatchMigration. Back pops the fragment back stack first and otherwise asks
 * before sending the task to the background.
 */
package com.tormevia.koo.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.tormevia.koo.R;
import com.tormevia.koo.migrations.MatchMigration;
import com.tormevia.koo.migrations.UserMigration;
import com.tormevia.koo.utils.Config;

public class LoggedInActivity extends AppCompatActivity {
    /**
     * These views are static, so they are shared across instances and each onCreate overwrites
     * them with the new layout's views.
     */
    public static FloatingActionButton floatingActionButton;
    public static AHBottomNavigation bottomNavigation;
    public static TextView coinsLeft;
    public ImageView coins;
    public AlertDialog alertDialog;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logged_in); // inflate logged in layout
        Toolbar toolbar = findViewById(R.id.toolbar); // toolbar
        setSupportActionBar(toolbar);
        Bundle bundle = getIntent().getExtras(); // fetch selected tab
        // Falls back to 0, the match tab, when the extra is absent or the intent has no extras.
        int defaultTab = bundle == null ? 0 : bundle.getInt("defaultTab", 0);
        coinsLeft = findViewById(R.id.coinleft);
        coins = findViewById(R.id.coinsico);
        bottomNavigation = findViewById(R.id.bottom_navigation); // navigation component
        floatingActionButton = findViewById(R.id.floating_action_button); // floating action button
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#1E9CFD")));
        // Items must be added before selectTab, since setCurrentItem selects by index among the
        // added items.
        this.addNavigationItems();
        this.styleBottomNavigation();
        this.selectTab(defaultTab);
        // Attached after selectTab, so the first screen is loaded only by selectTab's explicit
        // screenLoader call.
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override public boolean onTabSelected(int position, boolean wasSelected) {
                // wasSelected is ignored, so tapping the tab already shown loads its screen again;
                // true is always returned so the tap is accepted.
                if (position == 0) {
                    openMatchScreen();
                } else if (position == 1) {
                    openChatScreen();
                } else if (position == 2) {
                    openProfileScreen();
                } else if (position == 3) {
                    openHistoryScreen();
                }
                return true;
            }
        });
        bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {
            @Override public void onPositionChange(int y) {
            }
        });
        this.setupCoins();
        this.updateNotifications();
    }

    @Override protected void onPause() {
        super.onPause();
    }

    @Override protected void onPostResume() {
        super.onPostResume();
    }

    // add navigation items
    private void addNavigationItems() {
        //Create navigation items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.title_match, R.drawable.match, R.color.white);
        // The order items are added defines the positions 0 to 3 that the tab listener and the
        // badge calls rely on.
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.title_chat, R.drawable.chat, R.color.white);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.title_profile, R.drawable.profile, R.color.white);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.title_history, R.drawable.history, R.color.white);

        //Add navigation items to navigation bar
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);
    }

    // styling bottom navigation
    private void styleBottomNavigation() {
        // Background colour
        bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#FFFFFF"));

        //Display colours
        bottomNavigation.setAccentColor(Color.parseColor("#1e9cfd"));

        // Force title
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        // Notification
        bottomNavigation.setNotificationBackgroundColor(Color.parseColor("#F63D2B"));
    }

    // select tab
    private void selectTab(int tabItem) {
        bottomNavigation.setCurrentItem(tabItem);
        Config config = new Config();
        // Loads the screen for the index directly, because the tab listener is not attached yet
        // when this runs from onCreate.
        config.screenLoader(tabItem, this, LoggedInActivity.class);
    }

    // badges for match count and incomplete profile
    private void updateNotifications() {
        MatchMigration matchMigration = new MatchMigration();
        UserMigration userMigration = new UserMigration();
        // The badge count is the size of the list getMatches() returns; with 3 matches tab 0 shows
        // "3", and with none no badge is set.
        int unviewedMatches = matchMigration.getMatches().size();
        int onboardingStep = userMigration.getOnboardingStep();
        if (unviewedMatches > 0) {
            AHNotification notification = new AHNotification.Builder().setText(String.valueOf(unviewedMatches)).setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent)).setTextColor(ContextCompat.getColor(this, R.color.grey)).build();
            bottomNavigation.setNotification(notification, 0);
        }
        // Steps 0 to 4 put a "!" badge on the profile tab at index 2; step 5 or more leaves it
        // without one.
        if (onboardingStep < 5) {
            AHNotification notification = new AHNotification.Builder().setText("!").setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent)).setTextColor(ContextCompat.getColor(this, R.color.grey)).build();
            bottomNavigation.setNotification(notification, 2);
        }
    }

    // open match screen
    private void openMatchScreen() {
        Config config = new Config();
        config.screenLoader(0, this, LoggedInActivity.class);
    }

    // open chat screen
    private void openChatScreen() {
        Config config = new Config();
        config.screenLoader(1, this, LoggedInActivity.class);
    }

    // open profile screen
    private void openProfileScreen() {
        Config config = new Config();
        config.screenLoader(2, this, LoggedInActivity.class);
    }

    // open history screen
    private void openHistoryScreen() {
        Config config = new Config();
        config.screenLoader(3, this, LoggedInActivity.class);
    }

    @Override public void onBackPressed() {
        // Fragment back stack entries are popped one per press before the exit prompt is ever
        // shown.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setMessage("Would you like to exit ?");
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i) {
                    // alertDialog is assigned before show(), so it refers to this dialog by the
                    // time either button is pressed; moveTaskToBack(true) sends the whole task to
                    // the background rather than finishing the activity.
                    alertDialog.dismiss();
                    moveTaskToBack(true);
                }
            });
            alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialogInterface, int i) {
                    alertDialog.dismiss();
                }
            });
            alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    // setup coins
    public void setupCoins() {
        UserMigration userMigration = new UserMigration();
        // Shows the stored coin balance; both the number and the coin icon open PaymentActivity.
        coinsLeft.setText(String.valueOf(userMigration.getCoinLeft()));
        coinsLeft.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(LoggedInActivity.this, PaymentActivity.class));
            }
        });
        coins.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                startActivity(new Intent(LoggedInActivity.this, PaymentActivity.class));
            }
        });
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);
        return true;
    }

    /**
     * Handled items return true; anything else goes to the superclass. The help chat opens
     * ConnectedChatActivity with userId 0.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.settings) {
            startActivity(new Intent(LoggedInActivity.this, SettingActivity.class));
        } else if (id == R.id.faq) {
            startActivity(new Intent(LoggedInActivity.this, FAQActivity.class));
        } else if (id == R.id.help_chat) {
            Intent intent = new Intent(this, ConnectedChatActivity.class);
            intent.putExtra("userId", 0);
            startActivity(intent);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        Runtime.getRuntime().freeMemory();
    }
}
