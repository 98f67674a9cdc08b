/*
 * Hosts a bottom-navigation screen that swaps three fragments into one frame and shows an adaptive
 * banner ad beneath them. The navigation bar and the options menu both go through
 * onOptionsItemSelected, which either replaces the fragment or starts another screen, the store or
 * a share chooser. Fragment changes pass through showFragmentWithRetry and commitFragment, which
 * read resumeState so that nothing is committed between onSaveInstanceState and the next
 * onPostResume. Both retry on the main looper a few times and then drop the change silently. The
 * lifecycle callbacks keep resumeState, stoppedFlag and destroyedFlag current for those checks.
 */
package com.landeza.android.search.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.renrevan.happylove.R;
import com.renrevan.love.MainActivity;
import com.renrevan.love.activities.OurActivity;
import com.renrevan.love.stickers.EntryActivity;
import com.renrevan.love.sticker.StickerShare;
import com.renrevan.lovestickerswautils.PackEditActivity;
import com.renrevan.lovestickerswautils.weiget.StickerPackSelectSheet.PackSelectListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import lib.core.android.base.task.TargetRunnable;
import lib.core.android.base.view.BaseView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class GifActivity extends AppCompatActivity implements BaseView, PackSelectListener {
    /**
     * Converts the banner's pixel width to dp and asks for the anchored adaptive size in the
     * current orientation.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();

        // The container reports 0 until it has been laid out, so the full screen width is used
        // instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Example: 1080 px at density 2.75 gives (int) 392.7 = 392 dp.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * A new Handler on the main looper is built on every call, so posted runnables always run on
     * the UI thread whichever thread posts them.
     */
    static Handler createMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public static String getGifApiKey() {
        return "c5gbXW1zKP2KrsCyLrA";
    }

    /**
     * Set in onDestroy and read by isDestroyed only below API 17, where the framework method is
     * not available.
     */
    private boolean destroyedFlag;
    /**
     * 0 before any state save, 1 after onSaveInstanceState produced a non-empty bundle, and 2 once
     * onPostResume or a non-empty onRestoreInstanceState has followed. isSafeToCommit allows
     * commits in states 0 and 2.
     */
    private int resumeState = 0;

    /**
     * True from onStop until the next onStart; commitFragment refuses to commit while it is set.
     */
    private boolean stoppedFlag;

    private BottomNavigationView bottomNavigation;
    private FrameLayout adContainer;
    private AdView adView;

    /**
     * The ads SDK is initialized with a listener that does nothing. Loading is posted to the
     * container so it runs from the UI queue after onCreate returns, when the container may
     * already have a width. createAdSize covers the case where the width is still 0.
     */
    private void initAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adContainer = findViewById(R.id.ad_view_container);

        adContainer.post(new Runnable() {
            @Override
            public void run() {
                loadBannerAd();
            }
        });
    }


    /**
     * Each call builds a new AdView and clears the container first, so only one banner view is
     * attached at a time. The size has to be set before loadAd.
     */
    private void loadBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = createAdSize();
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Converts the delay to milliseconds; for example, 100 with TimeUnit.MILLISECONDS runs the
     * runnable on the main thread after 100 ms.
     */
    public void postDelayed(Runnable runnable, long delay, TimeUnit unit) {
        createMainHandler().postDelayed(runnable, unit.toMillis(delay));
    }

    @Override
    public android.content.Context getContext() {
        return this;
    }

    @Override
    public boolean isDestroyed() {
        // API 17 and up use the framework state. Older levels fall back to destroyedFlag, which
        // becomes true only once onDestroy has started.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? super.isDestroyed() : destroyedFlag;
    }


    /**
     * Becomes false as soon as finish() has been called, even before onDestroy runs.
     */
    public boolean isAlive() {
        return !isFinishing() && !isDestroyed();
    }


    /**
     * False only while resumeState is 1, that is after a state save and before the next
     * onPostResume. A commit in that window would make the fragment manager throw.
     */
    public boolean isSafeToCommit() {
        return resumeState == 0 || resumeState == 2;
    }


    public boolean isStopped() {
        return stoppedFlag;
    }

    @Override
    public void onPackSelected(File folder, ArrayList<Uri> stickerUris) {
        Intent intent = new Intent(getContext(), PackEditActivity.class);
        if (folder != null) {
            intent.putExtra("folder", folder.getAbsolutePath());
        }
        intent.putExtra("add_uris", stickerUris);
        intent.putExtra("from", "main");
        startActivity(intent);
        StickerShare.logEvent(getContext(), "btn", "MainActivity", "2Edit");
    }

    @Override
    public void onBackPressed() {
        if (StickerShare.isRated(GifActivity.this)) {
            StickerShare.showChoiceDialog(GifActivity.this, getString(R.string.exit_confirm_dialog), new String[]{
                    getString(R.string.ok),
                    getString(R.string.cancel)
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    GifActivity.this.finish();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            StickerShare.showChoiceDialog(GifActivity.this, getString(R.string.please_rate), new String[]{
                    getString(R.string.yes),
                    getString(R.string.no)
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StickerShare.setRated(GifActivity.this, true);
                    try {
                        // The market scheme needs an installed store app. When no activity handles
                        // it, the same listing is opened as a web page.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.happylove")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.happylove")));

                    }
                    dialog.dismiss();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    GifActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gif_activity_gif);

        // A WebView is instantiated once here; the instance itself is not kept.
        new WebView(this);

        // A new activity starts in a state that allows commits; onRestoreInstanceState runs later
        // and may set the state to 2.
        resumeState = 0;

        bottomNavigation = findViewById(R.id.am_bottom_navigation);
        bottomNavigation.inflateMenu(R.menu.bottom_navigation_main);
        // Tab taps go to onOptionsItemSelected, so the bar's menu ids and the options menu share
        // one dispatcher. A true result marks the tab as selected.
        bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                return GifActivity.this.onOptionsItemSelected(item);
            }
        });
        // This runs before onStart, but stoppedFlag still holds its default false and resumeState
        // is 0, so the first transaction passes commitFragment's checks.
        showHomeFragment(GifActivity.this);

        initAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so that isDestroyed reports true on old API levels during
        // teardown.
        destroyedFlag = true;

        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.item_sticker == item.getItemId()) {
            onFragmentSelected("FRAGMENT_STICKER_PACK_LIST");
            showStickerPackListFragment(this);
            return true;
        }

        if (R.id.item_upload == item.getItemId()) {
            onFragmentSelected("FRAGMENT_UPLOAD");
            showUploadFragment(this);
            return true;
        }

        if (R.id.item_home == item.getItemId()) {
            onFragmentSelected("FRAGMENT_HOME");
            showHomeFragment(this);
            return true;
        }

        if (item.getItemId() == R.id.action_rate) {
            // setPackage limits the intent to the store app. If that app is missing, startActivity
            // throws ActivityNotFoundException, which is caught and only printed.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.happylove"));
                intent.setPackage("com.android.vending");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        if (item.getItemId() == R.id.action_share_this) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.tell_a_friend_sms));
            startActivity(Intent.createChooser(sendIntent, getString(R.string.tell_a_friend)));
            return true;
        }

        if (item.getItemId() == R.id.action_more_apps) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
                intent.setPackage("com.android.vending");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        if (item.getItemId() == R.id.action_gif_app_icon) {
            // A failed start is caught and printed. Because logEvent follows startActivity inside
            // the try, the event is then not logged.
            try {
                Intent intent = new Intent(GifActivity.this, OurActivity.class);
                startActivity(intent);
                StickerShare.logEvent(GifActivity.this, "select_content", "user_action", "toAppsPg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        if (item.getItemId() == R.id.action_old_stickers) {
            try {
                Intent intent = new Intent(GifActivity.this, MainActivity.class);
                startActivity(intent);
                StickerShare.logEvent(GifActivity.this, "select_content", "user_action", "toMainActivity");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        if (item.getItemId() == R.id.action_wa_stickers) {
            try {
                Intent intent = new Intent(GifActivity.this, EntryActivity.class);
                startActivity(intent);
                StickerShare.logEvent(GifActivity.this, "select_content", "user_action", "toWaAtivity");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (resumeState == 1) {
            resumeState = 2;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 103) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_UPLOAD");
            if (null != fragment) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (!savedInstanceState.isEmpty()) {
            resumeState = 2;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!outState.isEmpty()) {
            resumeState = 1;
        }
    }

    @Override
    protected void onStart() {
        stoppedFlag = false;

        super.onStart();
    }

    @Override
    protected void onStop() {
        stoppedFlag = true;

        super.onStop();
    }

    /**
     * Allows up to three waits of 100 ms for a state where commits are safe.
     */
    public void showFragment(String TAG, Fragment fragment) {
        showFragmentWithRetry(TAG, fragment, 3);
    }

    /**
     * While commits are unsafe and retries remain, the method re-posts itself with one fewer
     * retry. A tag not yet in the manager gets the given fragment plus a back-stack entry. A
     * tagged fragment that exists but is not added is reused without a back-stack entry. One that
     * is already added leaves the screen unchanged, and the passed instance is never used.
     */
    public void showFragmentWithRetry(final String TAG, final Fragment fragment, final int retry) {
        // Example: if commits stay blocked, the calls run with 3, 2 and 1 at 0, 100 and 200 ms.
        // The call at 300 ms with 0 skips this wait, and commitFragment then drops the change.
        if (retry > 0 && !isSafeToCommit()) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFragmentWithRetry(TAG, fragment, retry - 1);
                }
            }, 100, TimeUnit.MILLISECONDS);
            return;
        }

        Fragment existingFragment = getSupportFragmentManager().findFragmentByTag(TAG);

        if (null == existingFragment) {
            commitFragment(R.id.am_frame, fragment, TAG, FragmentTransaction.TRANSIT_NONE, true);
        } else {
            if (!existingFragment.isAdded()) {
                commitFragment(R.id.am_frame, existingFragment, TAG, FragmentTransaction.TRANSIT_NONE, false);
            }
        }
    }

    /**
     * Each call builds a new instance, which showFragmentWithRetry ignores when FRAGMENT_HOME is
     * already added.
     */
    public void showHomeFragment(Context context) {
        showFragment("FRAGMENT_HOME", StickerPackListFragment.newInstance());
    }

    public void showUploadFragment(Context context) {
        showFragment("FRAGMENT_UPLOAD", com.renrevan.lovestickerswautils.packlist.StickerPackListFragment.newInstance());
    }

    public void showStickerPackListFragment(Context context) {
        showFragment("FRAGMENT_STICKER_PACK_LIST", StickerPackListFragment2.newInstance());
    }

    public void onFragmentSelected(String TAG) {
    }


    /**
     * Returns without doing anything if the activity is finishing, destroyed, stopped or past a
     * state save. replace removes whatever fragments are in the container before adding this one.
     */
    public void commitFragment(int id, Fragment fragment, String TAG, int anim, boolean addToBackStack) {
        if (!isAlive() || !isSafeToCommit() || isStopped() || isDestroyed()) {
            return;
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(id, fragment, TAG);
        fragmentTransaction.setTransition(anim);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }
        commitTransactionWithRetry(fragmentTransaction, 150, 3);
    }

    /**
     * With retry 3 and commits blocked throughout, the checks happen at 0, 150 and 300 ms, and the
     * call scheduled with retry 0 drops the transaction. executePendingTransactions applies the
     * commit at once, so a following findFragmentByTag sees the new fragment.
     */
    public void commitTransactionWithRetry(final FragmentTransaction transaction, final long delay, final int retry) {
        if (retry <= 0) {
            return;
        }

        if (isSafeToCommit()) {
            transaction.commit();
            getSupportFragmentManager().executePendingTransactions();
            return;
        }

        createMainHandler().postDelayed(new TargetRunnable<GifActivity>(GifActivity.this) {
            @Override
            public void onRun(GifActivity activity) {
                commitTransactionWithRetry(transaction, delay, retry - 1);
            }
        }, delay);
    }
}
