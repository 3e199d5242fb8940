/*
 * Shows the selected lock's stored users of one type, read from the Database by the lock's MAC id
 * and the type in UserOperationalTypesToShow, as rows of label and number. Tapping a row hands
 * that User to a KeypadOtpSelectFragment, which SettingsNavigationActivity then shows. The type
 * field must be set between newInstance and the fragment's activity creation, because layout reads
 * it only once, at that point.
 */
package com.privero.tradelock.UserInterface.Control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privero.tradelock.Data.UtopicDevice;
import com.privero.tradelock.Database.Database;
import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.BaseFragment;

import java.util.ArrayList;

// Lists the selected lock's stored users of one type; a row opens its keypad OTP types.
public class UsersFragment extends BaseFragment {

    /**
     * Type filter passed to Database.getUsers. UsersMainFragment sets 0, which is also the default
     * value of an int field.
     */
    public int UserOperationalTypesToShow;
    ListView lstUsers;
    UsersListAdapter adpUsers;

    public static UsersFragment newInstance() {
        return new UsersFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_users, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isAlive = true;
        layout();
    }

    @Override
    public void onBackPressed() {
        SettingsNavigationActivity.instance.showUsersMain();
    }

    /**
     * Finds the list in the activity's view tree, so the fragment's own layout must already be
     * attached. That holds by the time onActivityCreated runs.
     */
    void layout() {
        lstUsers = getActivity().findViewById(R.id.lstUsers);
        // The adapter keeps the list read here, so users stored later appear only after the
        // fragment is laid out again.
        adpUsers = new UsersListAdapter(Database.getInstance(getContext()).getUsers(UtopicDevice.SelectedUtopicDevice.getMacId(), UserOperationalTypesToShow));
        lstUsers.setAdapter(adpUsers);

        lstUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeypadOtpSelectFragment f = KeypadOtpSelectFragment.newInstance();
                // The user is set on the new fragment before it is shown, so the fragment's own
                // setup can read it.
                f.SelectedUser = adpUsers.getItem(position);
                SettingsNavigationActivity.instance.showFragment(f, false);
            }
        });
    }

    private class UsersListAdapter extends BaseAdapter {

        private ArrayList<User> mUserList;
        private LayoutInflater mInflater;

        public UsersListAdapter(ArrayList<User> users) {
            super();
            this.mInflater = UsersFragment.this.getLayoutInflater();
            this.mUserList = users;
        }

        @Override
        public int getCount() {
            return mUserList.size();
        }

        @Override
        public User getItem(int i) {
            return mUserList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Each row uses its position as its id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a fresh row on every call instead of reusing the view it is given, and
            // passes no parent.
            view = mInflater.inflate(R.layout.row_user, null);
            TextView txtUserLabel = view.findViewById(R.id.txtUserLabel);
            TextView txtUserNumb = view.findViewById(R.id.txtUserNumb);
            User u = mUserList.get(i);
            txtUserLabel.setText(u.getLabel());
            // The number is turned into text first, because setText with an int would be taken as
            // a resource id.
            txtUserNumb.setText(String.valueOf(u.getNumb()));
            return view;
        }
    }
}
