/*
 * Fetches tag categories of the given type for a TagsView. loadTags sends a "categories" request
 * through GifApi, GifApi.tags turns the JSON into a list of Tag, and success or failure goes to
 * the view passed to the constructor.
 */
package lib.search.gif.main.ui.loader.impl;

import android.content.Context;

import com.tenor.android.core.model.impl.Tag;

import org.json.JSONObject;

import java.util.List;

import lib.search.gif.main.ui.list.view.TagsView;
import lib.search.gif.main.ui.loader.TagsLoader;

public class TagsLoaderImpl implements TagsLoader {
    private final TagsView view;

    public TagsLoaderImpl(TagsView view) {
        this.view = view;
    }

    @Override
    public void loadTags(Context context, String type) {
        // The arguments after the callback pair the name "type" with the value passed in.
        GifApi.get("categories", new GifApi.Callback<TagsView, List<Tag>>(view) {
            @Override
            protected List<Tag> parse(JSONObject json) throws org.json.JSONException {
                return GifApi.tags(json);
            }

            @Override
            protected void onSuccess(TagsView target, List<Tag> tags) {
                target.onTagsLoaded(tags);
            }

            @Override
            protected void onFailure(TagsView target, Throwable error) {
                target.onTagsFailed(error);
            }
        }, "type", type);
    }
}
