/*
 * Searches the catalogue in one of three contexts and lists either suggestions or results, with
 * both loads going through screenDataCallback. Typing clears query and asks for suggestions for
 * the current text; a search sets query and asks for results. onDataLoaded, reached on the main
 * thread through BaseScreen, drops any answer that no longer fits that mode. searchContext is
 * shared by every load, is changed by the filters and the row titles, and is repainted by
 * updateFilters.
 */
package com.cisco.veop.client.screens;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.EventTextFormatter;
import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.widgets.BaseScreen;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmEventList;
import com.cisco.veop.sf_ui.navigation.ContentScreen;
import com.cisco.veop.sf_ui.utils.StackBase;
import com.vodafone.pearlandroid.R;

import java.util.List;

/**
 * The search screen, over the main hub: a text field and the TV, Library and Store filters, which
 * set where the search looks first. While the user types, the suggestions for the text; searching
 * shows a row of TV, library and store results, whose title shows that context in full. A result
 * opens its action menu; Cancel or Back leaves.
 */
public class SearchScreen extends ContentScreen {

	private static final int MAX_SUGGESTIONS = 10;
	private static final int MAX_RESULTS = 20;

	@Override
	protected View createContentView(Context context) {
		return new SearchView(context, getDescriptor());
	}

	static class SearchView extends BaseScreen {
		/**
		 * CONTEXT_TITLES and RESULT_KEYS are indexed by ordinal, so their entries must stay in the
		 * enum's order TV, LIBRARY, STORE; a new context needs an entry in each.
		 */
		private static final SearchContext[] CONTEXTS = SearchContext.values();
		private static final int[] CONTEXT_TITLES = { R.string.DIC_SEARCH_FILTER_TV, R.string.DIC_SEARCH_FILTER_LIBRARY, R.string.DIC_SEARCH_FILTER_STORE };
		private static final String[] RESULT_KEYS = { AppCache.SEARCH_RESULTS_TV_KEY, AppCache.SEARCH_RESULTS_LIBRARY_KEY, AppCache.SEARCH_RESULTS_STORE_KEY };

		private final EditText field;
		private final LinearLayout filters;
		private final LinearLayout items;
		/**
		 * Passed to every suggestion, result and content load.
		 */
		private SearchContext searchContext = SearchContext.TV;
		/** The text searched; null while the user types. */
		private String query = null;

