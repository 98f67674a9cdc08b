/*
 * Lists five related apps with an icon, title and description, and opens the store page of the one
 * tapped. loadApps fills the apps list that AppAdapter reads for its count, items and rows, so it
 * runs before the adapter is attached. The click listener reads the same list by position, logs
 * the chosen package name, and catches any failure to start the store page.
 */
package com.renrevan.love.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.renrevan.happylove.R;
import com.renrevan.love.sticker.StickerShare;

import java.util.ArrayList;

public class OurActivity extends AppCompatActivity {
    private ListView appListView;
    private ArrayList<AppInfo> apps;
    private LayoutInflater inflater;
    private AppAdapter appAdapter;

    /**
     * The order of adds is the order on screen; positions index straight into this list in getView
     * and in the click handler.
     */
    private void loadApps() {
        apps = new ArrayList<>();
        apps.add(new AppInfo(R.drawable.g_app_g, getString(R.string.g_gif_app_name), "\uD83D\uDC8B" + " " + getString(R.string.g_gif_app_des), "com.renrevan.giflove"));
        apps.add(new AppInfo(R.drawable.g_app_l, getString(R.string.g_lsfw_app_name), getString(R.string.g_lsfw_app_des), "com.brs.lovewhatsstickersv2"));
        apps.add(new AppInfo(R.drawable.g_app_i, getString(R.string.g_isfw_app_name), getString(R.string.g_isfw_app_des), "com.brs.wastickerappskiss"));
        apps.add(new AppInfo(R.drawable.g_app_ls, getString(R.string.g_lsr_app_name), getString(R.string.g_lsr_app_des), "com.renrevan.love"));
        apps.add(new AppInfo(R.drawable.g_smaker, getString(R.string.g_smaker_app_name), getString(R.string.g_smaker_app_des), "com.renrevan.stickermaker"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our);

        setSupportActionBar(findViewById(R.id.lover_toolbar));
        // setSupportActionBar has to come first, because getSupportActionBar returns the toolbar
        // set just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.our_apps);

        appListView = findViewById(R.id.our_listview);

        inflater = LayoutInflater.from(this);

        appAdapter = new AppAdapter();

        // loadApps runs before setAdapter because getCount reads apps.size(), and apps is null
        // until loadApps assigns it.
        loadApps();
        appListView.setAdapter(appAdapter);

        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // startActivity throws when no app can handle the view intent; the catch keeps the
                // screen open, and the event is logged only after the activity has started.
                try {
                    AppInfo appInfo = apps.get(position);
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + appInfo.packageName)));
                    StickerShare.logEvent(OurActivity.this, "select_content", "user_action", appInfo.packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow, which closes this screen.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    class AppAdapter extends BaseAdapter {
        @Override
        public AppInfo getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, since apps is assigned only in loadApps and never changed
            // afterwards.
            return position;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public View getView(int position, View view, ViewGroup group) {
            AppViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.g_our_aps, group, false);
                viewHolder = new AppViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (AppViewHolder) view.getTag();
            }

            AppInfo app = getItem(position);
            if (app != null) {
                viewHolder.icon.setImageResource(app.iconRes);
                viewHolder.titleView.setText(app.title);
                viewHolder.contentView.setText(app.description);
            }

            return view;
        }

        class AppViewHolder {
            ImageView icon;
            TextView titleView;
            TextView contentView;

            public AppViewHolder(View view) {
                icon = view.findViewById(R.id.g_ads_icon);
                titleView = view.findViewById(R.id.g_title);
                contentView = view.findViewById(R.id.g_content);
            }
        }
    }

    /**
     * Holds one listed app; packageName is the id appended to the store details link on a tap.
     */
    class AppInfo {
        int iconRes;
        String title;
        String description;
        String packageName;

        AppInfo(int icon, String title, String content, String packageName) {
            iconRes = icon;
            this.title = title;
            description = content;
            this.packageName = packageName;
        }
    }
}
