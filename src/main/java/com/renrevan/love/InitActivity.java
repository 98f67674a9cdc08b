/*
 * Shows a start screen with two lists of sticker previews: a horizontal list of animated items and
 * a vertical list of static ones, both built from fixed PreviewItem lists that loadItems fills.
 * onCreate sets up a full-screen window and both RecyclerViews, and it calls loadItems before
 * attaching the adapters because both adapters read the activity's lists directly. Tapping a
 * preview opens NewPDetailsActivity with the item's position and a list type, 0 for animated and 1
 * for static. Back must be pressed twice within two seconds to leave.
 */
package com.renrevan.love;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.renrevan.love.activities.NewPDetailsActivity;
import com.renrevan.love.sticker.PreviewItem;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class InitActivity  extends AppCompatActivity {

    private RecyclerView gifRecycler, staticRecycler;
    private RecyclerView.Adapter gifAdapter, staticAdapter;
    /**
     * Both lists are null until loadItems runs. Adapters index them by adapter position, so the
     * order of entries decides which index the detail screen receives.
     */
    private ArrayList<PreviewItem> gifItems, staticItems;

    /**
     * Replaces both lists with new ones each time it is called. Moving an entry changes the
     * init_select_index value that its tap sends. getString needs the activity's resources, so
     * this runs from onCreate and not from a field initializer.
     */
    public void loadItems() {
        gifItems = new ArrayList<>();
        gifItems.add(new PreviewItem(R.drawable.smile001_8, "Love Stickers", getString(R.string.favorites_section_title)));
        gifItems.add(new PreviewItem(R.drawable.smile_b_2, "Heart", ""));
        gifItems.add(new PreviewItem(R.drawable.smile_g_icon, "Love Emoji", ""));
        gifItems.add(new PreviewItem(R.drawable.smile_r_4, "Red Rose", getString(R.string.greet_hello)));
        gifItems.add(new PreviewItem(R.drawable.smile_c_1, "Kiss & Love", getString(R.string.greet_happy_father_day)));
        gifItems.add(new PreviewItem(R.drawable.smile_d_2, "Flower & Butterfly", "Flowers and butterflies"));
        gifItems.add(new PreviewItem(R.drawable.smile_h_5, "Happy Birthday", "Happy Birthday"));
        staticItems = new ArrayList<>();
        staticItems.add(new PreviewItem(R.drawable.sticker_icon_morning, "", ""));
        staticItems.add(new PreviewItem(R.drawable.sticker_icon_1, "", getString(R.string.greet_hello)));
        staticItems.add(new PreviewItem(R.drawable.sticker_icon_4, "", ""));
        staticItems.add(new PreviewItem(R.drawable.sticker_icon_2, "", ""));
        staticItems.add(new PreviewItem(R.drawable.sticker_icon_3, "", ""));
        staticItems.add(new PreviewItem(R.drawable.sticker_icon_6, "", ""));
        staticItems.add(new PreviewItem(R.drawable.sticker_icon_7, "", ""));
        staticItems.add(new PreviewItem(R.drawable.sticker_icon_9, "", ""));
        staticItems.add(new PreviewItem(R.drawable.sticker_icon_11, "", ""));
        staticItems.add(new PreviewItem(R.drawable.sticker_icon_christmas, "", ""));
        staticItems.add(new PreviewItem(R.drawable.xmas_appetizers, "", ""));
        staticItems.add(new PreviewItem(R.drawable.sticker_icon_newyear, "", ""));
    }

    /**
     * Set by the first back press and cleared by a delayed task 2000 ms later; a press while it is
     * set finishes the activity.
     */
    boolean backPressed = false;

    @Override
    public void onBackPressed() {
        if (backPressed) {
            super.onBackPressed();
            return;
        }
        backPressed = true;
        Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
        // The reset is posted to the main looper, which is the thread onBackPressed runs on, so
        // the flag is read and written on one thread. Example: presses at 0 ms and 1500 ms exit;
        // presses at 0 ms and 2500 ms only show the toast twice.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressed = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content, otherwise the
        // platform throws an exception.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.content_init);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        gifRecycler = findViewById(R.id.recycler_gifs);
        staticRecycler = findViewById(R.id.recycler_static);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        gifRecycler.setLayoutManager(layoutManager);
        // Must come before the adapters are attached: the first layout pass calls getItemCount,
        // which reads these lists and would fail on null.
        loadItems();
        gifRecycler.addItemDecoration(MarginItemDecoration.fromContext(this));
        gifAdapter = new GifAdapter();
        gifRecycler.setAdapter(gifAdapter);

        LinearLayoutManager staticLayoutManager = new LinearLayoutManager(this);
        staticLayoutManager.setOrientation(RecyclerView.VERTICAL);
        staticRecycler.setLayoutManager(staticLayoutManager);
        staticRecycler.addItemDecoration(MarginItemDecoration.fromContext(this));
        staticAdapter = new StickerAdapter();
        staticRecycler.setAdapter(staticAdapter);
    }


    /**
     * Binds staticItems into the vertical list, inflating init_icon_ver_item rows that use the
     * same view ids as the animated rows.
     */
    class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerHolder> {

        class StickerHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            GifImageView imageView;

            StickerHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.gif_img_title);
                imageView = itemView.findViewById(R.id.gif_img);
            }
        }

        @Override
        public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.init_icon_ver_item, parent, false);
            return new StickerHolder(view);
        }

        /**
         * The lint warning about capturing position is suppressed. The listener is set again on
         * every bind, so a recycled holder sends the position of the item it now shows, as long as
         * the list is not changed without a rebind.
         */
        @Override @SuppressLint("RecyclerView")
        public void onBindViewHolder(StickerHolder holder, final int position) {
            final PreviewItem item = staticItems.get(position);
            holder.imageView.setImageResource(item.resId);
            holder.titleView.setText(item.name);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(InitActivity.this, NewPDetailsActivity.class);
                    // Type 1 marks the index as a position in the static list.
                    intent.putExtra("init_select_index", position);
                    intent.putExtra("init_select_type", 1);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // An empty list yields zero rows, so no holders are bound.
            return staticItems.size();
        }
    }

    /**
     * Mirrors StickerAdapter, except it reads gifItems, inflates init_icon_item for the horizontal
     * list and sends type 0.
     */
    class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifHolder> {

        class GifHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            GifImageView imageView;

            GifHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.gif_img_title);
                imageView = itemView.findViewById(R.id.gif_img);
            }
        }

        @Override
        public GifHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.init_icon_item, parent, false);
            return new GifHolder(view);
        }

        @Override @SuppressLint("RecyclerView")
        public void onBindViewHolder(GifHolder holder, final int position) {
            // gifItems is read at bind time, so a later loadItems call shows its new entries only
            // after the adapter is notified.
            final PreviewItem item = gifItems.get(position);
            holder.imageView.setImageResource(item.resId);
            holder.titleView.setText(item.name);
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(InitActivity.this, NewPDetailsActivity.class);
                    intent.putExtra("init_select_index", position);
                    // Type 0 marks the index as a position in the animated list.
                    intent.putExtra("init_select_type", 0);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The horizontal list shows exactly as many items as gifItems holds.
            return gifItems.size();
        }
    }
}
