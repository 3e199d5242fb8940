package com.privero.tradelock.UserInterface.Control;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privero.tradelock.Communication.CommunicationManager;
import com.privero.tradelock.Communication.ICommunicationObserver;
import com.privero.tradelock.Data.UtopicDevice;
import com.privero.tradelock.Database.Database;
import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.BaseFragment;
import com.privero.tradelock.Utility.ProgressDialogHelper;
import com.privero.tradelock.Utility.TranslationManager;
import com.privero.tradelock.Utility.UIUtility;
import com.privero.tradelock.Utility.UtopicApiMessageAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Screen listing the five fixed keypad OTP user types for the selected device. It also observes
 * communication so that it can run the delete exchange with the device.
 */
public class KeypadOtpSelectFragment extends BaseFragment implements ICommunicationObserver {

    KeypadOtpListAdapter adpUserList;
    ListView lstOtpUserTypes;
    Button btnDelete;

    /**
     * Must be set by the caller before the fragment is shown. onBackPressed,
     * startKeypadOtpCreateFragment and the "DOK" reply all read it without a null check.
     */
    public User SelectedUser;

    /**
     * This is a special fuction that creates a new instance of this fragment.
     * @return An instance of this fragment to the program.
     */
    public static KeypadOtpSelectFragment newInstance() {
        return new KeypadOtpSelectFragment();
    }

