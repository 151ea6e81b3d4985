/*
 * Binds a list of JSON video entries to profile feed rows. Each row shows the user's name, a
 * relative time, an avatar, a thumbnail, a live badge, a title with hashtag spans, and summaries
 * of loves and the latest comment. getView inflates or recycles a row through a ViewHolder, then
 * the private helpers build SpannableStrings with clickable user or video spans and grey or green
 * text. Each helper sets LinkMovementMethod so those spans receive taps. Thumbnail taps go to
 * whichever of the two callback interfaces the constructor received; the listener-less constructor
 * installs none.
 */
package tv.selnoro.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ocpsoft.prettytime.PrettyTime;

import tv.selnoro.android.R;
import tv.selnoro.android.components.CropCircleTransformation;
import tv.selnoro.android.utils.Hashtag;
import tv.selnoro.android.utils.UserClickable;
import tv.selnoro.android.utils.VideoClickable;

public class ItemProfileAdapter extends ArrayAdapter<JSONObject> {

    private Context context;
    /**
     * Set only by the ItemProfileInterface constructor; when non-null, getView routes thumbnail
     * taps to it.
     */
    private ItemProfileInterface listener;
    /**
     * Set only by the ItemProfileInterfaceTwo constructor; it receives both taps and long presses
     * on the thumbnail.
     */
    private ItemProfileInterfaceTwo listenerTwo;
    LayoutInflater inflater;
    /**
     * The same list passed to the ArrayAdapter superclass; getView and the click handlers read
     * rows from it by position.
     */
    ArrayList<JSONObject> objects;
    Activity activity;

    public interface ItemProfileInterface {
        void onItemProfileClick(int pos, JSONObject object, View v, ViewGroup viewGroup);
    }

    /**
     * Unlike ItemProfileInterface this also gets long presses, and the long-press callback is
     * handed the whole row view rather than the tapped thumbnail.
     */
    public interface ItemProfileInterfaceTwo {
        void onItemProfileClick(int pos, JSONObject object, View v, ViewGroup viewGroup);
        void onItemProfileLongClick(int pos,JSONObject object,View v,ViewGroup viewGroup);
    }

    /**
     * Leaves both listeners null, so thumbnails get no click handlers from this adapter; objects
     * must be non-null because its size is logged.
     */
    public ItemProfileAdapter(Context context, int resource, ArrayList<JSONObject> objects) {
        super(context, resource, objects);
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.objects = objects;
        this.context = context;
        Log.e("Data", "" + objects.size());
    }

    public ItemProfileAdapter(Context context, int resource, ArrayList<JSONObject> objects,
                              ItemProfileInterface l) {
        super(context, resource, objects);
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.objects = objects;
        this.context = context;
        this.listener = l;
        Log.e("Data", "" + objects.size());
    }
    public ItemProfileAdapter(Context context, int resource, ArrayList<JSONObject> objects,
                              ItemProfileInterfaceTwo l) {
        super(context, resource, objects);
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.objects = objects;
        this.context = context;
        this.listenerTwo = l;
        Log.e("Data", "" + objects.size());
    }

    /**
     * Writes a comma-separated list of the "name" fields in mData into view, each name linked
     * through UserClickable to its "user_id". A null array or view leaves the TextView untouched.
     */
    private void tagLinks(JSONArray mData,int countLove,TextView view) {
        if (mData == null || view == null) {
            return;
        }

        final int N = mData.length();
        int totalId = N;
        ArrayList<String> txtLove = new ArrayList<>();
        for (int i = 0; i < N; i++) {
            JSONObject lover = mData.optJSONObject(i);
            String love = lover.optString("name");
            // A comma and space follow every name except the last, so names Ann and Bo give "Ann,
            // " and "Bo".
            if(i + 1 != N){
                love = love + ", ";
            }
            txtLove.add(love);
        }

        StringBuilder text = new StringBuilder();
        for (String s : txtLove){
            text.append(s);
        }

        final SpannableString ss = new SpannableString(text.toString());
        // Splitting the joined text on a comma followed by whitespace gives one item per name, so
        // "Ann, Bo" yields ["Ann", "Bo"] and spans 0–3 and 5–7.
        List<String> items = Arrays.asList(text.toString().split("\\s*,\\s"));
        int start = 0;
        for (int i = 0; i < items.size(); i++) {
            String item = items.get(i);
            int end = start+ item.length();

            if (start < end) {
                String userID = null;
                // Names are matched case-insensitively and the scan does not stop, so the last
                // entry with a matching name supplies the id; with no match the span gets a null
                // id.
                for (int j = 0; j < totalId; j++) {
                    JSONObject vidTemp = mData.optJSONObject(j);
                    String loveTemp = vidTemp.optString("name");
                    String loveIdTemp = vidTemp.optString("user_id");

                    if(item.equalsIgnoreCase(loveTemp)){
                        userID = loveIdTemp;
                    }
                }
                ss.setSpan(new UserClickable(context,userID), start, end, 0);
            }
            //next start is plus the length of item and the comma and space we split by, which is two chars.
            start += item.length() + 2;
        }

        // Without LinkMovementMethod the UserClickable spans would not react to taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());


            // countLove is the total love count. Above four, the remainder is appended in grey and
            // is not clickable, so a count of 6 shows "Ann, Bo and 2+".
            if(countLove > 4){
                int totalCountLove = countLove - 4;
                String countLoveText = " and "+totalCountLove+"+";
                SpannableString totalLove = new SpannableString(countLoveText);

                int totalLoveStart = 0;
                int totalLoveEnd = totalLoveStart+countLoveText.length();

                if(totalLoveStart < totalLoveEnd){
                    totalLove.setSpan(new ForegroundColorSpan(Color.rgb(118,118,118)),totalLoveStart,totalLoveEnd,0);
                }
                view.setText(TextUtils.concat(ss, " ", totalLove), TextView.BufferType.SPANNABLE);
            }else{
                view.setText(ss, TextView.BufferType.SPANNABLE);
            }


    }


