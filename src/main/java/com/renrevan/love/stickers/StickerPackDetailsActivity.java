/*
 * Receives a Serializable pack in the sticker_pack extra and fills the header and a four-column
 * sticker grid. The add button is wired to the pack's identifier and the bundled provider's
 * authority. On each resume the screen asks StickerWhitelist whether WhatsApp already has the
 * pack, and shows either the button or the already-added text.
 */
package com.renrevan.love.stickers;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renrevan.happylove.R;

/**
 * Shows one asset pack: name, tray image, its stickers in a grid (a tap shares one) and the add
 * button.
 */
public class StickerPackDetailsActivity extends AddStickerPackActivity {
  /**
   * The shown details screen; StickerImageAdapter loads and shares through it.
   */
  static Activity activityContext;
  private StickerPack stickerPack;
  private StickerImageAdapter stickerImageAdapter;
  private View addButton;
  private View alreadyAddedText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set here and again in onResume, so the details screen in front is the one the adapter uses.
    activityContext = this;
    setContentView(R.layout.fb_activity_sticker_pack_details);
    stickerPack = (StickerPack) getIntent().getSerializableExtra("sticker_pack");
    if (getSupportActionBar() != null) {
      // The up arrow shows only when the caller passed show_up_button as true; a tap on it lands
      // in onOptionsItemSelected.
      getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra("show_up_button", false));
      getSupportActionBar().setTitle(stickerPack.name);
    }
    ((TextView) findViewById(R.id.pack_name)).setText(stickerPack.name);
    Glide.with(this)
        .load(StickerPackLoader.buildStickerUri(stickerPack.identifier, stickerPack.trayImageFile))
        .into((ImageView) findViewById(R.id.tray_image));
    RecyclerView stickerList = findViewById(R.id.sticker_list);
    stickerList.setLayoutManager(new GridLayoutManager(this, 4));
    // The adapter gets the pack itself, plus an error drawable and the image size and padding in
    // pixels from dimension resources.
    stickerImageAdapter = new StickerImageAdapter(this, getLayoutInflater(), R.drawable.sticker_error,
        getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size),
        getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding), stickerPack);
    stickerList.setAdapter(stickerImageAdapter);
    addButton = findViewById(R.id.add_to_whatsapp_button);
    alreadyAddedText = findViewById(R.id.already_added_text);
    addButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        addStickerPack(stickerPack.identifier, stickerPack.name, StickerPackListActivity.CONTENT_PROVIDER_AUTHORITY);
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    activityContext = this;
    // Checked again on every resume, so coming back from WhatsApp after adding the pack swaps the
    // button for the text.
    boolean added = StickerWhitelist.isWhitelisted(this, stickerPack.identifier, StickerPackListActivity.CONTENT_PROVIDER_AUTHORITY);
    addButton.setVisibility(added ? View.GONE : View.VISIBLE);
    alreadyAddedText.setVisibility(added ? View.VISIBLE : View.GONE);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops the adapter's pending image loads as the screen goes away.
    stickerImageAdapter.cancelLoadingTasks();
    // A newer details screen may already have set activityContext in its onCreate before this one
    // is destroyed. Clearing the field only when it still points here keeps the newer screen's
    // value.
    if (activityContext == this) {
      activityContext = null;
    }
  }
}
