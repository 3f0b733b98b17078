/*
 * A settings screen with a switch that stores an enabled flag in CallSettings and changes its
 * colours to match. It also has rows that open the privacy policy, the developer's store page, the
 * rating page and a share chooser. onCreate creates prefs before initSwitch reads it, then
 * attaches a static handler to each row. Each handler builds an intent and starts it; every
 * handler except the developer page catches failures.
 */
package com.CalmeZo.PrankCall.CallerID.FakeCallerActivities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.CalmeZo.PrankCall.CallerID.R;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.LinkedHashMap;
import java.util.Map;

import utils.CallSettings;

public final class FakeCallerSettings extends AppCompatActivity {
    private CallSettings prefs;
    /**
     * Cache behind findCachedView, keyed by view id.
     */
    public Map<Integer, View> viewCache;

    public FakeCallerSettings() {
        this.viewCache = new LinkedHashMap<>();
    }

    private final void openDeveloperPage() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Demo+Labs"));
        this.startActivity(browserIntent);
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting_layout);
        // prefs must exist before initSwitch runs, because initSwitch reads it for the starting
        // state.
        this.prefs = new CallSettings(this);
        SwitchButton enableSwitch = (SwitchButton) this.findCachedView(R.id.settingsSwitch);
        this.initSwitch(enableSwitch);
        FakeCallerSettings activity = this;
        RelativeLayout privacyPolicy = (RelativeLayout) this.findCachedView(R.id.privacyPolicyLayout);
        privacyPolicy.setOnClickListener(view -> onPrivacyPolicyClicked(activity, view));
        ConstraintLayout developerPage = (ConstraintLayout) this.findCachedView(R.id.developerPageLayout);
        // Each row is cast to a specific layout class, so changing a row's class in the layout
        // means changing its cast here.
        developerPage.setOnClickListener(view -> onDeveloperPageClicked(activity, view));
        RelativeLayout rate = (RelativeLayout) this.findCachedView(R.id.rateLayout);
        rate.setOnClickListener(view -> onRateClicked(activity, view));
        RelativeLayout share = (RelativeLayout) this.findCachedView(R.id.shareLayout);
        share.setOnClickListener(view -> onShareClicked(activity, view));
    }

    /**
     * Sets the switch from the stored flag, then listens for changes, writing each new state to
     * prefs and swapping the colours.
     */
    public final void initSwitch(SwitchButton button) {
        CallSettings callSettings = this.prefs;
        Boolean enabled = callSettings != null ? callSettings.isEnabled() : null;
        // A green track with a white thumb means on and a red track means off. The thumb colour is
        // only set when on, so turning the switch off keeps the white thumb.
        if (enabled) {
            // The starting state is set before the listener is attached, so it is not written back
            // to prefs.
            button.setCheckedImmediately(true);
            button.setBackColor(ColorStateList.valueOf(this.getResources().getColor(R.color.green)));
            button.setThumbColor(ColorStateList.valueOf(this.getResources().getColor(R.color.white)));
        } else {
            button.setCheckedImmediately(false);
            button.setBackColor(ColorStateList.valueOf(this.getResources().getColor(R.color.red)));
        }

        final FakeCallerSettings activity = this;
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                CallSettings settings = activity.prefs;
                if (isCheck) {
                    if (settings != null) {
                        settings.setEnabled(true);
                    }

                    button.setBackColor(ColorStateList.valueOf(activity.getResources().getColor(R.color.green)));
                    button.setThumbColor(ColorStateList.valueOf(activity.getResources().getColor(R.color.white)));
                } else {
                    if (settings != null) {
                        settings.setEnabled(false);
                    }

                    button.setBackColor(ColorStateList.valueOf(activity.getResources().getColor(R.color.red)));
                }

            }
        });
    }

    private static void onPrivacyPolicyClicked(FakeCallerSettings activity, View view) {
        try {
            // The policy address comes from string resources; a missing browser or a bad URI is
            // caught and logged.
            Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(activity.getResources().getString(R.string.policy)));
            activity.startActivity(browserIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void onDeveloperPageClicked(FakeCallerSettings activity, View view) {
        activity.openDeveloperPage();
    }

    private static void onRateClicked(FakeCallerSettings activity, View view) {
        try {
            // The rating URL is built from the package name, so it points at the listing of the
            // installed build.
            String url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
            Intent i = new Intent("android.intent.action.VIEW");
            i.setData(Uri.parse(url));
            activity.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onShareClicked(FakeCallerSettings activity, View view) {
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            // The same share layout as the caller screen, but with this screen's own title;
            // failures are swallowed without logging.
            String shareBody = "\nLet me recommend you this application\n\n" + "Fake Call Prank" + " \n\n" + "https://play.google.com/store/apps/details?id=" + activity.getPackageName() + " \n\n";
            String shareSub = "Fake Call Prank";
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            activity.startActivity(Intent.createChooser(sharingIntent, "Share app"));
        } catch (Exception e) {
        }

    }

    // Looks a view up by id once and keeps it in viewCache.
    public View findCachedView(int id) {
        Map<Integer, View> cache = this.viewCache;
        View view = cache.get(id);
        // A view that is not found is not cached, so a missing id is looked up again on every
        // call.
        if (view == null) {
            view = this.findViewById(id);
            if (view != null) {
                cache.put(id, view);
            }
        }

        return view;
    }
}
