/*
 * Shows the one-time-code records stored in the local database for the selected device, one list
 * row each with its label, code, start, end and creation date. A long press opens a small chooser
 * dialog: "edit" opens a second dialog that saves a new tag to the database and reloads the list,
 * and "delete" asks for confirmation before removing the record from the database and the adapter.
 * The adapter holds the same maps the database call returned and changes them in place. The
 * fragment registers as a communication observer, but its three callbacks do nothing.
 */
package com.privero.tradelock.UserInterface.Control;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.privero.tradelock.Communication.CommunicationManager;
import com.privero.tradelock.Communication.ICommunicationObserver;
import com.privero.tradelock.Data.UtopicDevice;
import com.privero.tradelock.Database.Database;
import com.privero.tradelock.R;
import com.privero.tradelock.UserInterface.BaseFragment;
import com.privero.tradelock.Utility.TranslationManager;

import java.util.ArrayList;
import java.util.HashMap;

public class OtpRecordsFragment extends BaseFragment implements ICommunicationObserver {

    ListView records;
    OtpRecordsAdapter adapterOtpRecords;
    /**
     * Set to the row index on each long press; the dialog handlers below use the captured position
     * parameter rather than this field.
     */
    int pos=0;
    /**
     * Kept as a field so the cancel button's handler can dismiss it and the delete button can be
     * recoloured after the builder shows it.
     */
    AlertDialog deleteDialog;
    Dialog mTagUpdateDialog;

    public static OtpRecordsFragment newInstance() {
        return new OtpRecordsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.otp_records_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isAlive=true;
        CommunicationManager.getInstance().addObserver(this);
        layout();

    }

