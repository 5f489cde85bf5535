/*
 * Shows the cached Twitter feed in a list and refreshes it through DataUpdaterService when the
 * user pulls to refresh. onCreateView fills the adapter from FeedModelCache and loads an ad. A
 * pull binds to the service from a background task; once connected, the fragment registers its
 * Messenger as a client and asks for a Twitter update. The reply reaches IncomingHandler, which
 * unbinds, reloads the list from the cache and ends the refresh indicator. The host activity must
 * implement HostActivityCallbacks, or attaching fails.
 */
package ui.fragments;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.caches.FeedModelCache;
import com.alralor.appbuilder.android.model.DFPAd;
import com.alralor.appbuilder.android.services.DataUpdaterService;
import com.alralor.appbuilder.android.ui.fragments.BaseFragment;

import java.util.Arrays;

import ui.adapters.TwitterAdapter;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class TwitterFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, OnRefreshListener {

	private ListView mTwitterList;
	private TwitterAdapter mAdapter;
	private LinearLayout mAdView;
	private HostActivityCallbacks mHostActivity;
	private PullToRefreshLayout mPullToRefreshLayout;
	/**
	 * Taken in onAttach; all binding and unbinding go through it.
	 */
	private Context mAppContext;
	/**
	 * Holds the result of bindService and is cleared on unbind, so doUnbindFromService releases
	 * the binding at most once per bind.
	 */
	private boolean mBound;

	/**
	 * The reply channel handed to the service. IncomingHandler is created with this field, so it
	 * uses the looper of the thread that constructs the fragment.
	 */
	Messenger mMessenger = new Messenger(new IncomingHandler());

	/**
	 * Has no methods; onAttach only requires the host to implement it.
	 */
	public static interface HostActivityCallbacks {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Checked before the cast so that the failure names the activity and the missing
		// interface.
		if (!(activity instanceof HostActivityCallbacks)) {
			throw new ClassCastException(activity.toString()
					+ " must implement " + HostActivityCallbacks.class.getSimpleName());
		}
		mHostActivity = (HostActivityCallbacks) activity;
		mAppContext = activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.twitter_fragment, container, false);
		mPullToRefreshLayout = (PullToRefreshLayout) root
				.findViewById(R.id.pullToRefreshLayout);
		setupPullToRefresh();
		mTwitterList = (ListView) root.findViewById(R.id.listView);
		// A new adapter is made on every onCreateView, so updateView's addAll starts from an empty
		// list.
		mAdapter = new TwitterAdapter(getActivity(),
				R.layout.item_list_layout_with_twitter_button);
		mAdView = (LinearLayout) root.findViewById(R.id.adViewContainer);
		loadAds();
		updateView();
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onBackPressed() {
		return super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {

	}

	

	/**
	 * Adds the cached docs, then attaches the adapter. It does not clear first and relies on the
	 * adapter being new.
	 */
	private void updateView() {
		mAdapter.addAll(Arrays.asList(FeedModelCache.getInstance().getmTwitterFeed().getResponse()
                .getDocs()));
		mTwitterList.setAdapter(mAdapter);
	}

	private void setupPullToRefresh() {
		// Every child can start the pull, and this fragment receives onRefreshStarted.
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable()
				.listener(this).setup(mPullToRefreshLayout);
	}

	@Override
	public void onRefreshStarted(View view) {
		// bindService is called from an AsyncTask worker thread; the ServiceConnection callbacks
		// still arrive on the main thread.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				doBindToService();
				return null;
			}
		}.execute();
	}

	@Override
	public String actionBarTitle() {
		return "TWITTER";
	}
	
	/**
	 * If the ad fails, the container turns white and shows the placeholder drawable; a successful
	 * load needs no extra work.
	 */
	private void loadAds() {

		DFPAd adUnit = new DFPAd(getString(R.string.ad_unit_twitter));

		adUnit.setListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				mAdView.setBackgroundResource(com.brightcove.player.R.color.white);
				loadAdPlaceHolder(R.drawable.essence_ad_placeholder,
						mAdView);
			}

			@Override
			public void onAdLoaded() {

				super.onAdLoaded();
			}
		});
		loadAd(adUnit,mAdView);
	}
	
	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Wraps the service binder's messenger so that registration can be sent as a Message.
			Messenger mToServiceMessenger = new Messenger(
					((DataUpdaterService.DataServiceBinder) service).getMessengerBinder());
			try {
				// Register this fragment's messenger as a client of the service
				Message msg = Message.obtain(null, DataUpdaterService.MSG_REGISTER_CLIENT);
				// replyTo lets the service send MSG_TWITTER_FEED_UPDATED back to IncomingHandler.
				msg.replyTo = mMessenger;
				// The client is registered before the update is requested on the binder.
				mToServiceMessenger.send(msg);
				((DataUpdaterService.DataServiceBinder) service).updateTwitterFeed();
			} catch (RemoteException e) {
				// In this case the service has crashed before we could even do
				// anything with it
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
		}
	};

	private void doBindToService() {
		// Bound through the application, which outlives this screen, so the reply can still
		// release the binding after the user has left.
		mBound = mAppContext.bindService(new Intent(mAppContext, DataUpdaterService.class),
				mConnection, Context.BIND_AUTO_CREATE);
	}

	private void doUnbindFromService() {
		// The service answers every client it has registered, so a reply can come when this
		// list has no binding left to release.
		if (mBound) {
			mBound = false;
			mAppContext.unbindService(mConnection);
		}
	}

	/**
	 * Handler of incoming messages from the data updater service.
	 */
	class IncomingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DataUpdaterService.MSG_TWITTER_FEED_UPDATED:
				doUnbindFromService();
				// Clears before adding so that the list is replaced rather than extended;
				// setRefreshComplete then stops the pull indicator.
				mAdapter.clear();
				mAdapter.addAll(Arrays.asList(FeedModelCache.getInstance()
						.getmTwitterFeed().getResponse().getDocs()));
				mAdapter.notifyDataSetChanged();
				mPullToRefreshLayout.setRefreshComplete();
				break;
			default:
				// Any other message goes to the default Handler handling.
				super.handleMessage(msg);
			}
		}
	}



}