		SearchView(Context context, StackBase.ScreenDescriptor descriptor) {
			super(context, descriptor);

			LinearLayout top = new LinearLayout(context);
			top.setOrientation(LinearLayout.VERTICAL);
			addView(top);
			LinearLayout bar = new LinearLayout(context);
			top.addView(bar);
			field = new EditText(context);
			field.setSingleLine();
			field.setHint(EventTextFormatter.getString(ClientUiCommon.isHorizontal() ? R.string.DIC_SEARCH_HINT : R.string.DIC_SEARCH_HINT_SMARTPHONES));
			field.setTextColor(ClientUiCommon.textColors.getColor());
			field.setHintTextColor(ClientUiCommon.textColors.disabled());
			bar.addView(field, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			bar.addView(MainHubScreen.createTitle(this, EventTextFormatter.getString(R.string.DIC_SEARCH_SEARCH), new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The search is made with the trimmed text, so a field of only spaces searches
					// nothing.
					search(field.getText().toString().trim());
				}
			}));
			bar.addView(MainHubScreen.createTitle(this, EventTextFormatter.getString(R.string.DIC_SEARCH_CLEAR), new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The watcher fires on this too, so query is cleared and the list emptied
					// without a load.
					field.setText("");
				}
			}));
			bar.addView(MainHubScreen.createTitle(this, EventTextFormatter.getString(R.string.DIC_SEARCH_CANCEL), new OnClickListener() {
				@Override
				public void onClick(View v) {
					hostActivity.getNavigationStack().pop();
				}
			}));

			filters = new LinearLayout(context);
			top.addView(filters);
			for (final SearchContext each : CONTEXTS) {
				filters.addView(MainHubScreen.createTitle(this, EventTextFormatter.getString(CONTEXT_TITLES[each.ordinal()]), new OnClickListener() {
					@Override
					public void onClick(View v) {
						// With results on screen, a filter only changes the highlight; the shown
						// results stay until the next search.
						searchContext = each;
						updateFilters();
						if (query == null) {
							suggest();
						}
					}
				}));
			}
			// Must follow the loop, since updateFilters walks the filter children just added; TV
			// starts highlighted.
			updateFilters();
			items = MainHubScreen.addList(this, top);

			field.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Any edit, including the setText inside search, returns the screen to
					// suggestions.
					query = null;
					suggest();
				}
			});
		}

		@Override
		public String getContentViewName() {
			return "search";
		}

		/**
		 * The suggestions for the text typed; an empty field shows none.
		 */
		private void suggest() {
			// Old rows go at once; with no text nothing is loaded and the list stays empty.
			items.removeAllViews();
			String text = field.getText().toString().trim();
			if (!text.isEmpty()) {
				AppCache.getInstance().loadSearchSuggestions(searchContext, text, MAX_SUGGESTIONS, screenDataCallback);
			}
		}

		/**
		 * Shows the results of the text in rows; an empty text searches nothing.
		 */
		private void search(String text) {
			if (text.isEmpty()) {
				return;
			}
			// Order matters: tapping suggestion "news" while the field holds "ne" fires the
			// watcher, which starts a suggestion load; query is set only afterwards, so that
			// load's answer is dropped.
			if (!text.equals(field.getText().toString())) {
				field.setText(text);
			}
			query = text;
			items.removeAllViews();
			// Cleared again by BaseScreen when the answer is delivered.
			isLoading = true;
			AppCache.getInstance().loadSearchResults(searchContext, query, MAX_RESULTS, screenDataCallback);
		}

		@Override
		protected void onDataLoaded(AppCache.ScreenData screenData, Exception exception) {
			super.onDataLoaded(screenData, exception);
			// What the user has left meanwhile (typed again, or searched) is not shown.
			boolean suggestions = (screenData != null) && screenData.values.containsKey(AppCache.SEARCH_SUGGESTIONS_KEY);
			// An error gives null data, which the call above has already logged; a suggestion
			// answer is shown only while query is null, and a result answer only while it is set.
			if ((screenData == null) || (suggestions != (query == null))) {
				return;
			}

			items.removeAllViews();
			if (suggestions) {
				// The suggestion list is taken to hold strings.
				for (final String suggestion : (List<String>) screenData.values.get(AppCache.SEARCH_SUGGESTIONS_KEY)) {
					items.addView(MainHubScreen.createTitle(this, suggestion, new OnClickListener() {
						@Override
						public void onClick(View v) {
							search(suggestion);
						}
					}));
				}
				if (items.getChildCount() == 0) {
					items.addView(MainHubScreen.createTitle(this, EventTextFormatter.getString(R.string.DIC_SEARCH_NO_SUGGESTIONS_AVAILABLE), null));
				}
			} else if (screenData.values.containsKey(AppCache.SEARCH_CONTENT_ITEMS_KEY)) {
				// One context in full, after a row title was tapped; its title and tiles both go
				// straight into items.
				addRow(searchContext, screenData.values.get(AppCache.SEARCH_CONTENT_ITEMS_KEY), items);
			} else {
				// Each context gets a horizontal row, and the scroll is added only if addRow put
				// tiles in it; addRow has already put the title into items, so each title sits
				// above its row.
				for (SearchContext each : CONTEXTS) {
					HorizontalScrollView scroll = new HorizontalScrollView(getContext());
					LinearLayout tiles = new LinearLayout(getContext());
					scroll.addView(tiles);
					addRow(each, screenData.values.get(RESULT_KEYS[each.ordinal()]), tiles);
					if (tiles.getChildCount() > 0) {
						items.addView(scroll);
					}
				}
				// Titles are added only for non-empty rows, so an empty list means no context had
				// results.
				if (items.getChildCount() == 0) {
					items.addView(MainHubScreen.createTitle(this, EventTextFormatter.getString(R.string.DIC_SEARCH_NO_RESULTS_AVAILABLE), null));
				}
			}
		}

		/**
		 * A title above the results of a context, each opening its action menu; a tap on the
		 * title shows the context in full, the row's tiles going into the given list.
		 */
		private void addRow(final SearchContext rowContext, Object results, LinearLayout tiles) {
			// A result that is missing, of another type or empty adds neither a title nor tiles.
			if (!(results instanceof DmEventList) || ((DmEventList) results).items.isEmpty()) {
				return;
			}
			// The title always goes into items, even when the tiles go into a row of their own.
			items.addView(MainHubScreen.createTitle(this, EventTextFormatter.getString(CONTEXT_TITLES[rowContext.ordinal()]), new OnClickListener() {
				@Override
				public void onClick(View v) {
					searchContext = rowContext;
					updateFilters();
					items.removeAllViews();
					isLoading = true;
					// query is still set, so the answer passes onDataLoaded's check and arrives
					// under the content key.
					AppCache.getInstance().loadSearchContent(rowContext, query, null, null, MAX_RESULTS, screenDataCallback);
				}
			}));
			for (final DmEvent event : ((DmEventList) results).items) {
				tiles.addView(MainHubScreen.createTile(this, event.title, new OnClickListener() {
					@Override
					public void onClick(View v) {
						MainHubScreen.push(hostActivity, ActionMenuScreen.class, null, event);
					}
				}));
			}
		}

		private void updateFilters() {
			// Child i is the filter for CONTEXTS[i], as the constructor added them.
			for (int i = 0; i < filters.getChildCount(); i++) {
				((TextView) filters.getChildAt(i)).setTextColor((CONTEXTS[i] == searchContext) ? ClientUiCommon.textColors.getAccentColor() : ClientUiCommon.textColors.disabled());
			}
		}
	}

	/** Where a search looks first. */
	public enum SearchContext {
		/**
		 * Its order fixes the order of CONTEXT_TITLES, RESULT_KEYS and the filter buttons.
		 */
		TV, LIBRARY, STORE
	}
}
