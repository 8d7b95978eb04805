/*
 * Binds a list of recovered files to rows showing the file name, its size and a check box, and
 * tracks which positions are checked in a map keyed by position. Checking a row updates both that
 * map and the file's own selected flag, then asks the hosting files screen to refresh its buttons,
 * so the map, the flags and the buttons change together.
 */
package com.mellevel.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class FileListAdapter extends BaseAdapter{
	 
    private LayoutInflater listContainer;  //视图容器
     
    private ArrayList<RecoveredFile> listItems;      //文件信息集合
    
    /**
     * Holds only checked positions; an unchecked position has no entry, so an empty map means
     * nothing is checked.
     */
    @SuppressLint("UseSparseArrays")
	private HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
   
    private Context context;
     
    public FileListAdapter(Context context, ArrayList<RecoveredFile> listItems) {  
        this.context = context;  
        listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文  
        this.listItems = listItems;  
    }
    
    public boolean hasItemChecked() {
    	return !state.isEmpty();
    }
    
    /**
     * Drops the checked mark for a position after its file is removed; out-of-range or unchecked
     * positions are ignored.
     */
    public void deleteChecked(int selectID) {
    	if (selectID < listItems.size() 
    			&& state.get(selectID) != null) {
    		state.remove(selectID);
    	}
    }
  
    @Override  
    public int getCount() {    
        return listItems.size();  
    }  
  
    @Override  
    public Object getItem(int position) {
        return null;  
    }  
  
    @Override  
    public long getItemId(int position) {
        return 0;  
    }  
     
    /**
     * 监听 CheckBox 并根据原来的状态来设置新的状态
     * @param checkedID
     * @param isChecked
     */
    private void checkedChange(int checkedID, boolean isChecked) {
    	
    	if (checkedID < listItems.size()) {
    		if (isChecked) { 
        		state.put(checkedID, isChecked);
        	} else {
        		state.remove(checkedID);
        	}
        	listItems.get(checkedID).setSelected(isChecked);
        	
        	// Only a files-screen host is told; with any other context the map and flags still
        	// change but no buttons are updated.
        	if (context instanceof FilesListActivity) {
        		((FilesListActivity)context).checkedChange();
        	}
    	}
    }
    
    public boolean hasChecked(int checkedID) {
    	return checkedID < listItems.size() && state.get(checkedID) != null;
    }
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
    	final int selectID = position;  
    	ViewHolder viewHolder;
    	
        if (convertView == null) {  
        	viewHolder = new ViewHolder();
        	
            convertView = listContainer.inflate(R.layout.list_item_file, null); //获取list_item布局文件的视图  
            
            viewHolder.name = (TextView) convertView.findViewById(R.id.name);
            viewHolder.info = (TextView) convertView.findViewById(R.id.info);
            viewHolder.check  = (CheckBox) convertView.findViewById(R.id.check_box);
            
            convertView.setTag(viewHolder);
        }   else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // The listener is replaced on every bind before setChecked runs, so a recycled row reports
        // changes for its current position rather than the one it last showed.
        viewHolder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkedChange(selectID,  isChecked);
			}
		});
        
        // Keeps the text after the last slash, e.g. /sdcard/a/b.jpg gives b.jpg; with no slash
        // lastIndexOf is -1 and the whole path is used.
        String name = listItems.get(position).getPath().substring(listItems.get(position).getPath().lastIndexOf("/")+1);
        viewHolder.name.setText(name);
        
        viewHolder.info.setText("大小： " + listItems.get(position).getSize());
        
        // Calling checkedChange directly brings the map in line with the file's flag even when
        // setChecked fires no listener because the box already had that state.
        if (listItems.get(position).isSelected()) {
        	viewHolder.check.setChecked(true);
        	checkedChange(selectID, true);
        } else {
        	viewHolder.check.setChecked(false);
        	checkedChange(selectID, false);
        }
        
        viewHolder.check.setChecked(state.get(position) != null);
      
        return convertView;  
    }
    
    public class ViewHolder{
    	
        public TextView name;  
        public TextView info;  
        public CheckBox check;
    }  
}
