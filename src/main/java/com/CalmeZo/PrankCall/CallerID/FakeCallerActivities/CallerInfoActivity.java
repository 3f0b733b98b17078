/*
 * Edits the fake caller's name, number and photo, fills them from the contact picker, the
 * character screen or the image gallery, and saves them to CallSettings. onCreate loads the stored
 * values into the fields, wires the click handlers and starts loading an interstitial ad. Each
 * picker returns through onActivityResult, where the request code picks how the result is applied.
 * Saving checks both fields and writes them to prefs, then either finishes at once or, if an ad is
 * loaded, shows it and finishes when it is dismissed or fails to show. Helper.isCallerInfo is set
 * to false before the menu actions leave the app and again whenever a picker result arrives.
 */
package com.CalmeZo.PrankCall.CallerID.FakeCallerActivities;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.CalmeZo.PrankCall.CallerID.R;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.LinkedHashMap;
import java.util.Map;

import utils.CallSettings;
import utils.Helper;

public final class CallerInfoActivity extends AppCompatActivity {
    private LinearLayout llshowAdsProgress;
    private InterstitialAd mInterstitialAds;
    /**
     * Incremented on each tap of the character item and round-tripped through prefs, so afterwards
     * it holds whatever CallSettings stored.
     */
    private int characterIndex;
    private CallSettings prefs;
    private CircularImageView photoView;
    private EditText nameInput;
    private EditText numberInput;
    /**
     * These are only defaults; onSaveClicked overwrites both from the text fields before checking
     * them, and onCreate fills the fields from prefs.
     */
    private String callerName = "Girlfriend";
    private String callerNumber = "10029-9928-38384";
    /**
     * Request codes that onActivityResult compares to tell which picker answered.
     */
    private final int contactPickRequest = 1123;
    private final int characterPickRequest = 442;
    /**
     * Never assigned here, so it keeps Java's default 0. The photo branch in onActivityResult is
     * tested first and matches any result whose request code is 0.
     */
    private int pickPhotoRequest;
    /**
     * Backing store for findCachedView, keyed by view id and holding only views that were found.
     */
    public Map<Integer, View> viewCache;

    public CallerInfoActivity() {
        this.viewCache = new LinkedHashMap<>();
    }

    /**
     * Opens the developer's store page with ACTION_VIEW. Unlike the other menu actions it has no
     * try/catch, so a device with no handler gets ActivityNotFoundException.
     */
    private final void openDeveloperPage() {
        Helper.isCallerInfo = false;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
        startActivity(browserIntent);
    }

