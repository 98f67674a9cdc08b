/*
 * Gives sticker screens a shared way to send a pack to WhatsApp through WhatsAppStickerHelper and
 * to show one banner ad. The AdView is kept so that onDestroy can release it.
 */
package com.renrevan.love.stickers;

import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.renrevan.happylove.R;

/**
 * Base of the screens that add a pack to WhatsApp; the result comes back to onActivityResult
 * with request code 200.
 */
public abstract class AddStickerPackActivity extends AppCompatActivity {
    private AdView adView;

    /**
     * Asks WhatsApp to add the pack that the provider with this authority serves under this id.
     */
    public void addStickerPack(String identifier, String stickerPackName, String authority) {
        WhatsAppStickerHelper.addStickerPack(this, identifier, stickerPackName, authority);
    }

    /**
     * Loads an adaptive banner into the screen's ad_view_container.
     */
    protected void loadAd() {
        ViewGroup adContainer = findViewById(R.id.ad_view_container);
        // Screens whose layout has no ad container get no banner, and adView stays null.
        if (adContainer == null) return;
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Clearing the container first keeps a second call from stacking two banners in it.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        // The adaptive banner width is given in dp: 1080 px at density 3.0 gives 360.
        float density = getResources().getDisplayMetrics().density;
        adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                (int) (getResources().getDisplayMetrics().widthPixels / density)));
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onDestroy() {
        // The banner made by loadAd is released with the screen.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
