/*
 * Shows a paged list of forum conversations for one module, fetched one page at a time by
 * ConversationLoadTask through appContext.forumManager.getConversations. onActivityCreated builds
 * the list with a spacer header and a loading footer, then either starts the first load or, when
 * this instance already ran one, shows the existing adapter or the empty view. Scrolling to the
 * end starts the next page, and a page shorter than pageSize ends paging and removes the footer.
 * Refresh and a result with code 1 reset page to -1 and reload from the start. Tapping a row
 * stores the conversation in appContext.forumState and reports it to the host through
 * OnConversationSelectedListener.
 */
package app.forum.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.forum.model.Conversation;
import app.forum.model.ConversationPage;
import app.forum.data.model.ForumList;
import app.forum.service.ForumService;
import app.forum.common.BackgroundTask;
import app.forum.common.BackgroundTask.TaskStatus;
import app.forum.common.IconTinter;
import app.util.ColorUtils;
import app.util.DateUtils;
import app.util.DensityUtils;
import app.util.LogUtils;

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.e.win.win.the.prediction.game.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;

public class ForumConversationFragment extends Fragment {
	// Context
	public ApplicationContext appContext;

	// Sections
	public ListView listView;
	/**
	 * Created on the first successful load and reused for later pages and refreshes; it stays null
	 * while every load has failed.
	 */
	public ConversationAdapter adapter;
	public TextView emptyView;

	// Data
	public ForumList forumService;
	public long moduleId;
	/**
	 * Null means no load has started yet; any status other than FINISHED means a load is running,
	 * which blocks both refresh and scroll-triggered loads.
	 */
	public ConversationLoadTask loadTask;
	/**
	 * Index of the last page loaded; -1 means none, so the next request asks for page 0.
	 */
	public int page = -1;
	/**
	 * A response with fewer rows than this is treated as the last page.
	 */
	public int pageSize = 20;
	/**
	 * Cleared once a short page arrives; the scroll listener and the footer both depend on it.
	 */
	public boolean hasMore = true;
	/**
	 * The scroll listener starts a load only while this is false; onPostExecute sets it false
	 * after a successful page.
	 */
	public boolean loading = false;

	// Layout
	public View footerView;

	// Interfaces
	public OnConversationSelectedListener listener;

	public ForumConversationFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View v = getView();
		try {
			// Config ActionBar
			AppCompatActivity activity = (AppCompatActivity) getActivity();
			ActionBar actionBar = activity.getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);

			// A missing "ARG_MODULE_ID" argument yields 0, which is then passed to every forum
			// call.
			moduleId = getArguments().getLong("ARG_MODULE_ID");

			// Get Forum service
			forumService = appContext.forumManager.getForumList(moduleId);

			// Empty view
			emptyView = v.findViewById(R.id.empty);
			// Both the empty view and the list stay hidden until a load result decides which one
			// to show.
			emptyView.setVisibility(View.GONE);
			if (appContext.themeManager.isDarkTheme())
				emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
			else
				emptyView.setTextColor(getResources().getColor(R.color.main_text_light));

            // List view
            listView = v.findViewById(R.id.list);
            listView.setVisibility(View.GONE);

