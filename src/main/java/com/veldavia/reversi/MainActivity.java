/*
 * Hosts the game screen: an options menu opens a new-game dialog, a settings fragment or a db
 * fragment, which stack over the main board fragment in R.id.contentFrame. Board and history
 * button clicks are forwarded to the shared Game, which MainFragment creates in its onStart and
 * stores in the public game field. The language from the "settings" preferences is applied before
 * any layout is inflated, through attachBaseContext on Android N and later and through setLocale
 * on older versions. An interstitial ad is prepared at startup and offered after each new game.
 */
package com.veldavia.reversi;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Locale;

public class MainActivity extends Activity {
	/**
	 * Menu item ids passed to menu.add and matched again in onOptionsItemSelected.
	 */
	private final static int IDM_NEW_GAME = 101;
    private final static int IDM_SETUP_POSITION = 102;
    private final static int IDM_DB = 103;
    private final static int IDM_SETTINGS = 104;
	/**
	 * SharedPreferences file read here for the "lang" key and also handed to Game by MainFragment.
	 */
	public static final String APP_PREFERENCES = "settings";
	/**
	 * Assigned by MainFragment.onStart, so the click handlers below rely on that fragment having
	 * started before they run.
	 */
	public Game game;
    /**
     * Set in onCreate before createAds, because the ad initialization callback builds the
     * InterstitialAd from this reference.
     */
    public static MainActivity currentActivity;
    private NewGameDialogFragment newGameDialogFragment;
    /**
     * Tag of the fragment most recently added through addMainFragment or addFragment.
     */
    private String currentFragment;
    /**
     * Set when Back pops the stack and cleared when a fragment is shown, so two Back presses in a
     * row finish the activity even if back-stack entries remain.
     */
    private boolean isPopBackStack = false;
    private FragmentManager fragmentManager;
    private static final String MAIN_FRAGMENT = "main";
    private static final String SETTINGS_FRAGMENT = "settings";
    private static final String DB_FRAGMENT = "db";
    private static final int COUNT_ADS = 2;
    /**
     * Countdown of new games, counted down and compared against zero by showInterstitial and reset
     * to COUNT_ADS each time an ad is shown.
     */
    private int currentAds = COUNT_ADS;

    /**
     * Stays null until MobileAds initialization completes; showInterstitial treats null as a
     * reason to call createAds again.
     */
    private InterstitialAd mInterstitialAd = null;

    public boolean firstRun = true;

    /**
     * Hides any settings or db overlay so the board is visible under the dialog; the player's
     * colour choice comes back through newGameWhite or newGameBlack.
     */
    private void showNewGameDialog() {
        hideFragment(MainActivity.DB_FRAGMENT);
        hideFragment(MainActivity.SETTINGS_FRAGMENT);
        newGameDialogFragment = new NewGameDialogFragment();
        newGameDialogFragment.show(getFragmentManager(), "newGameDialog");
    }

