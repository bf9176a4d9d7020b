/*
 * Binds a JSONArray of event objects to list rows, one row per array element, using the event_item
 * layout. The array comes in through the constructor or reloadData. The list then calls getCount,
 * getItem and getView for each visible row. getView reuses recycled rows through a ViewHolder kept
 * in the view's tag, fills the text from the event's keys, and starts ImageLoader only when the
 * event names a thumbnail.
 */
package org.lanbebex.armgen100.customclasses;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lanbebex.armgen100.AppManager;
import org.lanbebex.armgen100.R;
import org.lanbebex.armgen100.imageloader.ImageLoader;

public class EventListAdapter extends BaseAdapter {
	
	    private LayoutInflater inflater=null;
	    private JSONArray eventsJs;
	    public int totalHeight;
	    Activity activity;
		ImageLoader imageLoader;

	    public EventListAdapter(Activity a, JSONArray  events) {
	        inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        eventsJs = events;
	        activity = a;
	        imageLoader=new ImageLoader();
	    }


		/**
		 * Replaces the whole array and asks the list to redraw. The array reference is held as
		 * given, so later changes to it show up on the next redraw.
		 */
		public void reloadData(JSONArray eventsArray ) {
			this.eventsJs = eventsArray;
			notifyDataSetChanged();
		}


	    @Override
	    public int getCount()
	    {
	    	// A null array gives an empty list instead of an exception.
	    	if(eventsJs != null){
		    	return eventsJs.length();
	    	} else return 0;
	    }
	    


	    @Override
	    public JSONObject getItem(int position)
	    {
	        return AppManager.getJsonObject(eventsJs, position);
	    }



	    @Override
	    public long getItemId(int position)
	    {
	        return AppManager.getJsonInt(AppManager.getJsonObject(eventsJs, position), "id");
	    }

		static class ViewHolder {
            ImageView event_image;
            TextView event_title;
            TextView txt_location;
            TextView txt_date;
            TextView txt_time;
		}
	    
	    @SuppressLint("NewApi")
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	View vi = convertView;
	    	final ViewHolder holder;
	    	// Only a fresh row is inflated and has its child views looked up. A recycled row
	    	// already carries its ViewHolder in the tag, so those findViewById calls are skipped.
	    	if (convertView==null){
	    		Log.e("Info","convertView is null");    
	    	vi = inflater.inflate(R.layout.event_item, parent, false);	    	
	    	holder = new ViewHolder();
            holder.event_image = ((ImageView) vi.findViewById(R.id.event_image));
            holder.event_title = ((TextView) vi.findViewById(R.id.event_title));
            holder.txt_location = ((TextView) vi.findViewById(R.id.txt_location));
            holder.txt_date = ((TextView) vi.findViewById(R.id.txt_date));
            holder.txt_time = ((TextView) vi.findViewById(R.id.txt_time));

	        vi.setTag( holder );
	    	} else 
	    	holder=(ViewHolder)vi.getTag();
	    
	    // The placeholder is set first because a recycled row may still show the previous event's
	    // picture. It stays when no thumbnail is loaded.
	    holder.event_image.setImageResource(R.drawable.about_passive_icon);
		Log.e("Info", "position = "+position);
		holder.txt_date.setText(AppManager.getJsonString(getItem(position), "date"));
		holder.event_title.setText(AppManager.getJsonString(getItem(position), "title"));
		holder.txt_location.setText(AppManager.getJsonString(getItem(position), "destination"));
		// Start and end times are joined with a hyphen, so "10:00" and "12:00" show as
		// "10:00-12:00".
		holder.txt_time.setText(AppManager.getJsonString(getItem(position), "time_start") +"-"+ AppManager.getJsonString(getItem(position), "time_end"));

		// Removing every "amp;" turns an HTML-escaped "&amp;" back into "&", so
		// "a.jpg?w=1&amp;h=2" becomes "a.jpg?w=1&h=2".
		String url = AppManager.getJsonString(getItem(position), "image_thumbnail").replaceAll("amp;", "");
		String eventImageUrl = AppManager.getInstanse().getUrlForEvent_Image_Thumbnail(url);

		// a bare site address means the event has no thumbnail
		if(eventImageUrl.contentEquals(AppManager.getInstanse().getUrlForEvent_Image_Thumbnail(""))){
			Log.e("Info", "No Image!!!!");		
		} else{ 
			imageLoader.DisplayImage(eventImageUrl, holder.event_image);
			Log.e("Info", "eventImageUrl = "+eventImageUrl);

		}
		
		return vi;
	}

}
