/*
 * Builds the contact list shown in this fragment's view. Each row of the device's phone-number
 * table becomes a JSON object holding the name, the normalized phone number and the photo id, and
 * the finished list goes to a ContactListAdapter. The query and the loop run on the main thread
 * while the view is created.
 */
package tv.selnoro.android.contact;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.selnoro.android.R;

public class ContactFriendRequestScreen extends Fragment {
    private ArrayList<JSONObject> contactObject = new ArrayList<JSONObject>();
    private ContactListAdapter contactAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.view_contact_list, container, false);
        ListView contactList = (ListView)content.findViewById(R.id.listContact);
        JSONObject contact;
        ContentResolver cr = getActivity().getContentResolver();
        // The Phone table holds the numbers, with each contact's name and photo id beside them.
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

        int size = cur.getCount();
        Log.i("Contact", "Size: "+size);

        // The loop reads exactly getCount() rows and advances one row per pass. With no contacts,
        // the body never runs. A view made again lists the contacts afresh.
        cur.moveToFirst();
        contactObject.clear();

        for(int i=0; i<size; i++){
            contact = new JSONObject();

            try {
                contact.put("name", cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                // Spaces are removed and "+62" becomes "0", so "+62 812 3456" is stored as
                // "08123456".
                String phone = StringUtils.normalizePhoneNumber(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                contact.put("phone", phone);

                // Stored as an int; the adapter shows no photo when it is 0.
                contact.put("imageID", cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_ID)));

                Log.i("Name",cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
                Log.i("Phone", phone);
                Log.i("ImageID", String.valueOf(cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.PHOTO_ID))));
                contactObject.add(i,contact);
                cur.moveToNext();
            }catch(JSONException e){
                e.printStackTrace();
            }
        }

        // The two-argument constructor leaves the listener and buttonState null, so rows get no
        // click action and always show the invite background.
        contactAdapter = new ContactListAdapter(getActivity(),contactObject);
        contactList.setAdapter(contactAdapter);

        return content;
    }
}