    /**
     * This fuction is ran after the instance has been created
     * @param savedInstanceState The state that the last status of this fragment was in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_keypad_otp_select, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isAlive=true;
        // Registered here and again in onResume, and removed in onPause, so device replies that
        // arrive while the fragment is paused are not delivered to it.
        CommunicationManager.getInstance().addObserver(this);
        layout();
    }

    @Override
    public void onResume() {
        super.onResume();
        CommunicationManager.getInstance().addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        CommunicationManager.getInstance().removeObserver(this);
    }

    @Override
    public void onBackPressed() {
        UsersFragment fragment=UsersFragment.newInstance();
        // Passes the user's type so the users screen opens on the same list of user types.
        fragment.UserOperationalTypesToShow = SelectedUser.getType();
        SettingsNavigationActivity.instance.showFragment(fragment, true);
    }

    /**
     * This is a helper fuction that creates the layout and adds listeners on buttons.
     */
    void layout() {

        btnDelete = getActivity().findViewById(R.id.btnDelete);
        btnDelete.setText(TranslationManager.getInstance().getWord("actDeleteUserButton"));

        lstOtpUserTypes = getActivity().findViewById(R.id.lstOtpUserTypes);

        //Add the list of OTP users.
        adpUserList = new KeypadOtpListAdapter();

        //Today's date, formatted as day.month.year
        DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        Date today = new Date();

        // Only the first template row is read. The list must be non-empty, and that row must hold
        // all five keys below. Otherwise get(0) throws, or user_tag is null and contains() throws.
        ArrayList<HashMap<String,String>> lstOtpTemplates= Database.getInstance(getContext()).getOtpTemplates(UtopicDevice.SelectedUtopicDevice.getMacId());
        //Add the guest system code.
        String user_tag = lstOtpTemplates.get(0).get("actGuest");
        // A tag containing "act" is treated as a translation key, for example "actGuest". Any
        // other text is a custom label and is shown unchanged.
        if(user_tag.contains("act")){
            // Ids 0 to 4 are added in list order, so a row's position always equals its Id. All
            // five rows start as multi and carry today's date in dd.MM.yyyy form.
            adpUserList.add(new KeypadOtpUser(0, TranslationManager.getInstance().getWord(user_tag), true, df.format(today)));
        }else {
            adpUserList.add(new KeypadOtpUser(0, user_tag, true, df.format(today)));
        }

        //Add the administrator system code.
        user_tag = lstOtpTemplates.get(0).get("actAdministrator");
        if(user_tag.contains("act")){
            adpUserList.add(new KeypadOtpUser(1, TranslationManager.getInstance().getWord(user_tag), true, df.format(today)));
        }else {
            adpUserList.add(new KeypadOtpUser(1, user_tag, true, df.format(today)));
        }

        //Add the room service system code.
        user_tag = lstOtpTemplates.get(0).get("actRoomService");
        if(user_tag.contains("act")){
            adpUserList.add(new KeypadOtpUser(2, TranslationManager.getInstance().getWord(user_tag), true, df.format(today)));
        }else {
            adpUserList.add(new KeypadOtpUser(2, user_tag, true, df.format(today)));
        }

        //Add the maintenance system code.
        user_tag = lstOtpTemplates.get(0).get("actMaintenance");
        if(user_tag.contains("act")){
            adpUserList.add(new KeypadOtpUser(3, TranslationManager.getInstance().getWord(user_tag), true, df.format(today)));
        }else {
            adpUserList.add(new KeypadOtpUser(3, user_tag, true, df.format(today)));
        }

        //Add the runner system code.
        user_tag = lstOtpTemplates.get(0).get("actRunner");
        if(user_tag.contains("act")){
            adpUserList.add(new KeypadOtpUser(4, TranslationManager.getInstance().getWord(user_tag), true, df.format(today)));
        }else {
            adpUserList.add(new KeypadOtpUser(4, user_tag, true, df.format(today)));
        }

        //Set the adapter on the list.
        lstOtpUserTypes.setAdapter(adpUserList);

        //Add the onClick listener for items in the list.
        lstOtpUserTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position indexes mUserList directly, because the adapter neither filters nor
                // sorts.
                KeypadOtpUser o = adpUserList.getItem(position);
                startKeypadOtpCreateFragment(o);

            }
        });

        //Add the onClick listener for the delete button.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Ask for confirmation from the user.
                UIUtility.ShowYesNoDialog(getActivity(), TranslationManager.getInstance().getWord("actWarning"), TranslationManager.getInstance().getWord("actDeleteUser"), new UIUtility.ResultHandler() {
                    @Override
                    public void onYes() {

                        //Send the delete operation.
                        CommunicationManager.getInstance().sendData(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.GET_READY_FOR_DELETE_USER));
                        // The sending dialog stays open until the "DOK" reply is handled in
                        // onDataReceived, which closes it.
                        ProgressDialogHelper.showSendingDialog(getActivity());

                    }

                    @Override
                    public void onNo() {
                        //Do nothing
                    }
                });
            }
        });

        // Delete is hidden when there is no connection, because it depends on device replies. This
        // is decided once, when the layout is built. onConnected and onDisconnected leave the
        // button as it is.
        if(CommunicationManager.getInstance().isConnected() == false)
            btnDelete.setVisibility(View.GONE);
        else
            btnDelete.setVisibility(View.VISIBLE);

    }

    /**
     * The create screen gets both the account being edited and the chosen OTP user type.
     */
    void startKeypadOtpCreateFragment(KeypadOtpUser u) {
        KeypadOtpCreateFragment f = new KeypadOtpCreateFragment();
        f.SelectedUser = SelectedUser;
        f.SelectedKeypadUser = u;
        SettingsNavigationActivity.instance.showFragment(f, false);
    }

    /**
     * This is a helper class that is used to keep all the keypad users in the list.
     */
    private class KeypadOtpListAdapter extends BaseAdapter {

        private List<KeypadOtpUser> mUserList;
        private LayoutInflater mInflater;

        /**
         * This is a constructor used to initialize the list of keypad users.
         */
        public KeypadOtpListAdapter() {
            super();
            // The inflater comes from the fragment, so the adapter can only be built once the
            // fragment is attached. layout() runs from onActivityCreated, which meets that
            // condition.
            this.mInflater = KeypadOtpSelectFragment.this.getLayoutInflater();
            this.mUserList = new ArrayList<KeypadOtpUser>();
        }

        /**
         * This is a helper function that adds a new keypad user to the list.
         * @param o The keypad user to be added to the list.
         */
        public void add(KeypadOtpUser o) {
            mUserList.add(o);
            // Every add refreshes the list, so the five adds in layout() cause five refreshes.
            this.notifyDataSetChanged();
        }

        /**
         * This is a helper function that clears the entire list of user items.
         */
        public void clear() {
            mUserList.clear();
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mUserList.size();
        }

        @Override
        public KeypadOtpUser getItem(int i) {
            return mUserList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A new row is inflated on every call and the recycled view is not reused. With five
            // rows this costs little.
            view = mInflater.inflate(R.layout.row_keypad_otp_user, null);
            TextView lblText1 = view.findViewById(R.id.text1);

            KeypadOtpUser u = mUserList.get(i);

            lblText1.setText(u.Label);

            return view;
        }

    }

    /**
     * Handles the device's replies to the delete operation.
     * @param data The received data
     */
    @Override
    public void onDataReceived(byte[] data)
    {
        //Check if the application can do something with the incoming data.
        String message=new String(data);

        // Delete is a two-step exchange. GET_READY_FOR_DELETE_USER is answered with "DELS", which
        // triggers DELETE_USER, and that is answered with "DOK". Bytes are decoded with the
        // platform default charset and compared as a whole string. Any other message is ignored.
        if(message.equals("DELS")) {
            CommunicationManager.getInstance().sendData(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.DELETE_USER, "26"));
            // The same DELETE_USER command is sent a second time 250 ms later, so the device can
            // receive it twice.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommunicationManager.getInstance().sendData(UtopicApiMessageAdapter.createOperation(UtopicApiMessageAdapter.Operation.DELETE_USER, "26"));
                }
            },250);

        }
        else if(message.equals("DOK")){
            // The local user is deleted only after the device confirms, so a missing reply leaves
            // the database unchanged.
            Database.getInstance(getContext()).deleteUser(UtopicDevice.SelectedUtopicDevice.getMacId(), SelectedUser.getId(), SelectedUser.getNumb());
            UIUtility.ShowToastMessage(getActivity(), TranslationManager.getInstance().getWord("actUserDeleted"));
            ProgressDialogHelper.finishAlertView();
            onBackPressed();
        }
    }

    /**
     * This fuction is ran when a connection is established.
     */
    @Override
    public void onConnected()
    {

    }

    /**
     * This fuction is ran when a connection is lost.
     */
    @Override
    public void onDisconnected()
    {

    }
}
