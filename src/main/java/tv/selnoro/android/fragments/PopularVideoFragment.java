/*
 * Shows one popular video as a card. newInstance stores an ItemVideo in the arguments bundle, and
 * onCreate reads it back. onCreateView finds the views, and onActivityCreated fills them with the
 * thumbnail, title, uploader name, follower count and watching count.
 */
package tv.selnoro.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import tv.selnoro.android.R;
import tv.selnoro.android.base.BaseFragment;
import tv.selnoro.android.model.ItemVideo;

public class PopularVideoFragment extends BaseFragment {

    /**
     * Bundle key written by newInstance and read by onCreate.
     */
    private static final String POPULAR_VIDEO = "PopularVideo";

    private ItemVideo itemVideo;
    private ImageView imgVideo;
    private TextView txtTitle, txtUsername, txtWatching, txtFollowers;

    public static PopularVideoFragment newInstance(ItemVideo itemVideo){
        PopularVideoFragment popularVideoFragment = new PopularVideoFragment();
        Bundle bundle = new Bundle();
        // The video is stored as a Serializable, so it can be read back in onCreate.
        bundle.putSerializable(POPULAR_VIDEO, itemVideo);
        popularVideoFragment.setArguments(bundle);
        return popularVideoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment created without arguments gets null here.
        itemVideo = (ItemVideo)(getArguments() != null ? getArguments().getSerializable(POPULAR_VIDEO) : null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_popular_video, container, false);
        initializeViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initializeProcess();
    }

    @Override
    public void initializeViews(View view) {
        super.initializeViews(view);
        imgVideo = (ImageView) view.findViewById(R.id.img_home_popular_video);
        txtTitle = (TextView) view.findViewById(R.id.txt_home_popular_video_title);
        txtUsername = (TextView) view.findViewById(R.id.txt_home_popular_video_username);
        txtWatching = (TextView) view.findViewById(R.id.txt_home_popular_video_total_watching);
        txtFollowers = (TextView) view.findViewById(R.id.txt_home_popular_video_total_followers);
    }

    @Override
    public void initializeProcess() {
        super.initializeProcess();
        // Only the image load is inside the try; any exception there is printed, and the
        // placeholder shows until the thumbnail arrives.
        try{ Picasso.with(getActivity()).load(itemVideo.getThumbnails()).placeholder(R.drawable.video_big).into(imgVideo);}catch (Exception ex){ex.printStackTrace();}
        txtTitle.setText(itemVideo.getTitle());
        txtUsername.setText(itemVideo.getUsers().getName());
        // For example, 25 followers gives "Followers 25"; the watching line below follows the same
        // pattern.
        txtFollowers.setText("Followers " + itemVideo.getUsers().getTotalFollowers());
        txtWatching.setText("Watching " + itemVideo.getTotalWatching());
    }

}