    /**
     * Turns the whole user string into one UserClickable span for userID; an empty string gets no
     * span because start equals end.
     */
    private void simpleTagLinks(String user,String userID,TextView view) {
        if (user == null || view == null) {
            return;
        }

        final SpannableString ss = new SpannableString(user);

        int start =0;

        int end = start+user.length();

        if (start < end) {
            ss.setSpan(new UserClickable(context,userID), start, end, 0);
        }

        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(ss, TextView.BufferType.SPANNABLE);
    }

    /**
     * Renders "commentator comment": the commentator name links to userID and the comment text is
     * greyed. A null argument leaves the view unchanged.
     */
    private void commentTagLinks(String commentator,String comment,String userID,TextView view) {
        if (commentator == null || comment == null || view == null) {
            return;
        }

        final SpannableString ss = new SpannableString(commentator);

        int start =0;

        int end = start+commentator.length();

        if (start < end) {
            ss.setSpan(new UserClickable(context,userID), start, end, 0);
        }

        //Comment

        final SpannableString commentSS = new SpannableString(comment);

        int commentStart =0;

        int commentEnd = commentStart+comment.length();

        if (commentStart < commentEnd) {
            commentSS.setSpan(new ForegroundColorSpan(Color.rgb(118,118,118)), commentStart, commentEnd, 0);
        }




        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(TextUtils.concat(ss, " ", commentSS), TextView.BufferType.SPANNABLE);
    }

    /**
     * Builds a sentence such as "There are 5 comments on Ann's moment". The count text links to
     * the row object through VideoClickable, the user name links to userID, and "'s" is green. The
     * caller passes count already suffixed with " comments".
     */
    private void countCommentTagLink(String user,String userID,String count,JSONObject object,TextView view) {
        if (user == null || count == null || view == null) {
            return;
        }

        //Count
        final SpannableString countSS = new SpannableString(count);

        int countStart =0;

        int countEnd = countStart+count.length();

        if (countStart < countEnd) {
            countSS.setSpan(new VideoClickable(context,object), countStart, countEnd,0);
        }

        final SpannableString userSS = new SpannableString(user);

        int userStart =0;

        int userEnd = userStart+user.length();

        if (userStart < userEnd) {
            userSS.setSpan(new UserClickable(context,userID), userStart, userEnd, 0);
        }

        // The possessive suffix is a fixed two-character string, so the span range 0 to 2 covers
        // all of it.
        final SpannableString s = new SpannableString("\'s");

        s.setSpan(new ForegroundColorSpan(Color.rgb(156,205,88)),0,2,0);

        //set Text

        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(TextUtils.concat("There are ", countSS, " on ", userSS,  s," moment" ), TextView.BufferType.SPANNABLE);
    }

    /**
     * Returns a [start, end) pair for each run of prefix followed by word characters; for "#fun
     * day #cat" with '#' it yields [0,4] and [9,13].
     */
    public ArrayList<int[]> getSpans(String body, char prefix) {
        ArrayList<int[]> spans = new ArrayList<int[]>();

        Pattern pattern = Pattern.compile(prefix + "\\w+");
        Matcher matcher = pattern.matcher(body);

        // Check all occurrences
        while (matcher.find()) {
            int[] currentSpan = new int[2];
            currentSpan[0] = matcher.start();
            currentSpan[1] = matcher.end();
            spans.add(currentSpan);
        }

        return spans;
    }

