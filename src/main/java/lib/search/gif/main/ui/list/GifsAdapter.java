/*
 * Backs a RecyclerView with one list of rows whose type picks both the layout and the bind path.
 * setItems fills or extends the list, onLoadFailed replaces it with a single message, and
 * subclasses share the protected list and override getResult to read their own row class. GIF rows
 * load their image through ImageLoader and open the details screen when tapped.
 */
package lib.search.gif.main.ui.list;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.landeza.android.doo.search.activity.GifDetailsActivity;
import com.landeza.android.doo.search.utils.ItemSizeUtils;
import com.renrevan.happylove.R;
import com.tenor.android.core.model.impl.Result;

import java.util.ArrayList;
import java.util.List;

import lib.core.android.base.model.item.ListItem;
import lib.core.android.base.util.DisplayUtils;
import lib.gif.ui.core.loader.ImageLoadTask;
import lib.gif.ui.core.loader.impl.ImageLoader;
import lib.search.gif.main.ui.list.item.DataItem;

/**
 * GIF cells (type 2) that open GifDetailsActivity with the result in "tinyGif", and full-width
 * rows for a message or the loading spinner.
 */
public class GifsAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values are the RecyclerView view types returned by getItemViewType.
     */
    public static final int TYPE_GIF = 2;
    public static final int TYPE_MESSAGE = 3;
    public static final int TYPE_LOADING = 4;

    /**
     * Shared with subclasses, which add and remove rows directly and must call
     * notifyDataSetChanged themselves.
     */
    protected final List<ListItem> items = new ArrayList<>();

    public GifsAdapter(T view) {
    }

    /**
     * Without append the list is cleared first, so any message or spinner row goes too; with
     * append the new rows follow whatever is there, including such rows.
     */
    public void setItems(List<? extends ListItem> newItems, boolean append) {
        if (!append) {
            items.clear();
        }
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /** Shows the failure state in place of the GIFs. */
    public void onLoadFailed() {
        items.clear();
        items.add(new DataItem<>(TYPE_MESSAGE, R.string.gifs_load_failed));
        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    protected Result getResult(ListItem item) {
        // The base class expects its GIF rows to be DataItem objects holding a Result.
        return ((DataItem<Result>) item).getData();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than GIF or LOADING gets the message layout, so a subclass that adds
        // types must override this.
        int layout = viewType == TYPE_GIF ? R.layout.gif_item_gif
                : viewType == TYPE_LOADING ? R.layout.gif_item_loading : R.layout.gif_item_message;
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ListItem item = items.get(position);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Only in a staggered grid: every non-GIF row spans all columns, so messages and spinners
        // run full width while GIFs fill single columns.
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(item.getType() != TYPE_GIF);
        }
        if (item.getType() == TYPE_GIF) {
            bindGif((ImageView) holder.itemView, getResult(item));
        } else if (item.getType() == TYPE_MESSAGE) {
            ((TextView) holder.itemView).setText(((DataItem<Integer>) item).getData());
        }
    }

    private static void bindGif(ImageView image, final Result result) {
        final Context context = image.getContext();
        // The height is set from the result before the image loads, so the cell already has its
        // size; the arguments are 2 and 6 dp converted to pixels.
        image.getLayoutParams().height = ItemSizeUtils.getItemHeight(context, result, 2, DisplayUtils.dpToPx(context, 6));
        image.setContentDescription(result.getContentDescription());
        ImageLoader.load(context, new ImageLoadTask<ImageView, Object>(image, result.getMedias().getTinyGif().getUrl()));
        image.setOnClickListener(new View.OnClickListener() {
            // Replaced on every bind, so a recycled cell opens the result it now shows.
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GifDetailsActivity.class);
                intent.putExtra("tinyGif", result);
                context.startActivity(intent);
            }
        });
    }
}
