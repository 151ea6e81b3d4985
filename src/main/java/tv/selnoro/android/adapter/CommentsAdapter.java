/*
 * Displays Comments model objects from a LinkedList as rows of comment text, time and an avatar
 * image taken from a resource id. The list is kept by reference, so the caller's changes show the
 * next time rows are bound; getView reads each row's fields from it by position and recycles rows
 * through a ViewHolder tag.
 */
package tv.selnoro.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;

import tv.selnoro.android.R;
import tv.selnoro.android.model.Comments;

public class CommentsAdapter extends BaseAdapter {
	Activity activity;
	LayoutInflater inflater;
	/**
	 * LinkedList.get walks the list from its nearer end, so each bound row costs time in
	 * proportion to its distance from that end.
	 */
	LinkedList<Comments> listItem;
	public CommentsAdapter(Activity activity, LinkedList<Comments> listItem)
	{
		this.activity = activity;
		this.inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listItem = listItem;
	}
	@Override
	public int getCount() {
		// The row count follows the list size at the time of the call.
		return listItem.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.inf_item_comments, null);
			holder.txtComment = (TextView)view.findViewById(R.id.inf_txt_item_comments);
			holder.txtTime = (TextView)view.findViewById(R.id.inf_txt_item_comments_time);
			holder.imgAvatar = (ImageView)view.findViewById(R.id.inf_img_item_comments_avatar);
			
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder)view.getTag();
		}
		holder.txtComment.setText(listItem.get(position).getComment());
		holder.txtTime.setText(listItem.get(position).getTime());
		// The avatar value goes to setImageResource, so Comments must supply a drawable resource
		// id rather than a URL.
		holder.imgAvatar.setImageResource(listItem.get(position).getAvatar());
		return view;
	}
	
	/**
	 * Caches the three child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView txtComment;
		TextView txtTime;
		ImageView imgAvatar;
	}

}