    private final void openPrivacyPolicy() {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.policy)));
            Helper.isCallerInfo = false;
            startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final void rateApp() {
        try {
            // The listing URL is built from this app's own package name, so it follows whichever
            // build is installed.
            String url = "https://play.google.com/store/apps/details?id=" + this.getPackageName();
            Intent i = new Intent("android.intent.action.VIEW");
            i.setData(Uri.parse(url));
            Helper.isCallerInfo = false;
            this.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private final void shareApp() {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // The share text is a fixed title plus the same package-based store URL that rateApp
            // uses. The chooser lets the user pick the target, and any failure is swallowed
            // without logging.
            String shareBody = "\nLet me recommend you this application\n\n" + "Fake Caller ID Free" + "\n\n" + "https://play.google.com/store/apps/details?id=" + this.getPackageName() + " \n\n";
            String shareSub = "Fake Caller ID Free";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            Helper.isCallerInfo = false;
            startActivity(Intent.createChooser(sharingIntent, "Share app"));
        } catch (Exception e) {
        }

    }

    /**
     * Requests one interstitial using the ad unit id from resources. The result arrives
     * asynchronously in mInterstitialAds, which onSaveClicked checks; it stays null while loading
     * or if loading fails.
     */
    private final void loadInterstitialAd() {
        InterstitialAd.load(this, this.getResources().getString(R.string.interstitialAd), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            public void onAdLoaded(InterstitialAd interstitialAds) {
                CallerInfoActivity.this.mInterstitialAds = interstitialAds;
                interstitialAds.setFullScreenContentCallback(new FullScreenContentCallback() {
                    public void onAdClicked() {
                    }

                    // Both dismissal and a failure to show end the activity, because name and
                    // number were already saved before the ad was shown.
                    public void onAdDismissedFullScreenContent() {
                        CallerInfoActivity.this.mInterstitialAds = null;
                        CallerInfoActivity.this.finish();
                    }

                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        CallerInfoActivity.this.mInterstitialAds = null;
                        CallerInfoActivity.this.finish();
                    }

                    public void onAdImpression() {
                    }

                    // Clears the reference once the ad is on screen, so a later save tap cannot
                    // show the same ad object again; the dismiss callback still finishes the
                    // activity.
                    public void onAdShowedFullScreenContent() {
                        CallerInfoActivity.this.mInterstitialAds = null;
                    }
                });
            }

            // On a load failure the field stays null, so save takes the branch that finishes
            // without an ad.
            public void onAdFailedToLoad(LoadAdError adError) {
                CallerInfoActivity.this.mInterstitialAds = null;
            }
        });
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_caller_info);
        this.prefs = new CallSettings(this);
        // Read once here; onCharacterClicked keeps it in step with prefs afterwards.
        this.characterIndex = this.prefs.getCharacterIndex();
        View photoCard = this.findViewById(R.id.fab_circular_card);
        photoCard.requestFocus();
        this.llshowAdsProgress = (LinearLayout) this.findViewById(R.id.llshowAdsProgress);
        this.photoView = (CircularImageView) this.findViewById(R.id.fab_circular_card);
        this.nameInput = (EditText) this.findViewById(R.id.edit_enter_name);
        this.numberInput = (EditText) this.findViewById(R.id.edit_number);
        // nameInput is null-checked but numberInput is not, so the layout must contain
        // edit_number.
        EditText input = this.nameInput;
        if (input != null) {
            input.setText(this.prefs.getName());
        }

        this.numberInput.setText(this.prefs.getNumber());
        // Glide loads whatever image string is stored: a gallery URI or a character image saved by
        // onActivityResult.
        Glide.with(this).load(this.prefs.getImage()).into(this.photoView);
        CallerInfoActivity activity = this;
        // Each listener is a static method that takes the activity, which the lambdas capture as
        // activity.
        this.findCachedView(R.id.backButton).setOnClickListener(view -> onBackClicked(activity, view));
        this.photoView.setOnClickListener(view -> onPhotoClicked(activity, view));
        // Loading starts before the user can press save, which gives it time to finish; if it
        // hasn't finished, save closes without an ad.
        this.loadInterstitialAd();
        this.findViewById(R.id.save_settings).setOnClickListener(view -> onSaveClicked(activity, view));
        this.findViewById(R.id.character_item).setOnClickListener(view -> onCharacterClicked(activity, view));
        this.findViewById(R.id.contact_item).setOnClickListener(view -> onContactClicked(activity, view));
        // moreButton is optional in the layout; without it no popup menu is wired.
        if (this.findCachedView(R.id.moreButton) != null) {
            this.findCachedView(R.id.moreButton).setOnClickListener(view -> onMoreClicked(activity, view));
        }

    }

    // Looks a view up by id once and keeps it in viewCache.
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            // A view that is not found is not cached, so later calls repeat findViewById for that
            // id.
            if (view != null) {
                cache.put(id, view);
            }
        }
        return view;
    }

    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Helper.isCallerInfo = false;
        // The photo branch accepts any resultCode and needs only non-null data. The chosen URI is
        // shown and, when present, saved as the image; name and number wait for save.
        if (requestCode == this.pickPhotoRequest) {
            if (data != null) {
                Helper.isCallerInfo = false;
                Uri uri = data.getData();
                Glide.with(this).load(uri).into(this.photoView);
                if (uri != null) {
                    this.prefs.setImage(uri.toString());
                }
            }
        } else if (requestCode == this.contactPickRequest) {
            // The contact branch runs only on RESULT_OK. The returned phone-data URI is queried,
            // and its first row supplies the name and number.
            if (resultCode == RESULT_OK) {
                Helper.isCallerInfo = false;
                Integer phoneColumn;
                Integer nameColumn;
                Cursor cursor = null;
                try {
                    // data is assumed non-null here. A null intent or an empty cursor (moveToFirst
                    // returns false, so getString throws) is caught inside the try and leaves the
                    // fields unchanged.
                    Uri result = data.getData();
                    ContentResolver resolver = this.getContentResolver();
                    cursor = resolver.query(result, null, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                    }
                    // In phone rows, data1 holds the number and display_name holds the contact
                    // name. With a null cursor both values stay null and setText clears the
                    // fields.
                    phoneColumn = cursor != null ? cursor.getColumnIndex("data1") : null;
                    nameColumn = cursor != null ? cursor.getColumnIndex("display_name") : null;
                    String number = cursor != null ? cursor.getString(phoneColumn) : null;
                    String name = cursor != null ? cursor.getString(nameColumn) : null;
                    this.nameInput.setText(name);
                    this.numberInput.setText(number);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The cursor is closed whether reading succeeded or threw.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else if (requestCode == this.characterPickRequest && resultCode == RESULT_OK) {
            // The character branch reads the name and image string from the intent extras. Only
            // the image is saved to prefs now; the name is saved when the user presses save.
            Helper.isCallerInfo = false;
            String name = data.getStringExtra("name");
            String img = data.getStringExtra("img");
            this.nameInput.setText(name);
            // A fixed number replaces whatever was typed, so every character gets the same number.
            this.numberInput.setText("912 55244 1674");
            Glide.with(this).load(img).into(this.photoView);
            this.prefs.setImage(img);
        }

    }

    private static final void onBackClicked(final CallerInfoActivity activity, View view) {
        activity.onBackPressed();
    }

    private static final void onPhotoClicked(final CallerInfoActivity activity, View view) {
        // Opens the gallery picker for external images; its result comes back with
        // pickPhotoRequest.
        activity.startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), activity.pickPhotoRequest);
    }

    private static final void onSaveClicked(final CallerInfoActivity activity, View view) {
        EditText input = activity.nameInput;
        // Both values are turned into Strings before the emptiness checks. Only length 0 counts as
        // empty, so input of only spaces passes.
        activity.callerName = String.valueOf(input != null ? input.getText() : null);
        input = activity.numberInput;
        activity.callerNumber = input.getText().toString();
        CharSequence text = activity.callerName;
        boolean isEmpty = false;
        if (text.length() == 0) {
            isEmpty = true;
        }

        input = activity.nameInput;
        // The name is checked first. An empty name sets an error on the field and stops there,
        // without checking the number or saving.
        if (isEmpty) {
            if (input == null) {
                return;
            }

            input.setError("Please enter a name");
        } else {
            text = activity.callerNumber;
            isEmpty = false;
            if (text.length() == 0) {
                isEmpty = true;
            }

            input = activity.numberInput;
            if (isEmpty) {
                input.setError("Please enter a number");
            } else {
                try {
                    // Both branches save name and number before anything else, so the values are
                    // stored even if the ad later fails.
                    if (activity.mInterstitialAds != null) {
                        activity.prefs.setName(activity.callerName);
                        activity.prefs.setNumber(activity.callerNumber);
                        // The progress overlay covers the 500 ms wait before the ad appears.
                        LinearLayout progress = activity.llshowAdsProgress;
                        if (progress != null) {
                            progress.setVisibility(View.VISIBLE);
                        }

                        // Show the loaded interstitial after a short delay.
                        (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
                            public final void run() {
                                try {
                                    // The field is checked again because it may have changed
                                    // during the delay. If it is now null the overlay is hidden
                                    // and the activity stays open.
                                    if (activity.mInterstitialAds == null) {
                                        LinearLayout progressView = activity.llshowAdsProgress;
                                        if (progressView != null) {
                                            progressView.setVisibility(View.GONE);
                                        }

                                    } else {
                                        // Showing the ad hands control to its callbacks, which
                                        // finish the activity on dismissal or show failure.
                                        activity.mInterstitialAds.show(activity);
                                        LinearLayout progressView = activity.llshowAdsProgress;
                                        if (progressView != null) {
                                            progressView.setVisibility(View.GONE);
                                        }

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 500L);
                    } else {
                        // With no ad loaded, the values are saved and the activity closes right
                        // away.
                        activity.prefs.setName(activity.callerName);
                        activity.prefs.setNumber(activity.callerNumber);
                        activity.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static final void onCharacterClicked(final CallerInfoActivity activity, View view) {
        // The incremented index is written to prefs and read back. The character screen started
        // next is not given the index in its intent.
        ++activity.characterIndex;
        activity.prefs.setCharacterIndex(activity.characterIndex);
        activity.characterIndex = activity.prefs.getCharacterIndex();
        Log.d("asdad22d2", "onClick:             " + activity.characterIndex);
        activity.startActivityForResult(new Intent(activity, FakeCallerCharacterActivity.class), activity.characterPickRequest);
    }

    private static final void onContactClicked(final CallerInfoActivity activity, View view) {
        try {
            // Picking from phone rows makes the result URI carry both the number and the display
            // name. If no picker app exists, the tap does nothing.
            activity.startActivityForResult(new Intent("android.intent.action.PICK", ContactsContract.CommonDataKinds.Phone.CONTENT_URI), activity.contactPickRequest);
        } catch (ActivityNotFoundException e) {
        }
    }

    private static final void onMoreClicked(final CallerInfoActivity activity, View view) {
        // The popup is anchored to the cached moreButton view.
        PopupMenu moreMenu = new PopupMenu(activity, activity.findCachedView(R.id.moreButton));
        moreMenu.inflate(R.menu.menu_more_verticle);
        moreMenu.setOnMenuItemClickListener(item -> onMenuItemClicked(activity, item));
        moreMenu.show();
    }

    private static final boolean onMenuItemClicked(final CallerInfoActivity activity, MenuItem item) {
        // Each menu id maps to one external action; other ids fall through to the return.
        switch (item.getItemId()) {
            case R.id.moreApps:
                activity.openDeveloperPage();
                break;
            case R.id.privacyPolicy:
                activity.openPrivacyPolicy();
                break;
            case R.id.rateUs:
                activity.rateApp();
                break;
            case R.id.shareApp:
                activity.shareApp();
        }
        // Returning false reports the click as not consumed; the chosen action has already run by
        // then.
        return false;
    }
}
