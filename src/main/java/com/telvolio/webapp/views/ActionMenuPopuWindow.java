/*
 * Builds a dropdown popup that lists BottomMenu entries, each row showing the entry's name in its
 * own color. The constructor inflates the layout, binds the list to the adapter, and fixes the
 * popup width to a fraction of the screen. Row clicks reach the caller only after onEventCallback
 * registers a listener on the same ListView the constructor built.
 */
package com.telvolio.webapp.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvolio.kiujimw.R;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.telvolio.webapp.modes.BottomMenu;
import com.telvolio.webapp.utils.ListViewUtils;
import com.telvolio.webapp.utils.Utils;

import java.util.List;

public class ActionMenuPopuWindow extends PopupWindow{
	
	private ListView lv;
	private Context mContext;
	private MenuAdapter adapter;

	@SuppressWarnings("deprecation")
	public ActionMenuPopuWindow( Context context,List<BottomMenu> datas,int menuCount) {
		super( context);
		 mContext=context;
		 LayoutInflater mLayoutInflater = LayoutInflater.from(context);  
	     View view = mLayoutInflater.inflate(R.layout.action_bar_menu, null); 
	     lv=(ListView) view.findViewById(R.id.lvActionMenus);
	     adapter=new MenuAdapter(context, R.layout.action_menu_item, datas);
	     lv.setAdapter(adapter);
	     ListViewUtils.setListViewHeightBasedOnItems(lv);
	     // Limits the divisor to 3 or 4, so the popup is a third or a quarter of the screen wide;
	     // for example, 1080 px with menuCount 2 becomes 1080/3 = 360 px, and with 6 becomes
	     // 1080/4 = 270 px.
	     if(menuCount<3)
	    	 menuCount=3;
	     else if(menuCount>4)
	    	 menuCount=4;
	     setWidth(Utils.screenWidth(mContext)/menuCount);
	     setHeight(LayoutParams.WRAP_CONTENT);
	     setContentView(view);
	     setOutsideTouchable(true);
	     setTouchable(true);
	     setFocusable(true);
	     // Because the popup is focusable and outside-touchable, giving it a background lets a tap
	     // outside dismiss it.
	     setBackgroundDrawable(new BitmapDrawable());
	     setAnimationStyle(R.style.popuwindow_style);
	     update();
	}
	
	/**
	 * Stores the listener on the list built in the constructor; until this is called, taps on rows
	 * do nothing.
	 */
	public void onEventCallback(AdapterView.OnItemClickListener listener){
		lv.setOnItemClickListener(listener);
	}
	
	/**
	 * Fills each action_menu_item row from one BottomMenu, and QuickAdapter calls convert for
	 * every visible row.
	 */
	class MenuAdapter extends QuickAdapter<BottomMenu>
	{

		public MenuAdapter(Context context, int layoutResId, List<BottomMenu> data) {
			super(context, layoutResId, data);
		}
		
		public MenuAdapter(Context context, int layoutResId) {
			super(context, layoutResId);
		}

		@Override
		protected void convert(BaseAdapterHelper helper, BottomMenu item) {
			TextView tvMenu=helper.getView(R.id.tvMenuName);
			// Color.parseColor throws IllegalArgumentException when getColor returns a string it
			// cannot parse, so each menu color must be a valid color string.
			tvMenu.setTextColor(Color.parseColor(item.getColor()));
			tvMenu.setText(item.getName());
		}
		
	}

}