    /**
     * Requires UtopicDevice.SelectedUtopicDevice to be set, because records are loaded by that
     * device's MAC id.
     */
    void layout () {

        records = getActivity().findViewById(R.id.listOtpRecord);
        ArrayList <HashMap<String,String>> lstOtpRecords = Database.getInstance(getContext()).getOtpRecords(UtopicDevice.SelectedUtopicDevice.getMacId());
        adapterOtpRecords = new OtpRecordsAdapter(lstOtpRecords);
        records.setAdapter(adapterOtpRecords);

        records.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @SuppressLint("ResourceType")
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                pos=position;
                // The chooser dialog is local, and both nested handlers capture it so each can
                // close it once its own action is finished.
                Dialog mDialog = new Dialog(getContext());
                mDialog.setContentView(R.layout.otp_records_dialog);
                TextView txtLabelEdit = mDialog.findViewById(R.id.txtLabelUpdate);
                TextView txtDelete = mDialog.findViewById(R.id.txtRecordDelete);
                txtLabelEdit.setText(TranslationManager.getInstance().getWord("actEdit"));
                txtDelete.setText(TranslationManager.getInstance().getWord("actDelete"));
                mDialog.show();
                // The size is set after show() so the dialog fills the screen width and wraps its
                // content height.
                mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                txtLabelEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mTagUpdateDialog = new Dialog (getContext());
                        mTagUpdateDialog.setContentView(R.layout.otp_tag_update_dialog);
                        TextView txtEnterName = mTagUpdateDialog.findViewById(R.id.txtEnterName);
                        EditText edtTagChange = mTagUpdateDialog.findViewById(R.id.edtTagChange);
                        Button btnCancel = mTagUpdateDialog.findViewById(R.id.btnCancel);
                        Button btnOk = mTagUpdateDialog.findViewById(R.id.btnOk);
                        txtEnterName.setText(TranslationManager.getInstance().getWord("actEnterName"));
                        btnOk.setText(TranslationManager.getInstance().getWord("actAdd"));
                        btnCancel.setText(TranslationManager.getInstance().getWord("actCancel"));

                        // Tags that contain "act" are treated as translation keys, so a built-in
                        // tag such as "actGuest" shows its translated word. Any other tag is shown
                        // as typed, but a typed name that happens to contain "act" also goes
                        // through the lookup. The current name is set as the hint, so the field
                        // starts empty.
                        if(adapterOtpRecords.mRecordList.get(position).get("user_tag").contains("act")){
                            edtTagChange.setHint(TranslationManager.getInstance().getWord(adapterOtpRecords.mRecordList.get(position).get("user_tag")));
                        }else{
                            edtTagChange.setHint(adapterOtpRecords.mRecordList.get(position).get("user_tag"));
                        }

                        mTagUpdateDialog.show();
                        mTagUpdateDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                        btnOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The row's map is updated first, and then the database row
                                // matching this record's otp_code gets the same text.
                                adapterOtpRecords.mRecordList.get(position).put("user_tag", edtTagChange.getText().toString());
                                String otp_code = adapterOtpRecords.mRecordList.get(position).get("otp_code");
                                Database.getInstance(getContext()).updateOtpRecordTag(UtopicDevice.SelectedUtopicDevice.getMacId(), otp_code, edtTagChange.getText().toString());
                                // Detaching and reattaching the fragment rebuilds its view.
                                // commit() runs the transaction later, so the reload and adapter
                                // swap below happen before the rebuild.
                                FragmentTransaction fragTx = OtpRecordsFragment.this.getParentFragmentManager().beginTransaction();
                                fragTx.detach(OtpRecordsFragment.this);
                                fragTx.attach(OtpRecordsFragment.this);
                                fragTx.commit();
                                ArrayList <HashMap<String,String>> lstOtpRecords = Database.getInstance(getContext()).getOtpRecords(UtopicDevice.SelectedUtopicDevice.getMacId());
                                adapterOtpRecords = new OtpRecordsAdapter(lstOtpRecords);
                                records.setAdapter(adapterOtpRecords);
                                mTagUpdateDialog.dismiss();
                                mDialog.dismiss();
                            }
                        });
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mTagUpdateDialog.dismiss();
                            }
                        });
                    }
                });

                txtDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The negative button does the deletion and is coloured red. The positive
                        // button only closes both dialogs and changes nothing.
                        deleteDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(TranslationManager.getInstance().getWord("actWarning"))
                            .setMessage(TranslationManager.getInstance().getWord("actDeleteRecordAreYouSure"))
                            .setNegativeButton(TranslationManager.getInstance().getWord("actQSLocked"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The code is read before the row is removed, because
                                    // delete(position) shifts the later rows down and
                                    // getItem(position) would then return the next record.
                                    Database.getInstance(getContext()).deleteOtpRecord(adapterOtpRecords.getItem(position));
                                    adapterOtpRecords.delete(position);
                                    adapterOtpRecords.notifyDataSetChanged();
                                    mDialog.dismiss();
                                }
                            })
                            .setPositiveButton(TranslationManager.getInstance().getWord("actQSNotLocked"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteDialog.dismiss();
                                    mDialog.dismiss();
                                }
                            })
                            .show();
                        // getButton is called after the builder's show(), since the dialog's
                        // buttons are reachable only once it is shown.
                        deleteDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.RED);
                        deleteDialog.show();
                    }
                });
                // Returning true consumes the long press, so the list does not also treat it as a
                // normal item click.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed(){
        SettingsNavigationActivity.instance.showUsersMain();
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onDataReceived(byte[] data) {

    }

    @Override
    public void onDisconnected() {

    }

    /**
     * Holds the row's views so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        TextView txtLabel;
        TextView txtCode;
        TextView txtStartDate;
        TextView txtEndDate;
        TextView txtCreationDate;
    }

    private class OtpRecordsAdapter extends BaseAdapter {
        ArrayList<HashMap<String,String>> mRecordList;
        private LayoutInflater mInflater;
        /**
         * Shared by all rows and reassigned on every getView call, so it is only valid inside that
         * call.
         */
        private ViewHolder holder;

        /**
         * Changes the given maps in place: each "user_start" and "user_end" value keeps only the
         * text before its first space. A value with no space is kept whole, and an empty value
         * stays empty.
         */
        public OtpRecordsAdapter(ArrayList<HashMap<String,String>> lstOtpRecords){
            super();
            mInflater = getLayoutInflater();
            // Keep only the date part of the start and end values
            for (int i = 0; i < lstOtpRecords.size(); i++) {
                // Only existing keys are overwritten during the loop, which is not a structural
                // change, so iterating the key set does not throw.
                for(String j: lstOtpRecords.get(i).keySet()){
                    if(j.equals("user_end")|| j.equals("user_start")){
                        String[] date = lstOtpRecords.get(i).get(j).split(" ");
                        lstOtpRecords.get(i).put(j,date[0]);
                    }
                }
            }
            mRecordList = lstOtpRecords;
        }

        public void clear() {
            mRecordList.clear();
            this.notifyDataSetChanged();
        }

        /**
         * Does not notify the list; the caller calls notifyDataSetChanged afterwards.
         */
        public void delete(int position) {
            mRecordList.remove(position);
        }

        @Override
        public int getCount() {
            return mRecordList.size();
        }

        /**
         * Returns the record's otp_code rather than the map, and the delete handler passes that
         * code to the database.
         */
        @Override
        public String getItem(int i) {
            return mRecordList.get(i).get("otp_code");
        }

        @Override
        public long getItemId(int i) {
            // The row index serves as the id, so ids shift whenever a record is deleted.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // A new row is inflated only when no recycled view is given, and its holder is
            // attached as the tag for reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.row_otp_records, null);
                holder = new ViewHolder();
                holder.txtLabel = convertView.findViewById(R.id.txtLabel);
                holder.txtCode = convertView.findViewById(R.id.txtCode);
                holder.txtStartDate = convertView.findViewById(R.id.txtStartDate);
                holder.txtEndDate = convertView.findViewById(R.id.txtEndDate);
                holder.txtCreationDate = convertView.findViewById(R.id.txtCreationDate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Empty start or end values are replaced in the backing map with the translated
            // "unlimited" word. After the first time a row is drawn, the map holds that text
            // instead of an empty string.
            if(mRecordList.get(position).get("user_start")==""||mRecordList.get(position).get("user_start").equals("")) {
                mRecordList.get(position).put("user_start", TranslationManager.getInstance().getWord("actSetUnlimited"));
            }
            if(mRecordList.get(position).get("user_end")==""||mRecordList.get(position).get("user_end").equals("")){
                mRecordList.get(position).put("user_end", TranslationManager.getInstance().getWord("actSetUnlimited"));
            }
            if(mRecordList.get(position).get("user_tag").contains("act")){
                holder.txtLabel.setText(TranslationManager.getInstance().getWord(mRecordList.get(position).get("user_tag")));
            }else {
                holder.txtLabel.setText(mRecordList.get(position).get("user_tag"));
            }
            holder.txtCode.setText(mRecordList.get(position).get("otp_code"));
            holder.txtStartDate.setText(TranslationManager.getInstance().getWord("actTimeStart")+": "+mRecordList.get(position).get("user_start"));
            holder.txtEndDate.setText(TranslationManager.getInstance().getWord("actTimeEnd")+": "+mRecordList.get(position).get("user_end"));
            // The creation date is shown exactly as stored, without the date trimming applied to
            // start and end.
            holder.txtCreationDate.setText(mRecordList.get(position).get("creation_date"));
            return convertView;
        }
    }
}
