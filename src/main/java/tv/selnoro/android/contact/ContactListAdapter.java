/*
 * Binds each contact JSON object to a row showing the name, phone number, a round photo and an
 * invite button. With the three-argument constructor, a click reports the row to
 * InviteFriendsListener and records the invited state in buttonState by position, so recycled
 * views show the right background. Views are reused through a Holder kept in each view's tag.
 */
package tv.selnoro.android.contact;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;

import tv.selnoro.android.R;
import tv.selnoro.android.components.CropCircleTransformation;

public class ContactListAdapter extends ArrayAdapter<JSONObject>{
    InviteFriendsListener listener;
    List<JSONObject> listUser;
    boolean[] buttonState;

    /**
     * Leaves listener, listUser and buttonState null; getView then sets no click handler.
     */
    public ContactListAdapter(Context context, List<JSONObject> objects) {
        super(context, 0, objects);
    }

    public ContactListAdapter(Context context, List<JSONObject> objects, InviteFriendsListener inviteFriendsListener) {
        super(context, 0, objects);

        listUser = objects;
        listener = inviteFriendsListener;
        // One flag per item, sized by the list at construction, all false at first.
        buttonState = new boolean[objects.size()];
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final Holder h;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.contact_item, null);
            h = new Holder();
            h.nickname = (TextView) convertView.findViewById(R.id.friend_item_tv_nickname);
            h.phoneNumber = (TextView) convertView.findViewById(R.id.friend_item_tv_phone);
            h.ivProfile = (ImageView) convertView.findViewById(R.id.friend_item_iv_profile);
            h.btnAction = (Button)convertView.findViewById(R.id.inf_btn_invite_contact_action);


            convertView.setTag(h);

        } else {
            h = (Holder) convertView.getTag();
        }

        if (listener != null) {
            // Set again on every bind because a recycled view's button must report its current
            // position, not the one it was first made for.
            h.btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("Contact", "invited");
                    listener.onInviteContactClick(position, listUser.get(position), v, parent);
                    h.btnAction.setBackgroundResource(R.drawable.invited_button);
                    buttonState[position] = true;

                }
            });
        }

        // The state is reapplied on each bind, since a recycled view may carry another row's
        // invited background.
        if(buttonState != null && buttonState[position]){
            h.btnAction.setBackgroundResource(R.drawable.invited_button);
        }else{
            h.btnAction.setBackgroundResource(R.drawable.invite_button);
        }



        try {
            JSONObject contact = getItem(position);
            h.nickname.setText(contact.optString("name"));
            h.phoneNumber.setText(contact.optString("phone"));

            // optInt gives 0 when the key is missing, and the check below treats 0 as no photo.
            int picId = contact.optInt("imageID");

            // The photo is decoded on the main thread on every bind. When picId is 0, the
            // ImageView is cleared of whatever image the recycled view had.
            if(picId!=0)
                h.ivProfile.setImageBitmap(new CropCircleTransformation().transform(fetchThumbnail(picId)));
            else
                h.ivProfile.setImageDrawable(null);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return convertView;
    }

    private class Holder {
        TextView    nickname,phoneNumber;
        ImageView   ivProfile;
        Button btnAction;
    }

    /**
     * Looks up the photo's Data row by its id and decodes the PHOTO blob. Returns null when there
     * is no row, when the blob is null, or when the bytes don't decode.
     */
    final Bitmap fetchThumbnail(final int thumbnailId){
        final String[] PHOTO_BITMAP_PROJECTION = new String[] {
                ContactsContract.CommonDataKinds.Photo.PHOTO
        };

        final Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, thumbnailId);
        final Cursor cursor = getContext().getContentResolver().query(uri, PHOTO_BITMAP_PROJECTION, null, null, null);
        Bitmap thumbnail = null;
        try {
            if (cursor.moveToFirst()) {
                final byte[] thumbnailBytes = cursor.getBlob(0);
                if (thumbnailBytes != null) {
                    thumbnail = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);
                }
            }
        } finally {
            // Closed in finally so the cursor is released even when decoding throws.
            cursor.close();
        }
        return thumbnail;
    }

    /**
     * Receives the row position, its JSON object, the clicked button and the list view.
     */
    public interface InviteFriendsListener {
        void onInviteContactClick(int position, JSONObject object, View view, ViewGroup parent);
    }
}
