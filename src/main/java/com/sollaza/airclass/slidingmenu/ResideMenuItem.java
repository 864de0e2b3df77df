/*
 * A menu row view that inflates one layout holding an icon, a title, a second icon, a divider and
 * a left selection marker. The static setFiset and setSelect track a single marked item across all
 * rows. setSelect hides the marker on the current item and shows it on the new one. Because of
 * this, setFiset must run before the first setSelect, or firstSelect is still null.
 */
package com.sollaza.airclass.slidingmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollaza.airclass.R;

public class ResideMenuItem extends LinearLayout{

    /** menu item  icon  */
    private ImageView iv_icon;
    /** menu item  selection marker  */
    private ImageView iv_menu_left;
    /** menu item  title */
    private TextView tv_title;
    
    private ImageView iv_icon2;
    
    private ImageView iv_back;
    
    /**
     * The currently marked item, shared by every instance. It is null until setFiset is called.
     */
    private static  ResideMenuItem firstSelect;
    
    public ResideMenuItem(Context context) {
        super(context);
        initViews(context);
    }

    public ResideMenuItem(Context context, int icon, int title,int icon2) {
        super(context);
        initViews(context);
        iv_icon.setImageResource(icon);
        tv_title.setText(title);
        iv_icon2.setImageResource(icon2);
    }
    
    /**
     * backIsVisible and isVisible are View visibility values such as VISIBLE, INVISIBLE or GONE.
     * They are applied to the divider and the selection marker.
     */
    public ResideMenuItem(Context context, int icon, String title,int icon2,int backIsVisible,int isVisible) {
        super(context);
        initViews(context);
        iv_icon.setImageResource(icon);
        tv_title.setText(title);
        iv_icon2.setImageResource(icon2);
        iv_back.setVisibility(backIsVisible);
        iv_menu_left.setVisibility(isVisible);
    }

    /**
     * Inflates into this view itself, so the children found below belong to this item. Every
     * constructor calls this before touching the view fields.
     */
    private void initViews(Context context){
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.residemenu_item, this);
        iv_menu_left=(ImageView) findViewById(R.id.iv_menu_left);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_icon2 = (ImageView) findViewById(R.id.iv_icon2);
        // iv_back refers to the view with id iv_line.
        iv_back = (ImageView) findViewById(R.id.iv_line);
    }

    /**
     * set the icon with resource;
     *
     * @param icon
     */
    public void setIcon(int icon){
        iv_icon.setImageResource(icon);
    }

    /**
     *  set the title with resource
     *  ;
     * @param title
     */
    public void setTitle(int title){
        tv_title.setText(title);
    }

    /**
     *  set the title with string;
     *
     * @param title
     */
    public void setTitle(String title){
        tv_title.setText(title);
    }

    /**
     * Only replaces the field reference; the view already inflated into this item stays in the
     * layout.
     */
    public void setIv_icon2(ImageView iv_icon2) {
        this.iv_icon2 = iv_icon2;
    }
    
    public static  void setFiset(ResideMenuItem first){
    	firstSelect=first;
    	firstSelect.setLineView(View.VISIBLE);
    	
    }
    
    /**
     * Hides the old marker first and then shows the new one. Selecting the item that is already
     * marked therefore leaves its marker visible.
     */
    public static void setSelect(ResideMenuItem select){
    	firstSelect.setLineView(View.INVISIBLE);
    	setFiset(select);
    }
    
    /**
     * 
     * @param view 选中
     */
    public void setLineView(int view){
    	iv_menu_left.setVisibility(view);
    	
    }
}
