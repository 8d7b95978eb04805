/*
 * Lists recovered files of one type, lets the user check them, and deletes the checked ones or
 * moves them to a folder on external storage. The adapter and this screen share the files list and
 * each file's selected flag; checkedChange keeps the copy and delete buttons enabled only while
 * some file is selected. Copying runs on a background thread that reports through a Handler, so
 * changes to the list and the dialog happen on the UI thread in handleMessage. Going back returns
 * the remaining file count to the caller.
 */
package com.mellevel.image;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class FilesListActivity extends Activity 
							   implements
							   	View.OnClickListener,
							   	AdapterView.OnItemClickListener,
							   	Handler.Callback{

	private ImageButton copyBtn;
	private ImageButton deleteBtn;
	private CheckBox checkBox;
	
	private ListView filesListView;
	private String title;
	
	private FileListAdapter fileListAdapter;
	private ArrayList<RecoveredFile> files = new ArrayList<RecoveredFile>();
	
	/**
	 * Set by the dialog's cancel button and read by the copy thread between files, so a file
	 * already being copied still finishes.
	 */
	private boolean shouldStopCopy;
	
	private String copyToPath;
	
	private Handler handler;
	
	/**
	 * True while deleteFile runs; copyToSD does nothing while it is set.
	 */
	private boolean isDeleting = false;
	
	private MessageDialog messageDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_files);
		
		
		copyBtn = (ImageButton) findViewById(R.id.copy_btn);
		copyBtn.setOnClickListener(this);
		deleteBtn = (ImageButton) findViewById(R.id.delete_btn);
		deleteBtn.setOnClickListener(this);
		filesListView = (ListView) findViewById(R.id.files_list);
		
		// The extras must hold the type label, which onItemClick also matches to decide whether
		// items open as images.
		title = getIntent().getExtras().getString("type");
		TextView titleText = (TextView)findViewById(R.id.title_text);
		titleText.setText(title);
		
		
		checkBox = (CheckBox)findViewById(R.id.check_box);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					selectAllFiles();
				}else{
					unselectAllFiles();
				}
				
			}
		});
		
		// If no file list is available, no adapter is set; later methods check the adapter for
		// null.
		if(Utils.getFiles() != null){
			files = Utils.getFiles();
		
			
			fileListAdapter = new FileListAdapter(this, files);
			filesListView.setAdapter(fileListAdapter);
			filesListView.setOnItemClickListener(this);
		}
		
		handler = new Handler(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_btn:
			deleteFile();
			break;
		case R.id.copy_btn:
			copyToSD();
			break;
		default:
			break;
		}
	}

	private void  deleteFile(){
		isDeleting = true;
		deleteBtn.setEnabled(false);
		copyBtn.setEnabled(false);
		
		// Removing through the iterator lets entries be dropped during the loop without a
		// ConcurrentModificationException.
		Iterator<RecoveredFile> i = files.iterator();
		while(i.hasNext()){
		    RecoveredFile file = i.next();
		    if(file.isSelected()){
		    	i.remove();
		    	new File(file.getPath()).delete();
		    }
		}
		
		isDeleting = false;
		// Clearing the select-all box fires its listener, which unselects any remaining files if
		// it was checked.
		checkBox.setChecked(false);
		
		if(fileListAdapter != null){
			fileListAdapter.notifyDataSetChanged();
		}
		
		// No selected file is left at this point, so this disables both buttons.
		checkedChange();
		
	}
	
	public void copyToSD() {
		if(!isDeleting){
			copyToPath = null;
			boolean sdMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (sdMounted)
				copyToPath = Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/";
			
			if(copyToPath == null || copyToPath.equals("")){
				Toast.makeText(this, "设备SD卡没有挂载，无法进行拷贝", Toast.LENGTH_SHORT).show();
				return;
			}
			// Builds the target folder, e.g. external root /storage/x/ plus recoveredFiles/ plus a
			// type_english extra of photos gives /storage/x/recoveredFiles/photos/.
			copyToPath = copyToPath + "recoveredFiles/" + getIntent().getExtras().getString("type_english") + "/";
			
			File file = new File(copyToPath);
			// mkdirs is tried only when the folder is missing; if it fails the copy is not
			// started.
			if(!file.exists() && !file.mkdirs()){
				Toast.makeText(this, "设备SD卡没有正常挂载，无法进行拷贝，您可以重启手机再尝试", Toast.LENGTH_SHORT).show();
			}else{
			
				MessageDialog.Builder builder = new MessageDialog.Builder(this)
				.setTitle("拷贝至SD卡").setMessage("正在拷贝中,请稍候...")
						.setCancelable(false).setIsLoading(true)
						.setPositiveButton(null, null)
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								shouldStopCopy = true;
								checkedChange();
								if(fileListAdapter != null){
									fileListAdapter.notifyDataSetChanged();
								}
							}
						});
				// Reset before the thread starts so a cancel from an earlier copy does not stop
				// this one.
				shouldStopCopy = false;
				messageDialog = builder.create();
				messageDialog.show();
				CopyThread thread = new CopyThread(handler);
				thread.start();
			}
		}
	}

	class CopyThread extends Thread{

		private Handler handler;
		
		public CopyThread(Handler handler){
			this.handler = handler;	
		}
		
		@Override
		public void run() {
			
			// index counts every file in the snapshot, selected or not, so it matches the file's
			// position in the list as it was when the thread began.
			int index = 0;
			
			// A copy: the list the adapter shows changes only on the UI thread, in handleMessage.
			Iterator<RecoveredFile> i = new ArrayList<RecoveredFile>(files).iterator();
			while(i.hasNext()){
			    RecoveredFile file = i.next();
			    // Once cancelled, the remaining files are skipped but the loop still runs to its
			    // end.
			    if (file.isSelected() && !shouldStopCopy) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("file", file.getPath());
						msg.setData(bundle);
						msg.what = 0;
						handler.sendMessage(msg);	
						// The source is deleted and its entry dropped after a good copy, so this
						// moves files rather than copying them; a file whose copy failed stays.
						if (Utils.copySdcardFile(file.getPath(), copyToPath
								+ file.getPath().substring(file.getPath().lastIndexOf("/") + 1))) {
							new File(file.getPath()).delete();
							
							Message msg2 = new Message();
							Bundle bundle2 = new Bundle();
							bundle2.putInt("index", index);
							msg2.setData(bundle2);
							msg2.obj = file;
							msg2.what = 1;
							handler.sendMessage(msg2);	
						}
						
					}
			    index++;
			}
						
			// A cancelled run sends no completion message, so no success toast is shown.
			if (!shouldStopCopy) {
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);	
			}
		}
	}
	
	public void selectAllFiles(){
		
		
		for(RecoveredFile file: files){
			file.setSelected(true);
		}
		if(fileListAdapter != null){
			fileListAdapter.notifyDataSetChanged();
		}
		
	}
	
	public void unselectAllFiles(){
		
		
		for(RecoveredFile file: files){
			file.setSelected(false);
		}
		
		if(fileListAdapter != null){
			fileListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Only the screen whose title is the recovered-images label opens a file in ImageActivity;
		// any other type gets a dialog telling the user to move it to the SD card first.
		if (title.equals("已恢复的图片")) {
			Intent intent = new Intent(this, ImageActivity.class);
			intent.putExtra("file", files.get(position).getPath());
			startActivity(intent);
		}else{
			MessageDialog.Builder builder = new MessageDialog.Builder(this)
			.setTitle("提示").setMessage("无法打开该文件，请转存至SD卡之后再使用相关软件打开")
					.setNegativeButton("确定", null);
			builder.create().show();
		}
	}


	/**
	 * what 0 shows the file being copied, 1 drops the moved file's entry and clears the checked
	 * mark at the given index, 2 closes the dialog and reports the target folder.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		
		switch (msg.what) {
		case 0:
			Bundle bundle = msg.getData();
			messageDialog.setShownMessage("正在拷贝" + bundle.getString("file"));
			break;
		case 1:
			Bundle b = msg.getData();
			// Removes the moved file by object, since positions in the live list shift as earlier
			// entries are removed.
			files.remove(msg.obj);
			if(fileListAdapter != null){
				fileListAdapter.deleteChecked(b.getInt("index"));
				fileListAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			checkBox.setChecked(false);		
			String message = "文件拷贝成功";
			if(copyToPath != null && !copyToPath.equals("")){
				message  = message +",已拷贝至：" + copyToPath;
				
			}
			
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			if(messageDialog != null){
				messageDialog.dismiss();
			}
			
			if(fileListAdapter != null){
				fileListAdapter.notifyDataSetChanged();
			}
			
			checkedChange();
			break;
		default:
			break;
		}
		
		return false;
	}
	
	/**
	 * Enables both buttons if any file is selected and disables them otherwise, including when the
	 * list is empty.
	 */
	public void checkedChange() {
  	   
  		for (RecoveredFile file : files) {
  			if (file.isSelected()) {
  				copyBtn.setEnabled(true);
  				deleteBtn.setEnabled(true);
  				return;
  			}
  		}
  		
  		copyBtn.setEnabled(false);
  		deleteBtn.setEnabled(false);
  	}
	
	@Override
	public void onBackPressed() {
		// Hands the remaining file count back to the caller as a result before finishing.
		Bundle bundle = new Bundle();
		bundle.putInt("fileCount", files.size());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume(); 
		// Reports the session to the analytics agent; it is paired with the onPause call below.
		MobclickAgent.onResume(this);
		}
	 
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