    /**
     * On first use the row is inflated and its views are cached in a ViewHolder stored as the tag;
     * recycled rows reuse that holder. Each section below sets visibility or icons in both
     * branches, so a recycled row does not keep the previous row's state.
     */
    @Override
    public View getView(final int pos, View view, final ViewGroup viewGroup) {
        ViewHolder holder = null;
        View vi = view;

        if (vi == null) {
            vi = inflater.inflate(R.layout.inf_item_profile, null);
            holder = new ViewHolder();
            holder.txtTitle = (TextView) vi.findViewById(R.id.inf_txt_item_profile_title);
            holder.txtComments = (TextView) vi.findViewById(R.id.inf_txt_item_profile_comments);
            // The comment text, the count container and the love text start hidden and are shown
            // later only when the row has loves or comments.
            holder.txtComments.setVisibility(View.GONE);
            holder.imgItem = (ImageView) vi.findViewById(R.id.inf_img_item_profile);
            holder.txtUsername = (TextView) vi.findViewById(R.id.frofile_video_username);
            holder.imgAvatar = (ImageView) vi.findViewById(R.id.frofile_video_avatar);
            holder.txtDate = (TextView) vi.findViewById(R.id.friends_video_time);
            holder.btnLogo = (ImageButton)vi.findViewById(R.id.live_logo);
            // Keeps the badge button from taking focus, since a focusable child in a list row can
            // stop the row from receiving item clicks.
            holder.btnLogo.setFocusable(false);
            holder.txtCount = (TextView)vi.findViewById(R.id.inf_txt_item_profile_all_comments);
            holder.imgChat = (ImageView)vi.findViewById(R.id.chat_icon);
            holder.imgLove = (ImageView)vi.findViewById(R.id.love_icon);
            holder.countLayout = (LinearLayout)vi.findViewById(R.id.containerContainer);
            holder.countLayout.setVisibility(View.GONE);
            holder.linearLayout = (LinearLayout)vi.findViewById(R.id.containerLoveProfile);
            holder.containerLove = (LinearLayout)vi.findViewById(R.id.containerLoveText);
            holder.txtLove = (TextView)vi.findViewById(R.id.inf_txt_item_love);
            holder.txtLove.setVisibility(View.GONE);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // Captured for the long-press callback, which reports the whole row view instead of the
        // thumbnail.
        final View finalView = vi;

        JSONObject vid = objects.get(pos);
        Log.e("Row item",vid.toString());

        String userId = vid.optString("user_id");


        if (vid != null) {

            if (holder.txtUsername != null) {
                String f_name = vid.optString("fullname");
                simpleTagLinks(f_name,userId,holder.txtUsername);
            }

            if (holder.txtDate != null) {
                // The "date" value is treated as seconds and multiplied by 1000 for Date, so 60
                // becomes 60000 ms; PrettyTime then formats it relative to now.
                long millisecondsPT = getItem(pos).optLong("date");
                PrettyTime pt = new PrettyTime();
                holder.txtDate.setText(pt.format(new Date(millisecondsPT * 1000)));
            }

            if (holder.imgAvatar != null) {
                String avatar = vid.optString("avatar");
                // Exceptions thrown while setting up the avatar load are printed rather than
                // propagated, so the row is still returned.
                try {

                    Picasso.with(getContext())
                            .load(avatar)
                            .placeholder(R.drawable.avatar_timeline)
                            .transform(new CropCircleTransformation())
                            .into(holder.imgAvatar);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (holder.imgItem != null) {
                String thumb = vid.optString("thumbnail");
                Picasso.with(getContext())
                        .load(thumb)
                        .placeholder(R.drawable.video_big)
                        .into(holder.imgItem);
            }

            // No constructor sets both listener and listenerTwo, so at most one of these blocks
            // installs handlers. Each handler reads objects.get(pos) at tap time, not at bind
            // time.
            if (listener != null) {
                holder.imgItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemProfileClick(pos, objects.get(pos), v, viewGroup);
                    }
                });

            }

            if (listenerTwo != null) {
                holder.imgItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listenerTwo.onItemProfileClick(pos, objects.get(pos), v, viewGroup);
                    }
                });