    /**
     * Adds the board fragment without a back-stack entry, so Back never removes it; the tag lookup
     * prevents a second copy when the FragmentManager has already restored one after recreation.
     */
    private void addMainFragment() {
        currentFragment = MAIN_FRAGMENT;
        if(fragmentManager.findFragmentByTag(MAIN_FRAGMENT) == null) {
            Fragment mainFragment = new MainFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.contentFrame, mainFragment, MAIN_FRAGMENT);
            fragmentTransaction.commit();
        }
    }

    /**
     * The first call for a tag adds newFragment; later calls show the existing hidden instance,
     * and the new one is discarded. Both paths push a back-stack entry, so Back reverses the add
     * or the show, and the flag is cleared so the next Back pops instead of finishing.
     */
    private void addFragment(Fragment newFragment, String tag) {
        if(fragmentManager.findFragmentByTag(tag) == null) {
            currentFragment = tag;
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.contentFrame, newFragment, tag);
            fragmentTransaction.addToBackStack("stack");
            fragmentTransaction.commit();
        }else{
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.show(fragmentManager.findFragmentByTag(tag));
            fragmentTransaction.addToBackStack("stack");
            fragmentTransaction.commit();
        }
        isPopBackStack = false;
    }

    private void removeFragment(String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if(fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * Hiding keeps the fragment and its state so addFragment can show it again; the transaction is
     * not on the back stack, so Back does not undo it.
     */
    private void hideFragment(String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if(fragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(fragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * The db overlay is hidden first, so only one overlay is visible above the board.
     */
    private void showSettingsFragment(){
        hideFragment(MainActivity.DB_FRAGMENT);
        addFragment(new SettingsFragment(), MainActivity.SETTINGS_FRAGMENT);
    }

    private void showDBFragment(){
        hideFragment(MainActivity.SETTINGS_FRAGMENT);
        addFragment(new DBFragment(), MainActivity.DB_FRAGMENT);
    }

    /**
     * The main fragment already exists after onCreate, so addFragment takes its show branch and
     * pushes a back-stack entry.
     */
    private void showMainFragment(){
        hideFragment(MainActivity.DB_FRAGMENT);
        hideFragment(MainActivity.SETTINGS_FRAGMENT);
        addFragment(new MainFragment(), MainActivity.MAIN_FRAGMENT);
    }

    /**
     * An ad is shown only when the countdown has reached zero and an ad has finished loading; if
     * initialization has not completed yet, it is started again and nothing is shown on this call.
     */
    private void showInterstitial(){
        currentAds--;
        if(mInterstitialAd != null) {
            if (currentAds <= 0 && mInterstitialAd.isLoaded()) {
                currentAds = COUNT_ADS;
                mInterstitialAd.show();
            }
        }else{
            createAds();
        }
    }

    /**
     * Initialization is asynchronous, so the interstitial is created and the first ad is requested
     * inside the callback; after each close another request is made so an ad can be ready for the
     * next game.
     */
    private void createAds(){
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                mInterstitialAd = new InterstitialAd(currentActivity);
                mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClicked() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClosed() {
                        // Load the next ad once the interstitial is closed.
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                });
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        firstRun = true;
        // The locale is set before setContentView so that strings in the inflated layout use the
        // chosen language.
        setLocale(getCurrentLocale());
        setContentView(R.layout.activity_main);
        currentActivity = this;
        createAds();
        // Must be assigned before addMainFragment, which uses it.
        fragmentManager = getFragmentManager();
        addMainFragment();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // All three items are always shown as action-bar icons; their ids are routed in
        // onOptionsItemSelected.
        MenuItem item = menu.add(Menu.NONE, IDM_NEW_GAME, Menu.NONE, getResources().getString(R.string.new_game_menu_button)).setIcon(R.drawable.ic_king);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item = menu.add(Menu.NONE, IDM_DB, Menu.NONE, getResources().getString(R.string.db_menu_button)).setIcon(R.drawable.ic_db);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item = menu.add(Menu.NONE, IDM_SETTINGS, Menu.NONE, getResources().getString(R.string.settings_menu_button)).setIcon(R.drawable.ic_settings);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown ids fall through and the method still returns true.
		switch (item.getItemId()) {
        	case IDM_NEW_GAME:
        	      showNewGameDialog();
        	    break;
            case IDM_SETTINGS:
                showSettingsFragment();
                break;
            case IDM_DB:
                showDBFragment();
                break;
      		
    	}
		return true;
	}

	/**
	 * Shows the play controls and hides the history controls, the reverse of what loadGameFromDB
	 * does.
	 */
	public void newGameWhite() {
        findViewById(R.id.board_buttons).setVisibility(View.VISIBLE);
        findViewById(R.id.history_buttons).setVisibility(View.INVISIBLE);
        game.newGameWhite();
        showInterstitial();
    }

    public void newGameBlack() {
        findViewById(R.id.board_buttons).setVisibility(View.VISIBLE);
        findViewById(R.id.history_buttons).setVisibility(View.INVISIBLE);
        game.newGameBlack();
        showInterstitial();
    }

    @Override
    public void onBackPressed() {

        // Example: with one entry and the flag clear, the first Back pops it and sets the flag,
        // and the second Back finishes; with an empty stack the first Back finishes.
        if(fragmentManager.getBackStackEntryCount() > 0 && !isPopBackStack){
            isPopBackStack = true;
            fragmentManager.popBackStack();
        }else {
            isPopBackStack = false;
            finish();
        }
    }

    public void unmakeMoveButtonClick(View v) {
        game.unmakeMove();
    }

    public void rotateButtonClick(View v) {
        game.rotateBoard();
    }

    public void kickButtonClick(View v) {
        game.forceMove();
    }

    public void resignButtonClick(View v) {
        game.resign();
    }

    public void drawButtonClick(View v) {
        game.draw();
    }

    public void firstMoveButtonClick(View v) {
        game.firstMove();
    }

    public void lastMoveButtonClick(View v) {
        game.lastMove();
    }

    public void nextMoveButtonClick(View v) {
        game.nextMove();
    }

    public void prevMoveButtonClick(View v) {
        game.prevMove();
    }

    /**
     * Overlays are hidden and the controls switch to history browsing before Game loads the stored
     * record.
     */
    public void loadGameFromDB(long record_id){
        hideFragment(MainActivity.DB_FRAGMENT);
        hideFragment(MainActivity.SETTINGS_FRAGMENT);
        findViewById(R.id.board_buttons).setVisibility(View.INVISIBLE);
        findViewById(R.id.history_buttons).setVisibility(View.VISIBLE);
        game.loadGameFromDB(record_id);
    }

    public String getCurrentLocale(){
        return getCurrentLocale(this);
    }
    /**
     * A stored "lang" value takes priority; otherwise the system locale's language is used, e.g.
     * "fr" on a French-language device with no saved setting.
     */
    public String getCurrentLocale(Context context){
        SharedPreferences settingsPreference = context.getSharedPreferences(APP_PREFERENCES, MODE_PRIVATE);

        String language = "en";
        if(settingsPreference.contains("lang")){
            language = settingsPreference.getString("lang", "en");
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
            else
                language = context.getResources().getConfiguration().locale.getLanguage();
        }
        return language;
    }
    /**
     * An empty code is ignored. Configuration is applied through resources only up to API N; on N
     * the attachBaseContext path applies it as well.
     */
    public void setLocale(String language){
        if(!language.equalsIgnoreCase("")) {
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config, null);
            }
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // Runs before onCreate, so the language is read through the incoming base context, which
        // is then wrapped in a configuration context carrying that locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Locale locale = new Locale(getCurrentLocale(base));
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.setLocale(locale);
            super.attachBaseContext(base.createConfigurationContext(config));
        }else{
            super.attachBaseContext(base);
        }
    }
}
