/*
 * Fragment whose rows open the profile, show the user agreement from the app's assets, sync
 * contacts once READ_CONTACTS is granted, and switch the skin between dark and light. The contact
 * sync writes each name and number as UTF-8 to Constans.CONTACT_FILE_PATH, then sends a broadcast
 * that only this app can receive.
 */
package com.lanremex.laxasfit.function.home.fragment;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.lanremex.laxasfit.Constans;
import com.lanremex.laxasfit.R;
import com.lanremex.laxasfit.base.activity.WebViewActivity;
import com.lanremex.laxasfit.base.permission.OnPermissionCallback;
import com.lanremex.laxasfit.base.permission.PermissionsMG;
import com.lanremex.laxasfit.function.userinfo.activity.UserInfoActivity;
import com.lhzl.skin.SkinManager;
import com.lhzl.skin.SkinType;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

/**
 * The my page: the profile, the user agreement, contacts sync and night mode.
 */
public class MyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_my, container, false);
        root.findViewById(R.id.my_user_info_rl).setOnClickListener(v -> startActivity(new Intent(getActivity(), UserInfoActivity.class)));
        root.findViewById(R.id.my_agreement_rl).setOnClickListener(v -> startActivity(new Intent(getActivity(), WebViewActivity.class)
                .putExtra("title", getString(R.string.user_agreement))
                .putExtra("url", "file:///android_asset/agreement.html")));
        // The sync runs only from hasPermission; a refusal does nothing.
        root.findViewById(R.id.my_contacts_rl).setOnClickListener(v -> PermissionsMG.with(getActivity())
                .permission(Collections.singletonList(Manifest.permission.READ_CONTACTS)).request(new OnPermissionCallback() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        syncContacts();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                    }
                }));
        CompoundButton nightSw = root.findViewById(R.id.my_night_sw);
        // The switch is checked before its listener is set, so showing the current skin doesn't
        // switch it.
        nightSw.setChecked(SkinManager.getInstance().getCurSkinType() == SkinType.SKIN_LIST_DARK);
        // A change applies the chosen skin right away.
        nightSw.setOnCheckedChangeListener((button, checked) ->
                SkinManager.getInstance().setCurSkinType(checked ? SkinType.SKIN_LIST_DARK : SkinType.SKIN_LIST_LIGHT));
        return root;
    }

    /**
     * Writes the phone's contacts to the contacts file (name, 00, number, 00 each), then asks
     * MainActivity to send it to the band.
     */
    private void syncContacts() {
        // Both the cursor and the file close when the block ends; the file is opened without
        // append, so each sync overwrites it.
        try (Cursor cursor = requireContext().getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
             FileOutputStream out = new FileOutputStream(Constans.CONTACT_FILE_PATH)) {
            // A null cursor writes nothing, but the broadcast is still sent for the empty file.
            while (cursor != null && cursor.moveToNext()) {
                // Columns 0 and 1 follow the projection, name then number, so Ann and 123 become
                // Ann, 0, 123, 0.
                for (int i = 0; i < 2; i++) {
                    out.write(cursor.getString(i).getBytes(StandardCharsets.UTF_8));
                    out.write(0);
                }
            }
        } catch (IOException e) {
            // A write failure stops here, before the broadcast.
            return;
        }
        // setPackage limits the broadcast to receivers in this app.
        requireContext().sendBroadcast(new Intent("com.lanremex.laxasfit.syncContact").setPackage(requireContext().getPackageName()));
    }
}
