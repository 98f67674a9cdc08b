/*
 * Shows a list of tags: setItems replaces or extends it, each bind fills in the name and loads the
 * image, and a tap starts SearchActivity. All rows share one view type and one layout.
 */
package lib.search.gif.main.ui.list;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landeza.android.doo.search.activity.SearchActivity;
import com.renrevan.happylove.R;
import com.tenor.android.core.model.impl.Tag;

import java.util.ArrayList;
import java.util.List;

import lib.gif.ui.core.loader.ImageLoadTask;
import lib.gif.ui.core.loader.impl.ImageLoader;
import lib.search.gif.main.ui.list.item.TagItem;

/**
 * Tag cells with image and name; a tap searches for the tag's search term.
 */
public class TagsAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<TagItem> items = new ArrayList<>();

    public TagsAdapter(T view) {
    }

    public void setItems(List<TagItem> newItems, boolean append) {
        if (!append) {
            items.clear();
        }
        // With append the new tags follow the current ones; without it they replace them.
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gif_item_tag, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Tag tag = items.get(position).getData();
        final View view = holder.itemView;
        ((TextView) view.findViewById(R.id.it_tv_name)).setText(tag.getName());
        // The tag's image URL is loaded as given, with no callback, so a failed load reports
        // nothing.
        ImageLoader.load(view.getContext(), new ImageLoadTask<ImageView, Object>((ImageView) view.findViewById(R.id.it_iv_image), tag.getImage()));
        // Replaced on every bind, so a recycled cell searches for the tag it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), SearchActivity.class);
                // The tag's search term is sent under "KEY_QUERY", not its displayed name, so the
                // label and the query may differ.
                intent.putExtra("KEY_QUERY", tag.getSearchTerm());
                v.getContext().startActivity(intent);
            }
        });
    }
}
