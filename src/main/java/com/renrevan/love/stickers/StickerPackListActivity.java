/*
 * Takes the pack list from the sticker_pack_list extra and shows it in a vertical list with
 * dividers. The list's add callback sends the tapped pack to WhatsApp under this package's
 * provider authority. onResume updates the same pack objects, so the adapter sees each new enabled
 * flag without being rebuilt.
 */
package com.renrevan.love.stickers;

import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;

import java.util.ArrayList;

/**
 * Lists the asset packs handed over by EntryActivity. A row opens the pack's details, its add
 * button sends the pack to WhatsApp.
 */
public class StickerPackListActivity extends AddStickerPackActivity {
  public static final String EXTRA_STICKER_PACK_LIST_DATA = "sticker_pack_list";
  /**
   * StickerContentProvider builds its URI matcher from this value, and every add request sends it,
   * so the two always agree.
   */
  static final String CONTENT_PROVIDER_AUTHORITY = "com.renrevan.happylove.stickercontentprovider";
  /**
   * Static so that other classes in the package can read it through useAssetStickers() without
   * holding this screen. It keeps the last value any list screen read.
   */
  private static boolean useAssetStickers;
  private StickerPackListAdapter allStickerPacksListAdapter;
  private ArrayList<StickerPack> stickerPackList;

  /**
   * True shows the default packs' plain asset images instead of their rendered greeting cards
   * (R.bool.use_asset_stickers).
   */
  static boolean useAssetStickers() {
    return useAssetStickers;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fb_activity_sticker_pack_list);
    useAssetStickers = getResources().getBoolean(R.bool.use_asset_stickers);
    // Unchecked cast: EntryActivity writes this extra as an ArrayList of StickerPack.
    stickerPackList = (ArrayList<StickerPack>) getIntent().getSerializableExtra(EXTRA_STICKER_PACK_LIST_DATA);
    RecyclerView packRecyclerView = findViewById(R.id.sticker_pack_list);
    allStickerPacksListAdapter = new StickerPackListAdapter(this, stickerPackList, new StickerPackListAdapter.OnAddClickListener() {
      @Override
      public void onAddClick(StickerPack pack) {
        addStickerPack(pack.identifier, pack.name, CONTENT_PROVIDER_AUTHORITY);
      }
    });
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    packRecyclerView.setLayoutManager(layoutManager);
    packRecyclerView.addItemDecoration(new DividerItemDecoration(this, layoutManager.getOrientation()));
    packRecyclerView.setAdapter(allStickerPacksListAdapter);
  }

  /**
   * Runs again on return from WhatsApp, so an added pack shows as added.
   */
  @Override
  protected void onResume() {
    super.onResume();
    for (StickerPack pack : stickerPackList) {
      pack.setEnabled(StickerWhitelist.isWhitelisted(this, pack.identifier, CONTENT_PROVIDER_AUTHORITY));
    }
    allStickerPacksListAdapter.notifyDataSetChanged();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops the adapter's pending loads when the list screen ends.
    allStickerPacksListAdapter.cancelLoadingTasks();
  }
}