            // 添加一个header
            View view = new View(getActivity());
            // The spacer is the action bar height plus DensityUtils.dpToPx(appContext, 2.0f). It
            // takes adapter position 0, so every list position is one ahead of its item.
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarHeight() + DensityUtils.dpToPx(appContext, 2.0f)));
            // Keeps the spacer at least the action bar's height even if the layout params are
            // changed.
            view.setMinimumHeight(getActionBarHeight());
            view.setClickable(true);
            // The header and footer are added before setAdapter below, as ListView requires on
            // older platform versions.
            listView.addHeaderView(view);
            // 设置监听
            listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectConversation(position);
                }
            });
            // 设置滚动监听
            listView.setOnScrollListener(new ListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The guards skip the calls ListView makes before it has any rows or after the
                    // last page has arrived.
                    if (ForumConversationFragment.this.hasMore && visibleItemCount > 0 && totalItemCount > 0) {
                        // True when the last row, footer included, is on screen: for example,
                        // first 5, visible 10 and total 15 gives 5 + 10 = 15, so the next page
                        // loads.
                        boolean loadNextPage = (firstVisibleItem + visibleItemCount == totalItemCount);
                        if (loadNextPage) {
                            // Requiring a FINISHED task lets only one load run at a time; during
                            // the first load the task is still running, so scrolling cannot start
                            // a second request.
                            if (!ForumConversationFragment.this.loading && loadTask != null && loadTask.getStatus() == TaskStatus.FINISHED) {
                                loadTask = new ConversationLoadTask();
                                loadTask.execute();
                            }
                        }
                    }
                }
            });

			// Footer view
			if (hasMore) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				footerView = inflater.inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView);
			}

            // Create load task
            if (loadTask != null) {
                if (loadTask.getStatus() == TaskStatus.FINISHED) {
                    if (adapter != null) {
                        if (adapter.getCount() > 0) {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // First creation: starts loading page 0.
                loadTask = new ConversationLoadTask();
                loadTask.execute();
            }
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// The host activity must implement OnConversationSelectedListener; otherwise attaching
			// fails with a ClassCastException.
			listener = (OnConversationSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);

		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            MenuItem conversationBoxItem = menu.findItem(R.id.menu_new_conversation);

			// When the contrast color for the action bar background is white, both icons are
			// tinted white; otherwise they are tinted grey600.
			if (ColorUtils.parseContrastColor(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
                refreshItem.setIcon(R.drawable.refresh);
                IconTinter.tint(appContext, refreshItem, com.just.agentweb.R.color.white);

                conversationBoxItem.setIcon(R.drawable.pencil_outline);
                IconTinter
                        .tint(appContext, conversationBoxItem, com.just.agentweb.R.color.white);
            } else {
                refreshItem.setIcon(R.drawable.refresh);
                IconTinter.tint(appContext, refreshItem,
                        R.color.grey600);

                conversationBoxItem.setIcon(R.drawable.pencil_outline);
                IconTinter.tint(appContext, conversationBoxItem,
                        R.color.grey600);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.forum_conversation_box, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_new_conversation:
				// When forumService.isSignedIn() is false, the sign-in screen opens instead of the
				// composer.
				if (!forumService.isSignedIn()) {
					Intent signInIntent = new Intent(appContext, ForumSignInActivity.class);
					signInIntent.putExtra("ARG_MODULE_ID", moduleId);
					appContext.startActivity(signInIntent);
				} else {
					Intent newConversationIntent = new Intent(appContext, ForumNewConversationActivity.class);
					newConversationIntent.putExtra("ARG_MODULE_ID", moduleId);
					// Started through the activity with request code 8, the same code
					// onActivityResult below checks.
					getActivity().startActivityForResult(newConversationIntent, 8);
				}
				break;
			case R.id.menu_refresh:
				// Refresh is ignored while a load is running, so two tasks never append to the
				// adapter at the same time.
				if (loadTask != null && loadTask.getStatus() != TaskStatus.FINISHED)
					break;

				// Clears the rows and hides both the list and the empty view, so only the progress
				// bar shows during the reload.
				if (adapter != null) {
					adapter.clear();
					adapter.notifyDataSetChanged();
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.GONE);
				}
				// Resetting to -1 makes the next task request page 0, and hasMore is restored so
				// paging can continue.
				page = -1;
				hasMore = true;
				loadTask = new ConversationLoadTask();
				loadTask.execute();
				break;
		}
		// Both handled items still fall through to the superclass, and its return value is used.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
		refreshItem.setEnabled(true);

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();

		setMenuVisibility(true);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Does nothing when the view is gone, for example when a result arrives after the view was
	 * destroyed.
	 */
	public final void fadeOutProgressBar() {
		try {
			if (getView() != null) {
				ProgressBar progressBar = getView().findViewById(R.id.progress);
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
				animation.setAnimationListener(new FadeOutListener(progressBar));
				progressBar.startAnimation(animation);
			}
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}

    /**
     * Reads actionBarSize through obtainStyledAttributes; getDimensionPixelSize returns -1 when
     * the attribute has no value, and recycle() returns the TypedArray to the framework.
     */
    public int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        int[] attrs = {com.just.agentweb.R.attr.actionBarSize};
        TypedArray array = getActivity().obtainStyledAttributes(tv.data, attrs);
        int actionBarHeight = array.getDimensionPixelSize(0, -1);
        array.recycle();
        return actionBarHeight;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The fade does not change the view's own visibility, so the bar is set to GONE when the
     * animation ends to keep it from showing again.
     */
    public class FadeOutListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public FadeOutListener(ProgressBar _progressBar) {
			progressBar = _progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}

	/**
	 * Subtracts 1 for the spacer header, so list position 3 maps to adapter item 2. The
	 * conversation is stored in forumState before conversation.a and moduleId are passed to the
	 * listener.
	 */
	public final void selectConversation(int position) {
		Conversation conversation = adapter.getItem(position - 1);
		appContext.forumState.selectedConversation = conversation;
		listener.onConversationSelected(moduleId, conversation.a);
	}

	public final void showProgress() {
		try {
			// 获取progress
			final ProgressBar progressBar = getView().findViewById(R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}

    /**
     * Fetches one page: onPreExecute hides the empty view and shows progress, doInBackground
     * requests page + 1, and onPostExecute applies the result to the list and the paging fields.
     */
    public class ConversationLoadTask extends BackgroundTask<Void, Void, ForumService.ApiResult<ConversationPage>> {
		@Override
		public void onPreExecute() {
			emptyView.setVisibility(View.GONE);
			showProgress();
		}

        @Override
        public ForumService.ApiResult<ConversationPage> doInBackground(Void... params) {
            try {
                // This only reads the field. page advances in onPostExecute() and only on success, so a failed
                // load retries the same page. For example, page -1 requests 0, and after success
                // page 0 requests 1.
                int page = ForumConversationFragment.this.page + 1;
                return appContext.forumManager.getConversations(moduleId, page, pageSize);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

            // null makes onPostExecute() show the error path.
            return null;
        }

		@Override
		public void onPostExecute(ForumService.ApiResult<ConversationPage> result) {
			// Skip when the fragment is no longer attached
			if (!ForumConversationFragment.this.isAdded()) return;

			// Success needs a successful result with a non-null payload and a non-null list in
			// payload.d; anything else takes the error branch.
			if (result != null && result.success && result.payload != null && result.payload.d != null && result.payload.d.size() >= 0) {
				// page advances only here, so after a successful load of page 0 it becomes 0 and
				// the next request is 1.
				++page;
				// ArrayAdapter keeps a reference to the list it is given rather than a copy, so
				// the first page's list becomes the backing list, and later addAll calls grow that
				// same list, which is also adapter.items.
				if (adapter == null) {
					if (appContext.themeManager.isDarkTheme())
						adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.payload.d, R.layout.forum_conversation_box_card_dark);
					else
						adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.payload.d, R.layout.forum_conversation_box_card_light);
					listView.setAdapter(adapter);
				} else {
					adapter.addAll(result.payload.d);
					// The list is given the adapter again when it has none, as when the view was
					// rebuilt after the adapter was made.
					if (listView.getAdapter() == null)
						listView.setAdapter(adapter);
				}

				// update has more
				if (result.payload.d.size() < pageSize)
					hasMore = false;
				if (!hasMore)
					listView.removeFooterView(footerView);

				if (adapter != null && adapter.getCount() != 0) {
					listView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}

				// page is 0 only after the first page of a fresh start or a reset, and the list is
				// then moved to the first row below the spacer.
				if (page == 0)
					listView.setSelectionAfterHeaderView();

				loading = false;

				fadeOutProgressBar();
			} else {
				// On failure, page and hasMore keep their values, so a later refresh or scroll
				// retries the same page.
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);

				String message = null;
				// A non-empty server message is shown; otherwise the standard error string is
				// used.
				if (result != null && result.message != null && result.message.length() > 0)
					message = result.message;
				else
					message = getString(R.string.standard_error_message);

				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
			}

			//hide progress
			fadeOutProgressBar();
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Only request code 8 with result code 1 triggers a reload from page 0, using the same
        // reset as the refresh item.
        if (requestCode == 8) {
            if (resultCode == 1) {
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
                page = -1;
                hasMore = true;
                loadTask = new ConversationLoadTask();
                loadTask.execute();
            }
        }
	}

	public interface OnConversationSelectedListener {
		public void onConversationSelected(Long moduleId, String conversationId);
	}

	/**
	 * Rows are inflated from layoutResId, the dark or light card chosen by the caller, and each
	 * row's child views are cached in a ViewHolder stored as the row's tag.
	 */
	public class ConversationAdapter extends ArrayAdapter<Conversation> {

		public LayoutInflater inflater;
		public List<Conversation> items;
		public ApplicationContext appContext;
		public int layoutResId;

		public ConversationAdapter(Context context, int textViewResourceId, List<Conversation> objects, int _layoutResId) {
			super(context, textViewResourceId, objects);
			appContext = (ApplicationContext) context.getApplicationContext();
			items = objects;
			layoutResId = _layoutResId;
			inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			try {
				ViewHolder holder;
				if (v == null) {
					v = inflater.inflate(layoutResId, null, false);
					holder = new ViewHolder();
					holder.authorView = v.findViewById(R.id.conversationauthor);
					holder.timeView = v.findViewById(R.id.conversationtime);
					holder.titleView = v.findViewById(R.id.conversationtitle);
					holder.shortContentView = v.findViewById(R.id.shortcontent);
					holder.avatarView = v.findViewById(R.id.usericon);
					v.setTag(holder);
				} else {
					holder = (ViewHolder) v.getTag();
				}

				// items is the adapter's backing list, so positions match getCount() even after
				// pages are appended.
				Conversation conversation = items.get(position);
				String author = null;
				String authorImage = null;

				// Get author and image
				if (conversation.l != null) {
					// The author's icon and name are read from the map entry in l keyed by f; when
					// there is no entry, both stay null and the name falls back to f itself.
					if (conversation.l.containsKey(conversation.f)) {
						HashMap<String, Object> row = (HashMap<String, Object>) conversation.l.get(conversation.f);
						if (row.containsKey("icon_url"))
							authorImage = (String) row.get("icon_url");
						if (row.containsKey("username"))
							author = new String((byte[]) row.get("username"));

					}
				}

				// Set user icon
				if (authorImage != null && authorImage.length() > 0) {
					Uri uri = Uri.parse(authorImage);
					// Passing the old controller lets Fresco reuse it when a recycled row gets a
					// new image.
					AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri)
							.setAutoPlayAnimations(true)
							.setOldController(holder.avatarView.getController())
							.build();
					holder.avatarView.setController(controller);
				} else {
					// Default avatar
					if (appContext.themeManager.isDarkTheme())
						holder.avatarView.setImageResource(R.drawable.default_avatar_dark);
					else
						holder.avatarView.setImageResource(R.drawable.default_avatar_light);
				}

				// If don't have display name, display author
				if (author == null)
					author = conversation.f;

				// Set user display name
				holder.authorView.setText(author);

				// Set time
				Date convDate = conversation.g;
				if (convDate != null) {
					holder.timeView.setVisibility(View.VISIBLE);
					// A conversation from today shows only its time, and older ones show a date,
					// both in the device's default time zone.
					if (DateUtils.isSameDay(convDate, new Date()))
						holder.timeView.setText(DateUtils.formatTime(appContext, convDate, TimeZone.getDefault()));
					else
						holder.timeView.setText(DateUtils.formatDate(appContext, convDate, TimeZone.getDefault()));
				} else {
					holder.timeView.setVisibility(View.VISIBLE);
					// Rows are recycled, so a missing date clears the text to keep a previous
					// row's time from showing.
					holder.timeView.setText("");
				}

				// Set dark theme
				if (appContext.themeManager.isDarkTheme()) {
					holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
					holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					holder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
				} else {
					holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					holder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
				}

				// Set title
				if (conversation.h != null && conversation.h.length() > 0) {
					holder.titleView.setVisibility(View.VISIBLE);
					holder.titleView.setText(conversation.h);
				} else {
					holder.titleView.setVisibility(View.GONE);
				}
			} catch (Exception ex) {
				// Any binding error is logged, and the row is returned as far as it was filled.
				LogUtils.logException(ex);
			}

			return v;
		}
	}

	/**
	 * Holds the row's child views so getView avoids repeated findViewById calls on recycled rows.
	 */
	public class ViewHolder {
		public TextView authorView;
		public TextView timeView;
		public TextView titleView;
		public TextView shortContentView;
		public SimpleDraweeView avatarView;
	}
}