                holder.imgItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        listenerTwo.onItemProfileLongClick(pos, objects.get(pos), finalView, viewGroup);
                        // Returning true consumes the long press, so no click is delivered after
                        // it.
                        return true;
                    }
                });

            }
            if(holder.btnLogo != null){
                String typeLive = vid.optString("type");
                // Rows whose type is "vod" hide the badge; every other type value shows it.
                if(typeLive.equalsIgnoreCase("vod")){
                    holder.btnLogo.setVisibility(View.GONE);
                }
                else{
                    holder.btnLogo.setVisibility(View.VISIBLE);
                }
            }
            if (holder.txtTitle != null) {



                String title = vid.optString("title");

                // Hashtag

                ArrayList<int[]> hashtagSpans = getSpans(title,'#');

                final SpannableString ss = new SpannableString(vid.optString("title"));

                for (int j = 0; j < hashtagSpans.size(); j++) {
                    int[] hashtagSpan = hashtagSpans.get(j);

                    int hashTagStart = hashtagSpan[0];

                    int hashTagEnd = hashtagSpan[1];

                    ss.setSpan(
                            new Hashtag(context),
                            hashTagStart,
                            hashTagEnd, 0);

                }


                holder.txtTitle.setMovementMethod(LinkMovementMethod.getInstance());
                holder.txtTitle.setText(ss);
            }
            if(holder.txtLove != null){
                // A row without a "latest_love" object or its "user" array shows no loves.
                JSONArray latest_love = vid.optJSONObject("latest_love") == null ? null : vid.optJSONObject("latest_love").optJSONArray("user");
                // Loves are listed only when the user array has at least one entry, and the heart
                // icon turns red or grey to match.
                if(latest_love != null && latest_love.length() > 0){

                     // "count" is read separately from the user array; if it is missing it is 0,
                     // and tagLinks adds no " and N+" suffix.
                     int countLove = getItem(pos).optJSONObject("latest_love").optInt("count");
                     JSONArray mData = getItem(pos).optJSONObject("latest_love").optJSONArray("user");
                     tagLinks(mData, countLove,holder.txtLove);
                     holder.txtLove.setVisibility(View.VISIBLE);
                    holder.imgLove.setBackgroundResource(R.drawable.love_red_icon);
                }else{
                    holder.imgLove.setBackgroundResource(R.drawable.love_grey_icon);
                    holder.txtLove.setVisibility(View.GONE);
                }

            }

            if (holder.txtComments != null) {

                // Only the first entry of latest_comment is rendered. Any exception is printed,
                // leaving the comment views as they were.
                try{
                    JSONArray latest_comment = vid.optJSONArray("latest_comment");
                    if((latest_comment != null && latest_comment.length() > 0)){
                        String comment = vid.optJSONArray("latest_comment").optJSONObject(0).optString("comment");
                        String commentator = vid.optJSONArray("latest_comment").optJSONObject(0).optString("name");
                        String commenterID = vid.optJSONArray("latest_comment").optJSONObject(0).optString("user_id");

                        commentTagLinks(commentator, comment,commenterID,holder.txtComments);
                        holder.txtComments.setVisibility(View.VISIBLE);
                        holder.imgChat.setBackgroundResource(R.drawable.chat_red_icon);
                    }else{
                        holder.txtComments.setVisibility(View.GONE);
                        holder.imgChat.setBackgroundResource(R.drawable.chat_grey_icon);
                    }

                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
            if(holder.txtCount != null){

                JSONArray latest_comment = vid.optJSONArray("latest_comment");
                // The count row appears whenever there is at least one latest comment. Its number
                // comes from the first entry's "count", and the linked name is the row's own
                // fullname and user_id, not the commentator's.
                if((latest_comment != null && latest_comment.length() > 0)){
                    holder.countLayout.setVisibility(View.VISIBLE);
                    try{
                        String count = vid.optJSONArray("latest_comment").optJSONObject(0).optString("count");
                        String text = count+" comments";
                        String fullname = vid.optString("fullname");
                        String uId = vid.optString("user_id");
                        countCommentTagLink(fullname, uId,text,objects.get(pos),holder.txtCount);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }else{
                    holder.countLayout.setVisibility(View.GONE);
                }

            }
        }

        return vi;
    }




    /**
     * Caches the row's child views so that recycled rows skip the findViewById lookups.
     */
    static class ViewHolder {
        protected TextView txtTitle;
        protected TextView txtUsername;
        protected ImageView imgAvatar;
        protected ImageView imgItem;
        protected TextView txtDate;
        protected TextView txtComments;
        protected TextView txtCount;
        protected ImageButton btnLogo;
        protected ImageView imgChat;
        protected ImageView imgLove;
        protected LinearLayout linearLayout;
        protected LinearLayout countLayout;
        protected LinearLayout containerLove;
        protected TextView txtLove;

    }
}
