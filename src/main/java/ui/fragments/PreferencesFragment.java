/*
 * Collects an email address and a set of topic check boxes, saves each toggle locally, and on
 * submit registers the user and syncs topic follows with a community service. Toggles feed two
 * disjoint label sets, wantToFollow and dontWantToFollow, and SharedPrefUtil stores each label's
 * checked state and its ISSYNCED flag. handlePreferencesCall validates the input, starts a
 * LucieNewCustomerTask and moves straight on to EssenceBaseActivity. Its AuthCallback stores the
 * returned token, builds mCommunityService and finds or creates a profile. FindProfileCallback
 * then unfollows and follows topics, and each BookmarksCallBack records that topic's sync result.
 */
package ui.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alralor.appbuilder.android.AppBuilder;
import com.alralor.appbuilder.android.R;
import com.alralor.appbuilder.android.services.tasks.LucieNewCustomerTask;
import com.alralor.appbuilder.android.ui.fragments.BaseFragment;
import com.alralor.appbuilder.android.util.SharedPrefUtil;
import com.alralor.appbuilder.android.util.StringUtils;
import com.alralor.sdk.commons.concurrent.Task;
import com.alralor.sdk.community.CommunityService;
import com.alralor.sdk.community.model.CommunityException;
import com.alralor.sdk.community.model.CommunityProfile;
import com.alralor.sdk.lucie.model.AuthToken;
import com.alralor.sdk.lucie.model.LucieConfiguration;
import com.alralor.sdk.lucie.model.NewLucieCustomer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import model.PushTopics;

import ui.activities.EssenceBaseActivity;

import util.EssenceOmnitureUtil;
import util.PrivacyPolicyUtil;

