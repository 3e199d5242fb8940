/*
 * Shows a list of update information strings in a ListView, and on back returns to the device
 * update screen. The caller must assign Infos after newInstance and before the fragment's activity
 * is created, since layout hands it to the adapter, which copies each entry into its own list. The
 * adapter inflates one row_info view per position and puts that position's string in its text
 * view.
 */
package com.privero.tradelock.UserInterface.Control;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DeviceUpdateInfo extends BaseFragment {
    /**
     * Set by the caller before display; a null array makes the adapter constructor throw when it
     * reads its length.
     */
    public String[] Infos;
    UpdateInfosAdapter adpUpdateInfos;
    ListView lstInfos;

    public static DeviceUpdateInfo newInstance() { return new DeviceUpdateInfo(); }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_update_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        isAlive = true;
        layout();
    }

    @Override
    public void onBackPressed(){
        DeviceUpdateFragment fragment = DeviceUpdateFragment.newInstance();
        // Back puts a new DeviceUpdateFragment in place of this screen instead of relying on the
        // back stack.
        SettingsNavigationActivity.instance.showFragment(fragment, true);
    }

    void layout(){
        lstInfos = getActivity().findViewById(R.id.lstInfos);
        adpUpdateInfos = new UpdateInfosAdapter(Infos);
        lstInfos.setAdapter(adpUpdateInfos);
    }

    private class UpdateInfosAdapter extends BaseAdapter {
        /**
         * Taken from the fragment when the adapter is built, so the adapter must be created while
         * the fragment is attached.
         */
        private LayoutInflater mInflater = getLayoutInflater();
        private List<String> mInfos = new ArrayList<String>();

        public UpdateInfosAdapter(String[] infos) {
            super();
            for (int i=0; i<infos.length; i++)
                mInfos.add(infos[i]);
            notifyDataSetChanged();
        }

        public void add(String info) {
            mInfos.add(info);
            notifyDataSetChanged();
        }

        public void clear() {
            mInfos.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mInfos.size();
        }

        @Override
        public String getItem(int i) {
            return mInfos.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids are simply the positions.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on each call, so the passed-in view is not reused.
            view = mInflater.inflate(R.layout.row_info, null);
            TextView txtInfo = view.findViewById(R.id.txtInfo);
            txtInfo.setText(mInfos.get(i));
            return view;
        }
    }

}
