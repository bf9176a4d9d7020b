/*
 * Shows a list of event objects split into two sections, with row 0 and the row at
 * secondHeaderPosition drawn as headers instead of events. Each row uses the event_item layout,
 * which holds both a header container and the event content. getView fills in the event fields,
 * then shows one part and hides the other according to the position. Whatever object sits at those
 * two positions is never shown, so the list needs an entry there for each header.
 */
package org.lanbebex.armgen100.customclasses;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.lanbebex.armgen100.AppManager;
import org.lanbebex.armgen100.R;
import org.lanbebex.armgen100.imageloader.ImageLoader;

public class SectionListAdapter extends BaseAdapter {
	
	    private LayoutInflater inflater=null;
	    private ArrayList<JSONObject> eventsJs;
	    public int totalHeight;
	    Activity activity;
	    ImageLoader imageLoader;
	    /**
	     * Index of the "Past events" header row. With five items and a value of 3, rows 0 and 3
	     * are headers, rows 1 and 2 fall under the first header and row 4 under the second.
	     */
	    private int secondHeaderPosition;
	    

	    public SectionListAdapter(Activity a, ArrayList<JSONObject> eventsArray, int secondHeaderPosition ) {
	        inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        activity = a;
	        imageLoader=new ImageLoader();
	    	this.eventsJs = eventsArray;
	    	this.secondHeaderPosition = secondHeaderPosition;
	    }


		/**
		 * Only the list is replaced. secondHeaderPosition keeps its constructor value, so the new
		 * list must put its second header at the same index.
		 */
		public void reloadData(ArrayList<JSONObject> eventsArray ) {
	    	this.eventsJs = eventsArray;
			notifyDataSetChanged();
		}



	    @Override
	    public int getCount()
	    {
	    	if(eventsJs != null){
		    	return eventsJs.size();
	    	} else return 0;
	    }
	    


	    @Override
	    public JSONObject getItem(int position)
	    {
	  		// An out-of-range position throws IndexOutOfBoundsException from ArrayList.get.
	  		return eventsJs.get(position);
	    }



	    @Override
	    public long getItemId(int position)
	    {
	        return AppManager.getJsonInt(eventsJs.get(position), "id");
	    }

	    private static class ViewHolder
        {
	    	RelativeLayout eventHeader;
	    	RelativeLayout item_content;
            ImageView event_image;
            TextView event_title;
            TextView txt_location;
            TextView txt_date;
            TextView txt_time;
        }

	    
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	    	View vi = convertView;
	    	final ViewHolder holder;

	        if (convertView==null) {
	            holder = new ViewHolder();
	            vi = inflater.inflate(R.layout.event_item, null);
	            holder.event_image = (ImageView) vi.findViewById(R.id.event_image);
	            holder.event_title = (TextView) vi.findViewById(R.id.event_title );
	            holder.txt_location =(TextView) vi.findViewById(R.id.txt_location);
	            holder.txt_date = (TextView) vi.findViewById(R.id.txt_date);
	            holder.txt_time = (TextView) vi.findViewById(R.id.txt_time );
	            holder.eventHeader = (RelativeLayout) vi.findViewById(R.id.event_item);
	            holder.item_content = (RelativeLayout) vi.findViewById(R.id.event_item_content);

	            vi.setTag(holder);
	        }
	        else
	            holder=(ViewHolder)vi.getTag();
	    
	        JSONObject selectedCatObj = eventsJs.get(position);
	    
	        // Reset to the placeholder because a recycled row may still show another event's
	        // picture.
	        holder.event_image.setImageResource(R.drawable.about_passive_icon);
			holder.txt_date.setText(AppManager.getJsonString(selectedCatObj, "date"));
			holder.event_title.setText(AppManager.getJsonString(selectedCatObj, "title"));
			holder.txt_location.setText(AppManager.getJsonString(selectedCatObj, "destination"));
			holder.txt_time.setText(AppManager.getJsonString(selectedCatObj, "time_start") +"-"+ AppManager.getJsonString(selectedCatObj, "time_end"));

			// The thumbnail is requested for every row, header rows included, whether or not the
			// event names an image.
			String url = AppManager.getJsonString(selectedCatObj, "image_thumbnail").replaceAll("amp;", "");
			String eventImageUrl = AppManager.getInstanse().getUrlForEvent_Image_Thumbnail(url);
			imageLoader.DisplayImage(eventImageUrl, holder.event_image);
			holder.eventHeader.setVisibility(View.VISIBLE);
			
			
			// the first row and the row at secondHeaderPosition are shown as section headers
			if (position == 0){
		    	holder.eventHeader.setVisibility(View.VISIBLE);
		    	holder.item_content.setVisibility(View.GONE);
	            // Clearing is needed because a recycled header row still holds the TextView from
	            // its last use. Without it, labels would stack up.
	            holder.eventHeader.removeAllViews();
				String label = "Upcoming events";
	            setSection(holder.eventHeader, label);
	    	} else if ( position == secondHeaderPosition ) {
		    	holder.eventHeader.setVisibility(View.VISIBLE);
		    	holder.item_content.setVisibility(View.GONE);
	            holder.eventHeader.removeAllViews();
				String label = "Past events";
	            setSection(holder.eventHeader, label);
	    	} else {
		    	// Both visibilities are set on every call because a recycled view may have been a
		    	// header last time, with its content gone and its header shown.
		    	holder.item_content.setVisibility(View.VISIBLE);
		    	holder.eventHeader.setVisibility(View.GONE);
	    	}
	    	
			return vi;

	}
	   /**
	    * Builds the header label in code: black 18sp text, centred vertically, with 20-pixel
	    * padding on the left, top and bottom, on a white background set on the container.
	    */
	   private void setSection(RelativeLayout layout, String title) {

	        TextView tv = new TextView(activity);
	        layout.setBackgroundColor(activity.getResources().getColor(R.color.White));
	        tv.setTextColor(Color.BLACK);
	        tv.setText(title);
	        tv.setTextSize(18);
	        tv.setPadding(20, 20, 0, 20);
	        tv.setGravity(Gravity.CENTER_VERTICAL);


	        layout.addView(tv);
	    }

}
