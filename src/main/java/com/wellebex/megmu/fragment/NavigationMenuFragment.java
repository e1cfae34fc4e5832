/*
 * Builds a sectioned menu list from the config array "menus", where each section is an array of
 * item objects, and opens an item's action as a module when it is tapped. onInitPage loads the
 * items, builds the adapter, applies style colors from the config and only then attaches the
 * adapter. A divider entry comes before every section and is drawn as an invisible 12dp spacer.
 * Configured style colors override the adapter's default text and background colors and the
 * pressed and normal colors of the row selector.
 */
package com.wellebex.megmu.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.GMUBaseFragment;
import com.wellebex.megmu.R;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigationMenuFragment extends GMUBaseFragment {

	private static boolean isMenuFragment = false;
	
    public String getGMUName() {
    	return "nav_menu";
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
	}

	@Override
	protected View onCreateContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_navigation_menu, null);
		return view;

	}	
	
	protected NavigationMenuAdapter mAdapter;
	protected ListView mListView;
	
	@Override
	protected void onInitPage() {
		// The adapter is created before applyGmuConfig because that method writes into it, and
		// setAdapter comes last so the first rows already use the configured colors.
		mListView = (ListView) findViewById(R.id.lh_list);

	       // set up our list adapter
		mAdapter = new NavigationMenuAdapter(getActivity(), loadMenus());
		
        mListView.setSelector(createSelector());

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
            	onListItemClick(adapterView, position);
            }
		});
		
		applyGmuConfig();

		mListView.setAdapter(mAdapter);	
	}
	
	
	/**
	 * Ignores null and divider rows; a row built from a null JSON object has neither URL nor title
	 * and opens nothing.
	 */
	protected void onListItemClick(AdapterView<?> adapterView, int position) {
		final ListItem listItem = (ListItem) adapterView.getItemAtPosition(position);
		
		if(listItem == null)
			return;
		
		if(listItem.isDivider)
			return;
		
		if(listItem.gmuURL != null || listItem.title !=null){
			GmuManager.getInstance().openGmu(getActivity(), listItem.gmuURL, listItem.params, null);
		}
	}

	protected void applyGmuConfig(){
		if( mGmuConfig!=null ){
			JSONObject style = mGmuConfig.getStyle();
	        if( style!=null && mGmuConfig!=null) {

				// Integer.MIN_VALUE counts as a color that is not configured, so the adapter's
				// defaults stay for that key.
				int color = mGmuConfig.getStyleColor("textColor");
				if(color != Integer.MIN_VALUE)
				{
					mAdapter.setTextColor(color);
					
				}
				
				color = mGmuConfig.getStyleColor("tableCellBackgroundColor");
				if(color != Integer.MIN_VALUE)
				{
					mAdapter.setBackgroundColor(color);
					
				}
				
				color = mGmuConfig.getStyleColor("seperatorLineColor");
				if(color != Integer.MIN_VALUE){
					mAdapter.setDividerColor(color);
				}		
				
				color = mGmuConfig.getStyleColor("backgroundColor");
				if(color != Integer.MIN_VALUE){
					mListView.setBackgroundColor(color);
				}				
	        }
		}
	
	}
	
	  /**
	   * Pressed and enabled rows show tableCellHighlightedColor (transparent by default), all
	   * other rows tableCellBackgroundColor (white by default); the pressed entry is added first
	   * because a StateListDrawable uses the first state set that matches.
	   */
	  StateListDrawable createSelector() {
			int highLightColor = getResources().getColor(android.R.color.transparent);
			highLightColor =mGmuConfig.getStyleColor("tableCellHighlightedColor", highLightColor);
			
			int normalColor = getResources().getColor(R.color.white);
			normalColor =mGmuConfig.getStyleColor("tableCellBackgroundColor", normalColor);
			
	        StateListDrawable selector = new StateListDrawable();
	        ColorDrawable highLightDrawable = new ColorDrawable(highLightColor);
	        ColorDrawable normalColorDrawable = new ColorDrawable(normalColor);
	        selector.addState(new int[]{ android.R.attr.state_pressed,android.R.attr.state_enabled}, highLightDrawable);   
	        selector.addState(new int[]{ android.R.attr.state_enabled}, normalColorDrawable);   
	        selector.addState(new int[]{ },normalColorDrawable);   
	        return selector;
 }
	
	/**
	 * Returns an empty array when the config or "menus" is missing. Example: menus [[a,b],[c]]
	 * yields divider, a, b, divider, c.
	 */
	ListItem[] loadMenus(){
		ArrayList<ListItem> items = new ArrayList<ListItem>();
		
		if(mGmuConfig == null)
			return items.toArray(new ListItem[0]);
		
		JSONObject config = mGmuConfig.getConfig();
		if(config == null)
			return items.toArray(new ListItem[0]);
		
		JSONArray menus = config.optJSONArray("menus");
		if(menus == null)
			return items.toArray(new ListItem[0]);
		
		int length = menus.length();
		
		for(int section =0;section<length;section++){
			
				items.add(new ListItem(true));
			
			JSONArray subMenus = menus.optJSONArray(section);
			int sublength = subMenus.length();
			for(int row = 0;row<sublength;row++)
			{
				items.add(new ListItem(subMenus.optJSONObject(row)) );
			}
			
		}
		
		return items.toArray(new ListItem[0]);

	}
	
	/**
	 * Either a divider (isDivider true, all fields null) or a menu row built from a JSON object.
	 */
	public static class ListItem {
		public String iconName;
		public String gmuURL;
		public JSONObject params;
		//title may be null;
		public String title;
		
		public boolean isDivider;
		
		public ListItem(boolean isDivider){
			this.isDivider = isDivider;
		}
		/**
		 * optString gives "" for missing keys, so a non-null menu object leaves title, icon and
		 * action empty but never null.
		 */
		public ListItem(JSONObject menu){
			if(menu != null)
			{
				title = menu.optString("title"); 
				iconName = menu.optString("icon");
				gmuURL = menu.optString("action");
				params = menu.optJSONObject("params");
			}
		}

		/**
		 * ArrayAdapter shows toString for each item, so this is the row text.
		 */
		@Override
		public String toString() {
			return title;
		}
		
	}
	
	/**
	 * The colors are set by applyGmuConfig before the list shows; dividerColor stays 0 unless
	 * "seperatorLineColor" is configured, and the font size is fixed at 16.
	 */
	public class NavigationMenuAdapter  extends ArrayAdapter<ListItem>{
		
		float fontSize;
		int fontColor;
		int itemBgColor;
		int dividerColor;
		
		public void setTextColor(int color)
		{
			this.fontColor = color;
		}
		
		public void setBackgroundColor(int bgColor)
		{
			this.itemBgColor = bgColor;
		}
		
		public void setDividerColor(int dividerColor){
			this.dividerColor =dividerColor;
		}
		
		public NavigationMenuAdapter(Context context, NavigationMenuFragment.ListItem[] objects) {
			super(context, R.layout.qii_setting_simple_list_item, objects);
			this.fontColor = context.getResources().getColor(R.color.qii_listview_item_font_color);
			this.itemBgColor = context.getResources().getColor(R.color.white);
			
			fontSize = 16f;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItem listitem = this.getItem(position);
			
			View view;

			// A divider is a 12dp spacer that copies the list's background, cannot be clicked and
			// stays invisible.
			if(listitem.isDivider){
				view = new View(parent.getContext());
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(
		                AbsListView.LayoutParams.MATCH_PARENT,GmuUtils.dip2px(parent.getContext(), 12) );
		        view.setLayoutParams(param);
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
		        	view.setBackground(parent.getBackground());
		        }else{
		        	view.setBackgroundDrawable(parent.getBackground());
		        }		        
		        view.setClickable(false);
		        view.setVisibility(View.INVISIBLE);
			}else{
				// Every call inflates a new row and ignores convertView.
				view = View.inflate(parent.getContext(), R.layout.qii_setting_simple_list_item, null);
				
				view.setBackgroundDrawable(createSelector());
				
				ImageView iv = (ImageView) view.findViewById(R.id.img);
				ImageView arrow = (ImageView) view.findViewById(R.id.img_arrow);
				arrow.setImageResource(R.drawable.arrow_right);
				TextView textView = (TextView)view.findViewById(R.id.text);
				View listDivider = view.findViewById(R.id.list_divider);
				
				// The separator line is made visible only when the next item is a regular row, so
				// the last row of a section and of the list gets none.
				if(position < getCount()-1 && !this.getItem(position+1).isDivider){
					listDivider.setVisibility(View.VISIBLE);
				}
				textView.setTextColor(fontColor);
				textView.setBackgroundColor(itemBgColor);
				listDivider.setBackgroundColor(dividerColor);
				
				textView.setTextSize(fontSize);
				
				textView.setText(listitem.title);	
				
				String iconName = listitem.iconName;
				// The icon is read as gmu/gmu_icon/<icon>.png from assets when no module file path
				// is set, otherwise from under that path; any failure is ignored and the image is
				// left unset.
				try{
					if(iconName != null){
						InputStream in;
						if(TextUtils.isEmpty(GmuManager.getInstance().getGmuFilePath())){
							in = getActivity().getAssets().open(String.format("gmu/gmu_icon/%s.png", listitem.iconName));
						}else{
							in = new FileInputStream(GmuManager.getInstance().getGmuFilePath()+ String.format("gmu/gmu_icon/%s.png", listitem.iconName));
						}
						Bitmap bmp = BitmapFactory.decodeStream(in);
						iv.setImageBitmap(bmp);
						in.close();
					}
				}catch (Exception e){}
			}
			return view;
		}
	}
}
