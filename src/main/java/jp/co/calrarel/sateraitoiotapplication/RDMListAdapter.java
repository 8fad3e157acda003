/*
 * Supplies the single editable row of the RDM settings list. Each getView call loads the stored
 * user record from Userdb, fills the domain, user, key and device-name fields and the auto-login
 * box, and wires listeners that copy every field back into the shared userInfo object. Nothing
 * reaches the database until saveRDM writes that object through Userdb.update. userInfo is only
 * assigned inside getView, so getView must run at least once before saveRDM.
 */
package jp.co.calrarel.sateraitoiotapplication;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import jp.co.calrarel.sateraitoiotapplication.db.UserInfomation;
import jp.co.calrarel.sateraitoiotapplication.db.Userdb;

public class RDMListAdapter extends ArrayAdapter<String> {

    Context context;
    Userdb userHelpers;
    LayoutInflater mInflater;

    public RDMListAdapter(Context context) {
        super(context, 0);
        this.context = context;
        mInflater = LayoutInflater.from(this.context);
        packageManager = this.context.getPackageManager();
        userHelpers = new Userdb(this.context);
    }

    PackageManager packageManager;
    /**
     * Shared by getView, the listeners it creates and saveRDM; every getView call replaces it with
     * a fresh database read.
     */
    UserInfomation userInfo;
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // A new row is inflated on every call and convertView is ignored, so each call also
        // rebinds freshly loaded data.
        View view = mInflater.inflate(R.layout.adapter_list_item_rdm, parent, false);
        userInfo = userHelpers.selectAll(context);

        // With no stored record a blank object is used, so the fields stay empty and saveRDM later
        // updates with that object.
        if(userInfo == null){
            userInfo = new UserInfomation();
        }

        EditText editRDMDomain = view.findViewById(R.id.editRDMDomain);
        EditText editUserID = view.findViewById(R.id.editRDMUser);
        EditText editRDMID = view.findViewById(R.id.editRDMKey);
        EditText editDeviceName = view.findViewById(R.id.editRDMDeviceName);
        final CheckBox checkBox = view.findViewById(R.id.checkRDMAutoLogin);

        if(userInfo.getDomain() != null){
            editRDMDomain.setText(userInfo.getDomain());
        }

        if(userInfo.getUserID() != null){
            editUserID.setText(userInfo.getUserID());
        }

        if(userInfo.getRDMID() != null){
            editRDMID.setText(userInfo.getRDMID());
        }

        if(userInfo.getDeviceName() != null){
            editDeviceName.setText(userInfo.getDeviceName());
        }
        // Any non-zero stored value checks the box, while the listeners only ever write back 0 or
        // 1.
        if(userInfo.getAutoLogin() == 0){
            checkBox.setChecked(false);
        }else{
            checkBox.setChecked(true);
        }

        // The watcher is attached after the fields are filled, so the initial setText calls don't
        // write into userInfo. It reads the field userInfo, not a captured copy, so it updates
        // whichever object the latest getView call loaded.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                userInfo.setDomain(editRDMDomain.getText().toString());
                userInfo.setUserID(editUserID.getText().toString());
                userInfo.setRDMID(editRDMID.getText().toString());
                userInfo.setDeviceName(editDeviceName.getText().toString());
                if(checkBox.isChecked()){
                    userInfo.setAutoLogin(1);
                }else{
                    userInfo.setAutoLogin(0);
                }
            }
        };

        editRDMDomain.addTextChangedListener(textWatcher);
        editUserID.addTextChangedListener(textWatcher);
        editRDMID.addTextChangedListener(textWatcher);
        editDeviceName.addTextChangedListener(textWatcher);

        // A click copies all four texts as well, so toggling auto-login alone still leaves
        // userInfo matching the whole row.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userInfo.setDomain(editRDMDomain.getText().toString());
                userInfo.setUserID(editUserID.getText().toString());
                userInfo.setRDMID(editRDMID.getText().toString());
                userInfo.setDeviceName(editDeviceName.getText().toString());
                if(checkBox.isChecked()){
                    userInfo.setAutoLogin(1);
                }else{
                    userInfo.setAutoLogin(0);
                }
            }
        });

        return view;
    }

    /**
     * Edits since the last getView exist only in userInfo until this call writes them.
     */
    public void saveRDM(){
        userHelpers.update(userInfo);
    }
}
