/*
 * Shows no layout of its own. onCreate starts a background load of the packs; when it ends, the
 * screen either opens the pack list or shows a failure toast, and then finishes either way.
 */
package com.renrevan.love.stickers;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.renrevan.happylove.R;

import java.util.ArrayList;

/**
 * Entry of the WA stickers section: loads the asset packs and hands them to the pack list.
 */
public class EntryActivity extends AppCompatActivity {
  private LoadListAsyncTask loadListAsyncTask;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    loadListAsyncTask = new LoadListAsyncTask();
    loadListAsyncTask.execute();
  }

  private void showStickerPacks(ArrayList<StickerPack> stickerPacks) {
    if (stickerPacks == null || stickerPacks.isEmpty()) {
      Toast.makeText(this, R.string.sticker_packs_load_failed, Toast.LENGTH_LONG).show();
    } else {
      Intent intent = new Intent(this, StickerPackListActivity.class);
      intent.putExtra(StickerPackListActivity.EXTRA_STICKER_PACK_LIST_DATA, stickerPacks);
      startActivity(intent);
    }
    // Finishing in both branches keeps this blank screen off the back stack.
    finish();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no list screen opens
    // and no toast appears after this screen is gone.
    if (loadListAsyncTask != null && !loadListAsyncTask.isCancelled()) {
      loadListAsyncTask.cancel(true);
    }
  }

  class LoadListAsyncTask extends AsyncTask<Void, Void, ArrayList<StickerPack>> {
    @Override
    protected ArrayList<StickerPack> doInBackground(Void... voids) {
      // Runs off the main thread; the result, which may be null or empty, reaches showStickerPacks
      // on the main thread.
      return StickerPackLoader.loadStickerPacks(EntryActivity.this);
    }

    @Override
    protected void onPostExecute(ArrayList<StickerPack> stickerPacks) {
      showStickerPacks(stickerPacks);
    }
  }
}
