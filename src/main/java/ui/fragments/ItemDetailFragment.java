/*
 * Shows one artist, speaker or event: its title, an optional header, a photo, About and Schedule
 * tabs, and a share dialog. setItem must run before onCreateView, which reads mItem. onStart
 * attaches the listeners and selects the Schedule tab without tracking it, and onStop detaches
 * them. Sharing goes through a Facebook share dialog, whose result reaches uiHelper through
 * onActivityResult, or through ShareMaster for Twitter, email and SMS. The host activity must
 * implement HostActivityCallbacks to open the list of all "Empower U" events.
 */
package ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.squareup.picasso.Picasso;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.sharing.ShareMaster;
import com.alralor.appbuilder.android.ui.fragments.BaseFragment;
import com.alralor.appbuilder.android.util.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import model.AppSettingsFeed;
import model.MainContentFeed;
import model.dto.SelectionCriteria;

import org.apache.commons.lang3.StringEscapeUtils;

import ui.adapters.ItemScheduleAdapter;
import ui.adapters.ShareOptionsAdapter;
import ui.enums.ItemType;

import util.EssenceOmnitureUtil;

public class ItemDetailFragment extends BaseFragment implements
		View.OnClickListener {

	private static final String TAG = ItemDetailFragment.class.getSimpleName();
	private HostActivityCallbacks mHostActivity;
	private ImageView mItemImage;
	private TextView mItemTitle;
	private TextView mAboutTab;
	private TextView mScheduleTab;
	private ImageView mShareButton;
	private TextView mAboutText;
	private ListView mScheduleList;
	private ScrollView mAboutScrollView;
	private TextView mAllEmpowerUEvents;
	/**
	 * Starts true and is replaced in setItem by the ".showAllEmpowerUEvents" argument, which also
	 * defaults to true.
	 */
	private boolean mShowAllEmpowerULink = true;
	private ItemScheduleAdapter mScheduleListAdapter;
	private ShareOptionsAdapter mShareOptionsAdapter;
	/**
	 * Created in onCreate with no status callback; it matches Facebook share results to their
	 * pending calls.
	 */
	private UiLifecycleHelper uiHelper;
	private MainContentFeed.Items mItem;
	private ItemType mItemType;
	/**
	 * The share dialog shown most recently; each share tap replaces it, and onDestroyView
	 * dismisses it.
	 */
	private Dialog dialog;

	/**
	 * False while onStart clicks the Schedule tab from code, so the default selection is not
	 * reported as a user choice.
	 */
	private boolean mTrackClicks = false;

	public interface HostActivityCallbacks {
		public void showAllEmpowerUEvents(Bundle arguments);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof HostActivityCallbacks) {
			mHostActivity = (HostActivityCallbacks) activity;
		} else {
			throw new ClassCastException(activity.toString()
					+ " must implement "
					+ HostActivityCallbacks.class.getSimpleName());
		}

	}

	/**
	 * The type is stored as an ordinal, so ITEM_TYPE_KEY must hold a valid index into
	 * ItemType.values(); a missing key reads as 0, the first constant. Types other than ARTISTS,
	 * SPEAKERS and EVENT leave mItem as it was.
	 */
	public void setItem(Bundle arguments) {
		mItemType = ItemType.values()[arguments
				.getInt(SelectionCriteria.ITEM_TYPE_KEY)];
		if(mItemType == ItemType.ARTISTS) {
			mItem = feedModelCache.getmMainContentFeed().getArtist(arguments.getInt(SelectionCriteria.ITEM_ID_KEY));
		}
		else if(mItemType == ItemType.SPEAKERS) {
			mItem = feedModelCache.getmMainContentFeed().getSpeaker(arguments.getInt(SelectionCriteria.ITEM_ID_KEY));
		}
		else if(mItemType == ItemType.EVENT) {
			mItem = feedModelCache.getmMainContentFeed().getEvent(arguments.getInt(SelectionCriteria.ITEM_ID_KEY));
		}
		mShowAllEmpowerULink = arguments.getBoolean(
				".showAllEmpowerUEvents", true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The Facebook helper must get onCreate with the saved state before it can track pending
		// dialog calls.
		uiHelper = new UiLifecycleHelper(getActivity(), null);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are only logged; the pending call tracked in the share listener is what lets the
		// helper match this result.
		uiHelper.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback() {
					@Override
					public void onError(FacebookDialog.PendingCall pendingCall,
							Exception error, Bundle data) {
						Log.e("Activity",
								String.format("Error: %s", error.toString()));
					}

					@Override
					public void onComplete(
							FacebookDialog.PendingCall pendingCall, Bundle data) {
						Log.i("Activity", "Success!");
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.item_detail_layout, container,
				false);
		mItemTitle = (TextView) rootView.findViewById(R.id.tvItemTitle);
		String title = mItem.getName();
		// Both headers use the same view, so a sponsored item with subtype "Empower U" shows the
		// Empower U text, because that check runs second.
		if (mItem.isEvent_sponsored()) {
			TextView sponsorHeader = (TextView) rootView.findViewById(R.id.tvSponsoredHeader);
			sponsorHeader.setVisibility(View.VISIBLE);
			sponsorHeader.setText(Html.fromHtml(getString(R.string.sponsored_row_header_text)));
		}

		if (!TextUtils.isEmpty(mItem.getSubtype()) && mItem.getSubtype().equalsIgnoreCase("Empower U")) {
			TextView sponsorHeader = (TextView) rootView.findViewById(R.id.tvSponsoredHeader);
			sponsorHeader.setVisibility(View.VISIBLE);
			sponsorHeader.setText(Html.fromHtml(getString(R.string.empower_u_header_text)));
		}
		mItemTitle.setText(Html.fromHtml(title));
		mItemImage = (ImageView) rootView.findViewById(R.id.ivItemImage);

		// With no photo, the bundled drawable is loaded directly; otherwise the URL is fetched and
		// the same drawable shows until it arrives.
		if (TextUtils.isEmpty(mItem.getPhoto())) {
			Picasso.with(getActivity()).load(R.drawable.home_center_img).into(mItemImage);
		} else {
			Picasso.with(getActivity()).load(mItem.getPhoto()).placeholder(R.drawable.home_center_img).into(mItemImage);
		}
		mShareButton = (ImageView) rootView.findViewById(R.id.ivShareButton);
		mAboutTab = (TextView) rootView.findViewById(R.id.tvAboutTab);
		mScheduleTab = (TextView) rootView.findViewById(R.id.tvScheduleTab);
		mAllEmpowerUEvents = (TextView) rootView.findViewById(R.id.allEmpowerUEvents);
		mAboutScrollView = (ScrollView) rootView
				.findViewById(R.id.aboutScrollView);
		mAboutText = (TextView) rootView.findViewById(R.id.tvAbout);
		mScheduleList = (ListView) rootView.findViewById(R.id.scheduleList);
		// The adapter is created here but attached to the list only in addEventListeners, which
		// onStart calls.
		mScheduleListAdapter = new ItemScheduleAdapter(getActivity(),
				R.layout.row_with_thumb_and_action);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		addEventListeners();
		// select the schedule tab by default without tracking the click
		mTrackClicks = false;
		// Works only because addEventListeners has just set the click listener; performClick calls
		// onClick on this thread, so the flag is true again only after the default selection has
		// run.
		mScheduleTab.performClick();
		mTrackClicks = true;

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Also detaches the schedule adapter, so onStart attaches it again.
		removeEventListeners();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A share dialog still open is closed with the screen that opened it.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		if (v == mAboutTab) {
			selectTab(v);
			// The description is unescaped before HTML parsing, so "&lt;b&gt;Hi&lt;/b&gt;" becomes
			// "<b>Hi</b>" and then a bold "Hi"; LinkMovementMethod makes its links tappable.
			mAboutText.setText(Html.fromHtml(StringEscapeUtils.unescapeHtml4(mItem.getDescription())));
			mAboutText.setMovementMethod(LinkMovementMethod.getInstance());
			if (mTrackClicks) {
				// Reports the item name, type name, tab label, whether a subtype is set and
				// whether the item is sponsored.
				EssenceOmnitureUtil.trackAboutScheduleRadioGroup(mItem.getName(), mItemType.name(), mAboutTab.getText().toString(), !TextUtils.isEmpty(mItem.getSubtype()), mItem.isEvent_sponsored());
			}
		} else if (v == mScheduleTab) {
			selectTab(v);
			// selectTab has just cleared the adapter, so repeated taps on the tab do not duplicate
			// rows.
			mScheduleListAdapter.addAll(feedModelCache.getmMainContentFeed().getItemSchedule(mItem));
			if (mTrackClicks) {
				EssenceOmnitureUtil.trackAboutScheduleRadioGroup(mItem.getName(), mItemType.name(), mScheduleTab.getText().toString(), !TextUtils.isEmpty(mItem.getSubtype()), mItem.isEvent_sponsored());
			}
		} else if (v == mShareButton) {
			showShareDialog();
		} else if (v == mAllEmpowerUEvents) {
			// The host receives an empty bundle; the event list it opens does not depend on this
			// item.
			mHostActivity.showAllEmpowerUEvents(new Bundle());
			if (mTrackClicks) {
				EssenceOmnitureUtil.trackViewAllEvents(mItem.getName());
			}
		}

	}

	private void selectTab(View v) {
		if (v == mAboutTab) {
			mAboutTab.setBackgroundResource(R.color.pink);
			mScheduleTab.setBackgroundResource(R.drawable.about_tab);
			mAboutScrollView.setVisibility(View.VISIBLE);
			mScheduleList.setVisibility(View.GONE);
			// The All Empower U Events link is hidden on About, and the Schedule branch below is
			// the only place that shows it.
			mAllEmpowerUEvents.setVisibility(View.GONE);
		} else if (v == mScheduleTab) {
			mAboutTab.setBackgroundResource(R.drawable.schedule_tab);
			mScheduleTab.setBackgroundResource(R.color.pink);
			mAboutScrollView.setVisibility(View.GONE);
			mScheduleList.setVisibility(View.VISIBLE);
			mScheduleListAdapter.clear();
			// only Empower U events show the link to all Empower U events,
			// unless the caller turned it off
			if (ItemType.EVENT.equals(mItemType)
					&& "Empower U".equals(mItem.getSubtype())
					&& mShowAllEmpowerULink) {
				mAllEmpowerUEvents.setVisibility(View.VISIBLE);
			}

		}
	}

	private void showShareDialog() {
		dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.share_dialog_layout);
		dialog.setTitle(getResources().getString(R.string.share_dialog_title));
		inflateShareList(dialog);
		dialog.show();
	}

	/**
	 * The order of the four option strings is the position order that the switch in onItemClick
	 * relies on: 0 Facebook, 1 Twitter, 2 email, 3 text.
	 */
	private void inflateShareList(final Dialog mDialog) {
		ListView shareOptions = (ListView) mDialog
				.findViewById(R.id.shareOptionsList);
		mShareOptionsAdapter = new ShareOptionsAdapter(getActivity(),
				R.layout.row_with_thumb);
		List<String> mShareOptions = new ArrayList<String>();
		mShareOptions.add(getResources().getString(R.string.facebook_menu_item));
		mShareOptions.add(getResources().getString(R.string.twitter_menu_item));
		mShareOptions.add(getResources().getString(R.string.email_menu_item));
		mShareOptions.add(getResources().getString(R.string.text_menu_item));
		mShareOptionsAdapter.addAll(mShareOptions);
		shareOptions.setAdapter(mShareOptionsAdapter);
		shareOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// The sharing settings entry is read once, when the dialog is built, and every
					// option in this dialog uses it.
					AppSettingsFeed.Items item = feedModelCache.getmAppSettingsFeed().getItem("Sharing Generic");

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// With no network only a toast is shown, but the dialog is still dismissed
						// below.
						if (!AndroidUtils.isNetworkAvailable(getActivity())) {
							Toast.makeText(getActivity(), "No Network Available", Toast.LENGTH_SHORT).show();
						} else {
							String facebookVerbiage;
							String twitterVerbiage;
							String emailVerbiage;
							String smsVerbiage;
							switch (position) {
							case 0:
									try {
										// "@event" is replaced with the item name, so "See @event
										// live" becomes "See Jazz Trio live"; the android_share
										// text is added on a new line.
										facebookVerbiage = item.getFacebook_verbiage().replace("@event", mItem.getName());
										FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(getActivity())
												.setPicture(TextUtils.isEmpty(mItem.getPhoto()) ? "" : mItem.getPhoto())
												.setDescription(facebookVerbiage + "\n" + item.getAndroid_share())
												.setLink("www.events-app.example")
												.build();
										// The pending call is tracked so that the helper can match
										// the result in onActivityResult.
										uiHelper.trackPendingDialogCall(shareDialog.present());
									} catch (FacebookException ex) {
											// The share is still reported below even when the
											// dialog could not be built.
											Toast.makeText(getActivity(), "Facebook app not installed", Toast.LENGTH_SHORT).show();
									}
								EssenceOmnitureUtil.trackSharing(mItem.getName(), mItemType.name(), "facebook");
								break;
							case 1:
								twitterVerbiage = item.getTwitter_verbiage().replace("@event", mItem.getName());
								ShareMaster.getInstance().tweetThis(twitterVerbiage + "\n" + item.getAndroid_share(), getActivity());
								EssenceOmnitureUtil.trackSharing(mItem.getName(), mItemType.name(), "twitter");
								break;
							case 2:
								emailVerbiage = item.getEmail_verbiage().replace("@event", mItem.getName());
								ShareMaster.getInstance().shareThisViaEMail(emailVerbiage + "\n" + item.getAndroid_share(), item.getEmail_subject());
								EssenceOmnitureUtil.trackSharing(mItem.getName(), mItemType.name(), "email");
								break;
							case 3:
								smsVerbiage = item.getSms_verbiage().replace("@event", mItem.getName());
								ShareMaster.getInstance().smsThis(smsVerbiage + "\n" + item.getAndroid_share());
								EssenceOmnitureUtil.trackSharing(mItem.getName(), mItemType.name(), "sms");
								break;
							default:
								break;
							}
						}
						// Runs after every tap, whether or not a share was sent.
						mDialog.dismiss();
					}
		});
	}

	private void addEventListeners() {
		mAboutTab.setOnClickListener(this);
		mScheduleTab.setOnClickListener(this);
		mScheduleList.setAdapter(mScheduleListAdapter);
		mShareButton.setOnClickListener(this);
		mAllEmpowerUEvents.setOnClickListener(this);
	}

	private void removeEventListeners() {
		mAboutTab.setOnClickListener(null);
		mScheduleTab.setOnClickListener(null);
		mScheduleList.setAdapter(null);
		mShareButton.setOnClickListener(null);
		mAllEmpowerUEvents.setOnClickListener(null);
	}

	/**
	 * Null type uses the base title; EVENT gives "EMPOWER U" for that subtype and "FESTIVAL EVENT"
	 * otherwise; any other type gives its enum name, such as "ARTISTS".
	 */
	@Override
	public String actionBarTitle() {
		if(mItemType == null) return super.actionBarTitle();
        else if(mItemType.equals(ItemType.EVENT)) {
            String subtype = mItem.getSubtype();
            if("Empower U".equals(subtype)) {
                return "Empower U".toUpperCase();
            } else {
                return "FESTIVAL EVENT";
            }
        }
		else return mItemType.name();
	}

	@Override
	public boolean onBackPressed() {
        return super.onBackPressed();
	}
}
