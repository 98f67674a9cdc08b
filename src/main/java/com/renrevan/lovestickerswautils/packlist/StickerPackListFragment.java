/*
 * Shows the sticker packs found on the device in a list and lets the user add a pack to WhatsApp,
 * open or create a pack, or search for images. onResume reads the WhatsApp install state into
 * status and then starts LoadPacksTask. Its background loader hands found packs to processPacks,
 * which checks each stored pack against the WhatsApp whitelist and publishes it. onProgressUpdate
 * merges each published list into PackAdapter, and onPostExecute replaces the list with the final
 * result and picks the empty-state message. Only one LoadPacksTask is kept in loadTask; a new load
 * cancels the old one, and onPause cancels it too.
 */
package com.renrevan.lovestickerswautils.packlist;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Browser;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrevan.happylove.R;
import com.renrevan.love.sticker.StickerShare;
import com.renrevan.lovestickerswautils.PackActivity;
import com.renrevan.lovestickerswautils.PackEditActivity;
import com.renrevan.lovestickerswautils.StickerPack;
import com.renrevan.lovestickerswautils.StickerPackLoader;
import com.renrevan.love.stickers.StickerWhitelist;
import com.renrevan.lovestickerswautils.model.ContentProviderUtils;
import com.renrevan.lovestickerswautils.model.LogUtils;
import com.renrevan.lovestickerswautils.weiget.FinishDialogFragment;
import com.renrevan.lovestickerswautils.weiget.StickerPackSelectSheet;
import com.renrevan.lovestickerswautils.weiget.StoragePermissionDialogFragment;
import com.renrevan.lovestickerswautils.weiget.ToastUtils;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StickerPackListFragment extends Fragment implements StickerPackSelectSheet.PackSelectListener {
	/**
	 * Created in onViewCreated; the load task's callbacks write into it, so loads must not deliver
	 * results before the view exists.
	 */
	public PackAdapter adapter;
	public View progressView;
	public View emptyView;
	private TextView versionCheckView;
	public TextView emptyText;
	public Button settingsButton;
	public Button searchButton;

	/**
	 * Install state from ContentProviderUtils, refreshed on every onResume; 0 enables the per-pack
	 * add buttons and the empty-state checks, 1 and 2 show a notice instead, and any other value
	 * leaves the notice view as it was.
	 */
	public int status;

	public StickerPackListFragment() {
	}

	public static StickerPackListFragment newInstance() {
		return new StickerPackListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_sticker_pack_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		RecyclerView recyclerView = view.findViewById(R.id.list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		PackDividerDecoration divider = new PackDividerDecoration(getContext(), layoutManager.getOrientation());
		recyclerView.addItemDecoration(divider);

		adapter = new PackAdapter();
		// Stable ids rely on getItemId, which hashes each pack's directory and gives the footer
		// row id 0.
		adapter.setHasStableIds(true);
		recyclerView.setAdapter(adapter);

		progressView = view.findViewById(R.id.progress);
		emptyView = view.findViewById(R.id.empty);
		emptyText = view.findViewById(R.id.empty_text);

		settingsButton = view.findViewById(R.id.gotosetting);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StickerShare.logEvent(getActivity(), "btn", "go_to_setting", "go_to_setting");
				// Opens this app's system details screen so the user can grant storage access by
				// hand; the button only becomes visible when onPostExecute finds the permission
				// still missing.
				final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		settingsButton.setVisibility(View.GONE);

		searchButton = view.findViewById(R.id.search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchStickers();
			}
		});

		// A missing permission only triggers the request; loading still starts from onResume and
		// is restarted once the grant arrives.
		if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			requestStoragePermission();
		}

		versionCheckView = view.findViewById(R.id.version_check);
		versionCheckView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StickerPackListFragment.this.openWhatsAppPage(view);
			}
		});

		view.findViewById(R.id.fabAdd).setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Request code 2 is not ADD_PACK, so onActivityResult does not reload for it; the
				// list refreshes through onResume when this fragment comes back.
				Intent intent = new Intent(getActivity().getBaseContext(), PackEditActivity.class);
				StickerPackListFragment.this.startActivityForResult(intent, 2);
				StickerShare.logEvent(getActivity(), "btn", "spFrag", "EdAcFab");
			}
		});
	}

	private void requestStoragePermission() {
		// When the system says a rationale is due, the custom dialog is shown instead of the
		// system permission prompt.
		if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
			new StoragePermissionDialogFragment().show(getActivity().getSupportFragmentManager(), PERMISSIONS_DIALOG);
		} else {
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST_READ_STORAGE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode != PERMISSIONS_REQUEST_READ_STORAGE) {
			return;
		}
		// Exactly one granted result restarts loading, so packs on storage are read now that
		// access exists; anything else shows a dialog built with the request_permission message.
		if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (loadTask != null) {
				loadTask.cancel(true);
			}
			loadTask = new LoadPacksTask();
			loadTask.execute();
		} else {
			DialogFragment dialogFragment = FinishDialogFragment.newInstance(R.string.request_permission, false);
			dialogFragment.show(getActivity().getSupportFragmentManager(), ERROR_DIALOG);
		}
	}

	/**
	 * Fragment manager tags for the permission and error dialogs.
	 */
	String PERMISSIONS_DIALOG = "permissions_dialog_frg";
	String ERROR_DIALOG = "error_dialog";

	/**
	 * Request code for the WhatsApp chooser; only results carrying this code are handled in
	 * onActivityResult.
	 */
	static final int ADD_PACK = 1;
	int PERMISSIONS_REQUEST_READ_STORAGE = 103;

	@Override
	public void onResume() {
		super.onResume();
		status = ContentProviderUtils.getInstallState(getContext());
		// 0 hides the notice; 1 and 2 show the old-version or not-installed HTML text.
		if (status == 0) {
			versionCheckView.setVisibility(View.GONE);
		} else if (status == 1) {
			versionCheckView.setText(Html.fromHtml(getString(R.string.old_version)));
			versionCheckView.setVisibility(View.VISIBLE);
		} else if (status == 2) {
			versionCheckView.setText(Html.fromHtml(getString(R.string.not_installed)));
			versionCheckView.setVisibility(View.VISIBLE);
		}
		// Reloads on every resume, so packs edited in another activity show their changes when the
		// user returns.
		loadPacks();
	}

	public LoadPacksTask loadTask;

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling here and clearing the field stops a paused fragment from receiving merges,
		// and lets the next loadPacks start fresh.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	public void loadPacks() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		// A fresh instance is needed because an AsyncTask can only be executed once.
		loadTask = new LoadPacksTask();
		loadTask.execute();
	}

	private class PackViewHolder extends RecyclerView.ViewHolder {
		final View icon, addButton, addedBadge;
		final TextView title, info;
		LinearLayout iconContainer;

		PackViewHolder(View v) {
			super(v);
			icon = v.findViewById(R.id.icon);
			title = v.findViewById(R.id.title);
			info = v.findViewById(R.id.info);
			addButton = v.findViewById(R.id.add);
			addedBadge = v.findViewById(R.id.added);
			iconContainer = v.findViewById(R.id.icons);

			// Builds four equal-weight slots, each a RelativeLayout centring one ImageView of
			// sticker_item_in_pack_list size; bind fills or hides them.
			for (int i = 0; i < 4; i++) {

				ImageView imgView = new ImageView(iconContainer.getContext());
				int size = imgView.getResources().getDimensionPixelSize(R.dimen.sticker_item_in_pack_list);
				int padding = imgView.getResources().getDimensionPixelSize(R.dimen.sticker_item_padding_in_pack_list);
				imgView.setPadding(padding, 0, 0, 0);
				imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);

				RelativeLayout parent = new RelativeLayout(iconContainer.getContext());
				parent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				parent.addView(imgView, lp);

				iconContainer.addView(parent);
			}
		}

		public void onAddClicked(StickerPack pack, View view) {
			addToWhatsApp(pack);
		}

		public void onPackClicked(StickerPack pack, View view) {
			openPackFolder(pack);
		}

		public void bind(final StickerPack pack) {
			// The icon is shown only for packs that are not internal.
			icon.setVisibility(pack.isInternal(getContext()) ? View.GONE : View.VISIBLE);
			title.setText(pack.getName(getContext()));
			info.setText(info.getResources().getQuantityString(R.plurals.stickers_count, pack.getStickerCount(), pack.getStickerCount()));

			// Slot i shows sticker i only if the pack has that many; a pack of 2 stickers loads
			// files 0 and 1 with Glide and hides slots 2 and 3.
			for (int i = 0; i < iconContainer.getChildCount(); i++) {
				ImageView imgView = (ImageView) ((RelativeLayout) iconContainer.getChildAt(i)).getChildAt(0);
				if (i < pack.getStickerCount()) {
					imgView.setVisibility(View.VISIBLE);
					Glide.with(getContext()).load(Uri.fromFile(new File(pack.getFilePath(i)))).into(imgView);
				} else {
					imgView.setVisibility(View.GONE);
				}

			}

			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onAddClicked(pack, view);
				}
			});
			// A non-zero status hides both the add button and the badge; a whitelisted pack shows
			// the badge; otherwise the add button shows. INVISIBLE keeps the button's space in the
			// row.
			if( status!=0 ){
				addButton.setVisibility(View.INVISIBLE);
				addedBadge.setVisibility(View.GONE);
			}
			else if(pack.valid){
				addButton.setVisibility(View.INVISIBLE);
				addedBadge.setVisibility(View.VISIBLE);
			}else{
				addButton.setVisibility(View.VISIBLE);
				addedBadge.setVisibility(View.GONE);
			}

			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onPackClicked(pack, view);
				}
			});
		}
	}

	private class FooterViewHolder extends RecyclerView.ViewHolder {
		final TextView tip;
		final View progressBar;

		FooterViewHolder(View v) {
			super(v);
			tip = v.findViewById(R.id.tip);
			progressBar = v.findViewById(R.id.progress);
		}
	}

	private class PackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		static final int
				LAYOUT_PACK = 0,
				LAYOUT_FOOTER = 1;

		/**
		 * Starts empty, so getItemCount is 0 and no footer shows before the first result.
		 */
		List<StickerPack> packs = new ArrayList<>();
		/**
		 * False until setPacks runs; until then the footer shows a progress bar instead of the
		 * tip.
		 */
		boolean loaded;

		/**
		 * Swaps in the caller's list itself, so later merges change that list in place.
		 */
		public void setPacks(List<StickerPack> packs) {
			this.packs = packs;
			loaded = true;
			notifyDataSetChanged();
		}

		/**
		 * Packs are matched by directory; a match is replaced at its position, anything else is
		 * appended. Existing [A, B] merged with [B2, C] gives [A, B2, C]; if B2 is internal, any
		 * internal A is also dropped, then the list is sorted.
		 */
		public void mergePacks(List<StickerPack> newPacks) {
			for (int i = 0; i < newPacks.size(); i++) {
				StickerPack newPack = newPacks.get(i);
				boolean isNew = true;
				for (int j = 0; j < packs.size(); j++) {
					if (newPack.directory.equals(packs.get(j).directory)) {
						isNew = false;
						packs.set(j, newPack);
						break;
					}
				}
				if (isNew) {
					packs.add(newPack);
				}
			}

			// internal packs missing from the new list are dropped
			if (!newPacks.isEmpty() && newPacks.get(0).isInternal(getContext())) {
				// Removal happens after the loop because removing from packs while iterating it
				// would throw ConcurrentModificationException.
				ArrayList<StickerPack> to_remove = new ArrayList<StickerPack>();
				for (StickerPack pack : packs) {
					if (pack.isInternal(getContext())) {
						boolean missing = true;

						for (StickerPack newPack : newPacks) {
							if (newPack.directory.equals(pack.directory)) {
								missing = false;
								break;
							}
						}
						if (missing) {
							to_remove.add(pack);
						}
					}
				}
				packs.removeAll(to_remove);
			}

			// The merged list is sorted, internal packs first, before the view is refreshed.
			StickerPackLoader.sortInternalFirst(getActivity(), packs);

			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			if (position < packs.size()) {
				// Pack rows use the directory hash as their id; the footer position falls through
				// to 0.
				return packs.get(position).directory.hashCode();
			} else {
				return 0;
			}
		}

		@Override
		public int getItemCount() {
			// One footer row follows the packs only when there is at least one pack, so 3 packs
			// give 4 rows and none gives 0.
			if (packs.size() == 0) return 0;
			return packs.size() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			// Every position past the last pack is the footer.
			if (position < packs.size()) {
				return LAYOUT_PACK;
			} else {
				return LAYOUT_FOOTER;
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			switch (viewType) {
				case LAYOUT_PACK:
					return new PackViewHolder(getLayoutInflater().inflate(R.layout.sticker_pack_list_item, parent, false));
				case LAYOUT_FOOTER:
					return new FooterViewHolder(getLayoutInflater().inflate(R.layout.sticker_pack_list_footer, parent, false));
			}
			// Reached only for a view type other than the two constants.
			throw new IllegalArgumentException("Yradapter.1: wrong view type " + viewType);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			switch (holder.getItemViewType()) {
				case LAYOUT_PACK:
					StickerPack pack = packs.get(position);
					PackViewHolder packHolder = (PackViewHolder) holder;
					packHolder.bind(pack);
					break;
				case LAYOUT_FOOTER:
					FooterViewHolder footer = (FooterViewHolder) holder;
					if (loaded) {
						footer.progressBar.setVisibility(View.GONE);
						// The tip shows only for exactly one pack holding more than
						// LAST_SCREEN_WHATSAPP_LIMIT stickers, e.g. a single pack of 31.
						footer.tip.setVisibility((packs.size() == 1 && packs.get(0).getStickerCount()>LAST_SCREEN_WHATSAPP_LIMIT) ? View.VISIBLE : View.GONE);
					} else {
						footer.progressBar.setVisibility(View.VISIBLE);
						footer.tip.setVisibility(View.GONE);
					}
					break;
				default:
					throw new IllegalArgumentException("Yradapter.2: wrong view type " + holder.getItemViewType());
			}
		}
	}

	/**
	 * Partial pack lists go out as progress values and the full list as the result, so the UI
	 * fills in before loading ends.
	 */
	class LoadPacksTask extends AsyncTask<Void, List<StickerPack>, List<StickerPack>> {
		@Override
		public List<StickerPack> doInBackground(Void... params) {
			// loadAll runs on the worker thread, and its listener is called there too, so
			// processPacks runs off the main thread.
			return StickerPackLoader.loadAll(getActivity(), new StickerPackLoader.OnPacksLoadedListener() {
				@Override
				public void onPacksLoaded(List<StickerPack> packs) {
					// A failure in one reported batch is logged and sent as an event without
					// ending the load.
					try {
						processPacks( packs);
					} catch (Exception ex) {
						ex.printStackTrace();
						StickerShare.logEvent(getContext(), "WBException", "SPF", ex.getMessage());
					}
				}
			});
		}

		public void processPacks(final List<StickerPack> packs) {
			for (StickerPack pack : packs) {
				// Only packs with a stored identifier get a whitelist check and a saved version;
				// the others keep whatever valid value they already had.
				if (pack.getStoredIdentifier(getActivity()) != null) {
					// The authority passed here matches the one sent to WhatsApp in addToWhatsApp.
					pack.valid = StickerWhitelist.isWhitelisted(getActivity(), pack.getIdentifier(getActivity()), "com.renrevan.lovestickerswautilshappylove.provider");
					pack.saveVersion(getActivity());
				}
			}
			// publishProgress passes the list to onProgressUpdate on the main thread.
			publishProgress(packs);
		}

		@Override
		public void onPostExecute(List<StickerPack> packs) {
			// Clearing the field marks that no load is running, so onPause has nothing to cancel.
			loadTask = null;
			progressView.setVisibility(View.GONE);
			settingsButton.setVisibility(View.GONE);
			searchButton.setVisibility(View.VISIBLE);
			// The final result replaces the merged list and sets loaded, which hides the footer
			// progress bar.
			adapter.setPacks(packs);

			if( status == 0 ) {
				// With status 0, fewer than 3 stickers in all shows the empty view; with no packs
				// at all, the no-files text and the too-few text are joined by a blank line.
				int stickers = StickerPackLoader.countStickers(adapter.packs);
				if (stickers >= 3) {
					emptyView.setVisibility(View.GONE);
				} else {
					// Without storage permission, the search button is swapped for the settings
					// button so the user can grant access.
					if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						emptyText.setText(getString(R.string.cannot_load_imgs_no_permission));
						emptyView.setVisibility(View.VISIBLE);
						searchButton.setVisibility(View.INVISIBLE);
						settingsButton.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
						String text = adapter.packs.size() == 0 ? getString(R.string.no_image_files) + "\n\n" + getString(R.string.too_few_image_files) : getString(R.string.too_few_image_files);
						emptyText.setText(text);
					}
				}
			}

			else {
				emptyView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onProgressUpdate(List<StickerPack>... values) {
			// Only the first published list is merged; an error in the merge is printed and
			// skipped.
			if( values!=null && values.length >= 1){
				try {
					adapter.mergePacks(values[0]);
					progressView.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	class PackDividerDecoration extends DividerItemDecoration {
		PackDividerDecoration(Context context, int orientation) {
			super(context, orientation);
		}
	}

	public void addToWhatsApp(StickerPack pack) {
		Intent intent = new Intent();
		// Asks WhatsApp to enable the pack by its identifier, this app's provider authority and
		// its display name; the result comes back under ADD_PACK.
		intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
		intent.putExtra("sticker_pack_id", pack.getIdentifier(getContext()));
		intent.putExtra("sticker_pack_authority", "com.renrevan.lovestickerswautilshappylove.provider");
		intent.putExtra("sticker_pack_name", pack.getName(getContext()));
		try {
			startActivityForResult(Intent.createChooser(intent, getString(R.string.add_to_whatsapp)), ADD_PACK);
		} catch (android.content.ActivityNotFoundException e) {
			// Raised when no activity can handle the chooser; a long toast asks the user to
			// install WhatsApp.
			ToastUtils.showToast(getContext(), R.string.need_install_whatsapp, Toast.LENGTH_LONG);
		}
	}

	public void openWhatsAppPage(View view) {
		// Opens the WhatsApp store page; the browser extras tag the request with this app's
		// package and ask for a new tab.
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com." + "what" + "sapp"));
		sendIntent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
		sendIntent.putExtra(Browser.EXTRA_CREATE_NEW_TAB, true);
		try {
			startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			ToastUtils.showToast(getActivity().getApplicationContext(), R.string.activity_not_found, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Sticker count above which a single pack shows the footer tip.
	 */
	private static final int LAST_SCREEN_WHATSAPP_LIMIT = 30;


	public void openPackFolder(StickerPack pack) {
		Intent intent;
		intent = new Intent(getActivity(), PackActivity.class);
		// PackActivity receives the pack's absolute directory path under the "folder" key.
		intent.putExtra("folder", pack.directory.getAbsolutePath());
		startActivity(intent);
	}

	public void searchStickers() {
		// Opens an image search in a browser; if no app can handle it, the error is logged and a
		// short toast is shown.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=newest+funny&tbm=isch"));
		intent.putExtra(Browser.EXTRA_APPLICATION_ID, getActivity().getPackageName());
		intent.putExtra(Browser.EXTRA_CREATE_NEW_TAB, true);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtils.logErrorWithException("start internet", e);
			ToastUtils.showToast(getActivity().getApplicationContext(), R.string.activity_not_found, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onPackSelected(File directory, ArrayList<Uri> addUris) {
		Intent intent = new Intent(getActivity(), PackEditActivity.class);
		// The folder extra is sent only when a directory was chosen; add_uris is always sent, even
		// when it is null.
		if (directory != null) {
			intent.putExtra("folder", directory.getAbsolutePath());
		}
		intent.putExtra("add_uris", addUris);
		startActivity(intent);
		StickerShare.logEvent(getActivity(), "btn", "spFrag", "EdAc");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Results for other request codes are ignored here.
		if (requestCode != ADD_PACK) {
			return;
		}
		// A cancelled result that carries a validation error only logs it; any other outcome,
		// including a cancel with no intent, reloads the packs so their whitelist state is
		// refreshed.
		if (resultCode == Activity.RESULT_CANCELED && intent != null) {
			String validationError = intent.getStringExtra("validation_error");
			if (validationError != null) {
				LogUtils.logInfo("Validation failed:" + validationError);
			}
		} else {
			loadPacks();
		}
	}
}