public class PreferencesFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Base URL given to every PushTopics built here. prepareUI overwrites it from the
	 * community_resource_url string, and because it is static the value is shared by every
	 * instance of this class.
	 */
	public static String COMMUNITY_URL = "www.community.example";


    private Button mSkipThisStepButton;
    private Button mSubmitButton;
    private Button mUpdateButton;
    private EditText mEmailEditText;
    private ImageView mInfoButton;
    private TextView moreInfo;
    private GridLayout checkBoxes;
    /**
     * Set by AuthCallback once a token arrives and read by FindProfileCallback, so it stays null
     * until registration succeeds.
     */
    private CommunityService mCommunityService;
    /**
     * Taken from getActivity in onCreateView and used for toasts, the receiver, navigation and the
     * dialog.
     */
    private FragmentActivity mActivity;
    /**
     * Holds the Skip and Submit buttons. It is hidden when an email is already saved, which leaves
     * only Update.
     */
    private RelativeLayout mButtonsLayout;

    // Sets built to track toggles.
    private Set<String> wantToFollow = new HashSet<String>();
    /**
     * The check listener keeps these sets disjoint: each toggle puts a label in one set and takes
     * it out of the other. Only labels toggled in this session, or restored as checked, appear in
     * either set.
     */
    private Set<String> dontWantToFollow = new HashSet<String>();

    /**
     * Maps each check box label to its community identifier from getCommunityIdentifier; a label
     * with no match maps to null.
     */
    private Map<String, String> mCommunityIdentifiers;


    /**
     * Receives the data-updated action only between onResume and onPause; all it does is show a
     * toast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(mActivity,
                    "Broadcast From Service",
                    Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false the inflated view is returned rather than added to container.
        // prepareUI runs before mActivity is assigned, so prepareUI relies on getString and
        // getResources instead.
        final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.preferences_fragment,container, false);
        prepareUI(root);
        mActivity = getActivity();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Click handlers are attached here and cleared in onStop, so clicks reach onClick only
        // while the fragment is started.
        addEventListerners();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.registerReceiver(receiver, new IntentFilter(
                "com.alralor.appbuilder.android.services.dataupdated"));
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
        // Must stay paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        mActivity.unregisterReceiver(receiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        removeEventListners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void prepareUI(ViewGroup root) {

        View screenLayout = root.findViewById(R.id.llpreferencesLayout);
        // Tapping anywhere on the screen layout dismisses the keyboard. Returning true consumes
        // the touch, so it goes no further.
        screenLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();

                return true;
            }
        });

        mButtonsLayout = (RelativeLayout)root.findViewById(R.id.buttonsLayout);

        mSkipThisStepButton = (Button) root.findViewById(R.id.btnSkipThisStep);
        mSubmitButton = (Button) root.findViewById(R.id.btnSubmit);
        mUpdateButton = (Button) root.findViewById(R.id.btnUpdate);
        mEmailEditText =  (EditText) root.findViewById(R.id.etEmailAddress);

        String existingEmail = SharedPrefUtil.getInstance().getValue("userEmail", "");
        // A saved email means registration already ran. The field is prefilled and only the Update
        // button is shown.
        if (!TextUtils.isEmpty(existingEmail)) {
            mEmailEditText.setText(existingEmail);

            mUpdateButton.setVisibility(View.VISIBLE);
            mButtonsLayout.setVisibility(View.GONE);
        }

        mInfoButton = (ImageView) root.findViewById(R.id.ivInfoButton);
        moreInfo = (TextView) root.findViewById(R.id.tvPreferencesMoreInfo);
		// fromHtml renders the markup held in the string resource.
		moreInfo.setText(Html.fromHtml(getResources().getString(R.string.tv_preferences_more_info)));

        checkBoxes = (GridLayout) root.findViewById(R.id.ll_event_choices);

        // Moves the label between the two sets and saves the toggle. For label L, unchecking
        // stores L=false and L+ISSYNCED=false and moves L from wantToFollow to dontWantToFollow.
        // The ISSYNCED flag stays false until a bookmark call for L succeeds.
        CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isChecked()) {
                    wantToFollow.add(buttonView.getText().toString());
                    if (dontWantToFollow.contains(buttonView.getText().toString())) {
                        // No longer interested in following this.
                        dontWantToFollow.remove(buttonView.getText().toString());
                    }
                } else if (!buttonView.isChecked()) {
                    dontWantToFollow.add(buttonView.getText().toString());
                    if (wantToFollow.contains(buttonView.getText().toString())) {
                        wantToFollow.remove(buttonView.getText().toString());
                    }
                }

                // Register Boolean as a check box value
                SharedPrefUtil.getInstance().putValue(buttonView.getText().toString(), isChecked);
                // Register Boolean as a check box sync status
                SharedPrefUtil.getInstance().putValue(buttonView.getText().toString() + "ISSYNCED", false);
                // apply commits both keys in one asynchronous write.
                SharedPrefUtil.getInstance().apply();

            }
        };
        mCommunityIdentifiers = new HashMap<String, String>();
        // getTouchables lists the touchable views under the grid, so only CheckBox instances are
        // wired. The listener is attached before the saved state is restored, so restoring a
        // checked box fires it: the label joins wantToFollow and its ISSYNCED flag is reset to
        // false.
        for (View cBox : checkBoxes.getTouchables()) {
            if (cBox instanceof CheckBox) {
                ((CheckBox) cBox).setOnCheckedChangeListener(changeListener);
                String cBoxText = ((CheckBox) cBox).getText().toString();

                // Restore the checked state that each topic last stored.
                if (SharedPrefUtil.getInstance().getValue(cBoxText, false)) {
                    ((CheckBox) cBox).setChecked(true);
                }

                // Resolved once per label here, so FindProfileCallback can look identifiers up by
                // label later.
                mCommunityIdentifiers.put(cBoxText, getCommunityIdentifier(cBoxText));
            }
        }
        COMMUNITY_URL = getString(R.string.community_resource_url);

    }

    private void addEventListerners() {

        moreInfo.setOnClickListener(this);
        mEmailEditText.setOnClickListener(this);
        mSkipThisStepButton.setOnClickListener(this);
        mSubmitButton.setOnClickListener(this);
        mUpdateButton.setOnClickListener(this);
        mInfoButton.setOnClickListener(this);
    }

    private void removeEventListners() {
        moreInfo.setOnClickListener(null);
        mEmailEditText.setOnClickListener(null);
        mSkipThisStepButton.setOnClickListener(null);
        mSubmitButton.setOnClickListener(null);
        mUpdateButton.setOnClickListener(null);
        mInfoButton.setOnClickListener(null);
    }

    /**
     * Validates the input, derives names from the email, builds the registration config and starts
     * the task. Navigation to EssenceBaseActivity follows right after start, without waiting for
     * the callback.
     */
    private void handlePreferencesCall() {
        final String email = mEmailEditText.getText().toString();
        if (!StringUtils.isValidEmailAddress(email)) {
            Toast.makeText(mActivity, "Invalid Email", Toast.LENGTH_LONG).show();
            return;
        } else if (wantToFollow.isEmpty()) {
            Toast.makeText(mActivity, "Must select at-least one option", Toast.LENGTH_SHORT).show();
            return;
        }

        String fname = email.substring(0, email.indexOf("@"));

        String lname = email.substring(email.indexOf("@") + 1 , email.lastIndexOf("."));

        String lucieUrl;
        // The dev_env flag chooses between the dev and prod base URLs; AuthCallback makes the same
        // choice for the community URL.
        if (getResources().getBoolean(R.bool.dev_env)) {
            lucieUrl = getString(R.string.lucie_base_url_dev);
        } else {
            lucieUrl = getString(R.string.lucie_base_url_prod);
        }

        LucieConfiguration config = new LucieConfiguration(lucieUrl,
                getString(R.string.lucie_app_id),
                getString(R.string.lucie_mag_code),
                null,
                getString(R.string.lucie_secret_key));
        // The password is makeSHAHash applied to lname, email and fname joined in that order.
        config.setPassword(StringUtils.makeSHAHash(lname + email + fname));

        NewLucieCustomer cust = new NewLucieCustomer(fname, lname, email);
        cust.setOrigin(getString(R.string.lucie_mag_code));
        cust.setSubscriptionType(getString(R.string.lucie_subscription_type));
        cust.setSendWelcomeEmailFlag(getString(R.string.lucie_welcome_email_flag));
        cust.setAppType(getString(R.string.lucie_app_type));

        config.setNewCustomer(cust);

        // Any exception from building or starting the task is printed and ignored, and navigation
        // still follows.
        try {
            LucieNewCustomerTask newCustTask = new LucieNewCustomerTask(config);
            newCustTask.registerOnCompleteCallback(new AuthCallback());
            newCustTask.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        goToBaseActivity();
    }

    private void goToBaseActivity() {
        Intent i = new Intent(mActivity, EssenceBaseActivity.class);
        // Starts the next screen without finishing the host activity.
        startActivity(i);
    }

    private void onPushRegistrationFailure() {
    }

    /**
     * Runs when the customer task completes. A non-null token is saved (the token under LUCIE_ID,
     * the community id under COMMUNITY_ID) and used to build the community service, and then the
     * profile lookup starts. A null result goes to onPushRegistrationFailure.
     */
    private class AuthCallback extends Task.Callback<AuthToken> {
        @Override
        public void onTaskSuccess(AuthToken successObj) {
            if (successObj != null) {
                AppBuilder.getInstance().setLucieIdentifier(successObj.getCommunityId());
                SharedPrefUtil.getInstance().putValue(SharedPrefUtil.LUCIE_ID, successObj.getToken());
                SharedPrefUtil.getInstance().putValue(SharedPrefUtil.COMMUNITY_ID, successObj.getCommunityId());
                SharedPrefUtil.getInstance().apply(); // Save immediately.

                try {
                    CommunityService communityService;
                    String communityUrl;
                    if (getResources().getBoolean(R.bool.dev_env)) {
                        communityUrl = getString(R.string.community_base_url_dev);
                    } else {
                        communityUrl = getString(R.string.community_base_url_prod);
                    }

                    communityService = new CommunityService(
                            communityUrl,
                            getString(R.string.lucie_app_id),
                            getString(R.string.community_section_name),
                            successObj.getToken()
                    );

                    // Kept in the field because FindProfileCallback and the bookmark calls use it
                    // after this method returns.
                    mCommunityService = communityService;

                    // The username is the first 11 characters of the community id; substring
                    // throws if the id is shorter.
                    String username = successObj.getCommunityId().substring(0, 11);
                    communityService.findOrCreateProfile(username, mEmailEditText.getText().toString(), new FindProfileCallback());
                } catch (CommunityException e) {
                    e.printStackTrace();
                }

                // Save preferences
                SharedPrefUtil.getInstance().putValue("userEmail", mEmailEditText.getText().toString());
                // The email is saved even when building the service threw. A saved email makes the
                // next prepareUI show only the Update button.
                SharedPrefUtil.getInstance().apply();

            } else {
                onPushRegistrationFailure();
            }

        }

        @Override
        public void onTaskFailure(Task.Error failureError, boolean cancelled) {
            onPushRegistrationFailure();
        }

        @Override
        public void onTaskProgress(Integer progress) {
        }
    }

    /**
     * Unfollows come first, then follows. Because the sets are disjoint, no label gets both calls,
     * and each call carries its own BookmarksCallBack keyed by the label.
     */
    private class FindProfileCallback extends Task.Callback<CommunityProfile> {
        @Override
        public void onTaskSuccess(CommunityProfile successObj) {
            Log.d("PreferencesActivity",successObj.getFirstName());
            for(String res: dontWantToFollow){

                // The identifier comes from the map built in prepareUI, with the label as the
                // topic's second argument.
                PushTopics topic = new PushTopics(mCommunityIdentifiers.get(res),res);
                topic.setCommunityUrl(COMMUNITY_URL);
                /* Un-follow resources we've indicated no interest in. */
                mCommunityService.setResourceBookmarked(topic, false, new BookmarksCallBack(res));
            }

            for(String res: wantToFollow){
                PushTopics topic = new PushTopics(mCommunityIdentifiers.get(res),res);
                topic.setCommunityUrl(COMMUNITY_URL);
                /* Follow resources we've indicated interest in. */
                mCommunityService.setResourceBookmarked(topic, true, new BookmarksCallBack(res));
            }
        }

        @Override
        public void onTaskFailure(Task.Error failureError, boolean cancelled) {
            Log.d("PreferencesActivity", failureError.getMessage());
            onPushRegistrationFailure();
        }

        @Override
        public void onTaskProgress(Integer progress) {
        }
    }

    /**
     * Holds the check box label so the bookmark result can set label+ISSYNCED: true on success,
     * false on failure. This is the same key the check listener resets.
     */
    private class BookmarksCallBack extends Task.Callback<Boolean> {
        private String key;

        public BookmarksCallBack(String key){
            this.key = key;
        }

        @Override
        public void onTaskSuccess(Boolean successObj) {
            Log.d("PreferencesActivity",successObj.toString());
            // Register Boolean as a check box sync status
            SharedPrefUtil.getInstance().putValue(key + "ISSYNCED", true);
            SharedPrefUtil.getInstance().apply();
        }

        @Override
        public void onTaskFailure(Task.Error failureError, boolean cancelled) {
            Log.d("PreferencesActivity",failureError.getMessage());
            SharedPrefUtil.getInstance().putValue(key + "ISSYNCED", false);
            SharedPrefUtil.getInstance().apply();
            onPushRegistrationFailure();
        }

        @Override
        public void onTaskProgress(Integer progress) {
        }
    }


    /**
     * Compares the label, ignoring case, with each cb_ string and returns the paired cb_community_
     * string; the first match wins and no match returns null. For example, a label equal to
     * cb_mom_club in any case returns cb_community_mom_club.
     */
    private String getCommunityIdentifier(String res){
        if(res.equalsIgnoreCase(getString(R.string.cb_sorority_sisters))){
            return getString(R.string.cb_community_sorority_sisters);
        }else if(res.equalsIgnoreCase(getString(R.string.cb_hbcu_alums))) {
            return getString(R.string.cb_community_hbcu_alums);
        }else if(res.equalsIgnoreCase(getString(R.string.cb_festival_foodies))) {
        	return getString(R.string.cb_community_festival_foodies);
        }else if(res.equalsIgnoreCase(getString(R.string.cb_naturalistas))) {
        	return getString(R.string.cb_community_naturalistas);
        }else if(res.equalsIgnoreCase(getString(R.string.cb_mom_club))) {
        	return getString(R.string.cb_community_mom_club);
        }else if(res.equalsIgnoreCase(getString(R.string.cb_amen_corner))) {
        	return getString(R.string.cb_community_amen_corner);
        }else if(res.equalsIgnoreCase(getString(R.string.cb_singles_club))) {
        	return getString(R.string.cb_community_singles_club);
        }else if(res.equalsIgnoreCase(getString(R.string.cb_urban_professionals))) {
        	return getString(R.string.cb_community_urban_professionals);
        }else if(res.equalsIgnoreCase(getString(R.string.cb_beauty_queens))) {
        	return getString(R.string.cb_community_beauty_queens);
        }else {
            return null;
        }
    }





    /**
     * Update and Submit both run handlePreferencesCall, but only Submit and Skip report to
     * analytics; Submit also sends the checked labels.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivInfoButton:
            	PrivacyPolicyUtil.startPrivacyPolicyActivity(this);
                break;
            case R.id.tvPreferencesMoreInfo:
            	showDialog();
            	break;
            case R.id.btnUpdate:
                handlePreferencesCall();
                break;
            case R.id.btnSubmit:
                EssenceOmnitureUtil.trackPreferencesButtons("Submit");
                EssenceOmnitureUtil.trackPreferencesCheckBoxes(getSelectedCheckboxes());
                handlePreferencesCall();
                break;
            case R.id.btnSkipThisStep:
                EssenceOmnitureUtil.trackPreferencesButtons("Skip");
                goToBaseActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Reads the boxes' current checked state in getTouchables order rather than reading the toggle
     * sets.
     */
    private List<String> getSelectedCheckboxes() {
        List<String> selectedBoxes = new ArrayList<String>();
        for (View cBox : checkBoxes.getTouchables()) {
            if (cBox instanceof CheckBox) {
                if(((CheckBox) cBox).isChecked()) {
                    selectedBoxes.add(((CheckBox) cBox).getText().toString());
                }
            }
        }
        return selectedBoxes;
    }

    private void showDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
        alertDialog.setTitle("Enable/Disable Notification");
        alertDialog.setMessage("1. Open your Settings and tap Application manager/Apps.\n" +
                "2. Tap on the application you do not wish to receive notifications from.\n" +
                "3. Deselect the Show notifications option.\n" +
                "4. Confirm by tapping OK.");

        // The listener is empty, so pressing OK only dismisses the dialog.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        alertDialog.show();
    }

    private void hideKeyboard() {
        // This uses getActivity rather than mActivity, so it needs the fragment attached. The
        // email field's window token names the window whose keyboard is hidden.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEmailEditText.getWindowToken(), 0);
    }


    @Override
    public String actionBarTitle() {
        return "PREFERENCES";
    }
}
