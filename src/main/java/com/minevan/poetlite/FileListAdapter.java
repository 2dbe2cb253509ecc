/*
 * Renders each FileEntry as a file_list_row view, reusing a recycled row when one is passed, and
 * shows the entry's name with a folder, up-arrow or blank icon.
 */
package com.minevan.poetlite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

class FileListAdapter extends ArrayAdapter<FileEntry> {
   Context context;
	
   public FileListAdapter(Context context, int textViewResourceId, List<FileEntry> objects){
       super(context, textViewResourceId, objects);
       
       this.context = context;
   }
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {

       View v = convertView;

       try
       {
       FileEntry entry = getItem(position);
       
       LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       
       // A new row is inflated only when none is recycled; the null parent means layout params
       // from the row XML are not applied.
       if (v == null) {
           v = inflater.inflate(R.layout.file_list_row, null);
       }
       if (entry != null) {
           TextView name = (TextView) v.findViewById(R.id.name);
           ImageView icon = (ImageView) v.findViewById(R.id.icon);
           name.setText(entry.name);
               
           if (entry.directory)
           {
        	   icon.setImageResource(R.drawable.folder_classic);
           }
           else
           {
        	   // The icon must be cleared because a recycled row may still show the folder image
        	   // of an earlier directory entry.
        	   icon.setImageDrawable(null);
           }
           // This check comes after the directory branch, so the "../" entry ends with the up
           // arrow even if it is also flagged as a directory.
           if (entry.name.equals("../"))
           {
        	   icon.setImageResource(R.drawable.arrowup);
           }
       }
       }
       catch (Exception e) { }
       
       return v;
   }
}
