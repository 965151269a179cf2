/*
 * Shows the list of downloads saved in the "download_list" preferences file under the key
 * "downloadlist" and lets the user play a typed URL directly or start downloading it. Each saved
 * entry has the form "<<<path>#>url>#>flag", where flag "1" marks a finished file. Downloads run
 * in the host activity's mFileDownload object, which reports back through mDownloadHandler.
 * Adding, finishing, renaming and deleting rows each rewrite the saved string, so it stays in step
 * with the rows. FileAdapter keeps url-to-row and row-to-url maps beside its rows, so each row can
 * be found by its URL.
 */
package com.velsarix.musicplayerandvideoplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadFragment extends Fragment implements View.OnClickListener 
{
	private Button playBtn, downloadBtn;
	private EditText videoUrl;
	private ListView mTempListView;
	private FileAdapter mDownloadAdapter;
	private LinearLayout downloadCmd, noDownload;
	private TextView tips;
	
	private MainActivity mParent;
	
	/**
	 * New downloads are written to this folder on external storage; onClick creates it when it
	 * does not exist yet.
	 */
	public static String DOWNLOAD_PATH = Environment.getExternalStorageDirectory().toString()+"/EVideoPlayer/Dowload";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.download_list_view, null);
		playBtn = (Button)v.findViewById(R.id.play_btn);
		downloadBtn = (Button)v.findViewById(R.id.download_btn);
		videoUrl = (EditText)v.findViewById(R.id.video_url);
		mTempListView = (ListView)v.findViewById(R.id.media_list);
		downloadCmd = (LinearLayout)v.findViewById(R.id.download_cmd);
		noDownload = (LinearLayout)v.findViewById(R.id.no_download);
		tips = (TextView)v.findViewById(R.id.tips);
		
		// The host activity must be a MainActivity, because the rest of the fragment reaches the
		// download engine through mParent.mFileDownload.
		mParent = (MainActivity) getActivity();
		// The adapter is built before initDownloadList runs, so that method's own null check does
		// not create a second one here.
		mDownloadAdapter = new FileAdapter(mParent,new ArrayList<FileItem>());
		mTempListView.setAdapter(mDownloadAdapter);
        initDownloadList();
        
		initListener();
		return v;
	}
	
	private void initListener(){
		playBtn.setOnClickListener(this);
		downloadBtn.setOnClickListener(this);
		
		mTempListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FileItem item = mDownloadAdapter.getItem(position);
				
				// The path is removed and then added again in Comm's path list, and the list is
				// saved before the player opens.
				Comm.delPathList(item.filePath);
				Comm.addPathList(item.filePath);
				Comm.setPathList(getActivity());
				Intent intent=new Intent();
				intent.putExtra("path",item.filePath);
				intent.putExtra("title",item.fileName);
				intent.setClass(getActivity(), VideoPlayerActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		mTempListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {
				final TextView tv = (TextView)view.findViewById(R.id.progress);
				final FileItem item = mDownloadAdapter.getItem(pos);
				final String url = mDownloadAdapter.getByItem(item);
				
				// The menu follows the row's progress label: "stop" turns the second entry into
				// "start", and "100%" drops the start/stop entry, leaving four entries.
				String[] cmd = {"play","stop","Rename","Delete","Close"};
				if(tv.getText().toString().equals("stop"))
					cmd[1] = "start";
				else if(tv.getText().toString().equals("100%"))
					cmd = new String[]{"play","Rename","Delete","Close"};
				// The length is copied into a final local so the dialog callback can tell the
				// four-entry menu apart; for example, "Rename" at position 1 there becomes case 2.
				final int cmdLength = cmd.length;
				// Directory rows get no menu, but the long click is still consumed by returning
				// true.
				if(!item.isDir){
					new AlertDialog.Builder(view.getContext()).setTitle(R.string.file_oper).setIcon(
							R.drawable.tab_setting).setItems(cmd,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int position) {
									// the short menu has no start/stop entry, so shift its indices
									switch(cmdLength==4 && position>0 ? position+1 : position){
									case 0:
										Comm.delPathList(item.filePath);
										Comm.addPathList(item.filePath);
										Comm.setPathList(getActivity());
										Intent intent=new Intent();
										intent.putExtra("path",item.filePath);
										intent.putExtra("title",item.fileName);
										intent.setClass(getActivity(), VideoPlayerActivity.class);
										getActivity().startActivity(intent);
										break;
									case 1:
										// The toggle reads the row label at the time of the tap,
										// not item.status.
										if(!tv.getText().toString().equals("stop")){
											mParent.mFileDownload.stop(url);
											tv.setText("stop");
										}
										else{
											// Setting status to 1 lets getView show a percentage
											// again instead of "stop"; the "..." label stays until
											// the next progress message redraws the row.
											item.status = 1;
											mParent.mFileDownload.start(url);
											tv.setText("...");
										}
										break;
									case 2: renameFile(mDownloadAdapter, pos);break;
									case 3: deleteFile(mDownloadAdapter, pos);break;
									default:
										break;
									}
								}
							}).create().show();
				}
				return true;
			}
		});
	}
	
	/**
	 * Rebuilds the rows from the saved string. For example, "<<<P>#>U>#>1" splits on "<<<" into ""
	 * and "P>#>U>#>1"; the empty piece is skipped, and the other piece splits into path P, URL U
	 * and flag "1".
	 */
	private void initDownloadList(){
		// init downloaded list
        if(mDownloadAdapter==null){
        	mDownloadAdapter = new FileAdapter(getActivity(),new ArrayList<FileItem>());
			mTempListView.setAdapter(mDownloadAdapter);
        }
        mDownloadAdapter.clear();
        
        SharedPreferences sp = getActivity().getSharedPreferences("download_list", Context.MODE_PRIVATE);
        String downloadList = sp.getString("downloadlist", "");
        int listCount = 0;
        if(!downloadList.equals("")){
        	String[] entries = downloadList.split("<<<");
        	for(int i=0;i<entries.length;i++){
        		if(!entries[i].trim().equals("")){
            		String[] fields = entries[i].split(">#>");
            		// Entries with fewer than three fields, and entries whose file is gone, are
            		// dropped from the view but stay in the saved string.
            		if(fields.length>=3){
		        		File file = new File(fields[0]);
		        		if(file==null || !file.exists())
		        			continue;
		        		FileItem fi = new FileItem();
		            	fi.filePath = fields[0];
		            	fi.isDir = false;
		            	fi.tmpFileSize = file.length();
		            	fi.fileName = file.getName();
		            	fi.ModifiedDate = file.lastModified();
		            	// A finished entry takes its full size from the file on disk; status 2
		            	// lets getView show a percentage.
		            	if(fields[2].equals("1")){
		            		fi.fileSize = file.length();
		            		fi.status = 2;
		            	}else{
		            		// An unfinished URL that the engine does not know yet is registered
		            		// with its path. If the engine already holds it, the download is
		            		// running in this session, so the row is marked active.
		            		if(mParent.mFileDownload.mDownloadUrls.get(fields[1])==null)
		            			mParent.mFileDownload.mDownloadUrls.put(fields[1],fields[0]);
		            		else
		            			fi.status = 1;
		            	}
		            	mDownloadAdapter.add(fi,fields[1]);
		            	listCount ++;
            		}
        		}
        	}
	        mTempListView.setAdapter(mDownloadAdapter);
			mDownloadAdapter.notifyDataSetChanged();
        }
        // With no rows, the placeholder view replaces the tips and the list.
        if(listCount<=0){
        	tips.setVisibility(View.GONE);
	        mTempListView.setVisibility(View.GONE);
        	noDownload.setVisibility(View.VISIBLE);
        }else{
        	noDownload.setVisibility(View.GONE);
        	tips.setVisibility(View.VISIBLE);
	        mTempListView.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Asks for confirmation and then removes the file, its download, its saved entry and its row.
	 * The "yes" label sits on the negative button, which runs the delete; "no" on the positive
	 * button just closes the dialog.
	 */
	private void deleteFile(final FileAdapter adapter, final int position){
		final FileItem f = mDownloadAdapter.getItem(position);
		new AlertDialog.Builder(getActivity())
		.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.file_delete)
		.setMessage(getString(R.string.file_delete_confirm,f.fileName))
		.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					File file = new File(f.filePath);
					// The delete is only tried on a readable file that exists. If that file
					// refuses to delete, everything is kept. A missing or unreadable file still
					// has its entry removed.
					if(file.canRead() && file.exists() && !file.delete()){
						Toast.makeText(getActivity(), R.string.file_delete_failed, Toast.LENGTH_LONG).show();
						return;
					}
					
					// The URL is looked up before adapter.delete, because that call drops the
					// row-to-url mapping that getByItem reads.
					String url = mDownloadAdapter.getByItem(f);
					mParent.mFileDownload.delete(url);
					removeDownloadPath(f.filePath);
					mDownloadAdapter.delete(position,url);
					adapter.notifyDataSetChanged();
					if(mDownloadAdapter.isEmpty()){
						tips.setVisibility(View.GONE);
						mTempListView.setVisibility(View.GONE);
						noDownload.setVisibility(View.VISIBLE);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).setPositiveButton(android.R.string.no, null).show();
	}
	/**
	 * Renames the file within its own folder and moves the download, the saved entry and the row
	 * to the new path.
	 */
	private void renameFile(final FileAdapter adapter, final int position){
		final FileItem f = mDownloadAdapter.getItem(position);
		final EditText et = new EditText(getActivity());
		et.setText(f.fileName);
		new AlertDialog.Builder(getActivity()).setTitle(R.string.file_rename)
        .setIcon(android.R.drawable.ic_dialog_info)
		.setView(et)
		.setNegativeButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String name = et.getText().toString().trim();
				if(name==null || name.trim().equals("") || name.trim().equals(f.fileName))
					return;
				try{
					File fromFile = new File(f.filePath);
					File nf = new File(fromFile.getParent(),name.trim());
					if(nf.exists()){
						Toast.makeText(getActivity(), R.string.file_rename_exists, Toast.LENGTH_LONG).show();
					}else{
						String url = mDownloadAdapter.getByItem(f);
						// A download counts as complete only when its total size is known and the
						// downloaded size has reached it.
						boolean complete = f.fileSize>0 && f.tmpFileSize>=f.fileSize;
						boolean running = f.status==1 && !complete;
						// The download is stopped before the rename. It is started again
						// afterwards only if it was running, and this happens even when the rename
						// failed.
						mParent.mFileDownload.stop(url);
						if(fromFile.renameTo(nf)){
							f.fileName = name;
							f.filePath = nf.getPath();
							// The engine's URL map is pointed at the renamed file.
							mParent.mFileDownload.mDownloadUrls.put(url, f.filePath);
							// The saved entry is found by its URL and rewritten with the new path
							// and flag 1 or 0.
							updateDownloadPath(url, f.filePath, complete?1:0);
							mDownloadAdapter.update(position,f,url);
							adapter.notifyDataSetChanged();
						}else{
							Toast.makeText(getActivity(), R.string.file_rename_failed, Toast.LENGTH_LONG).show();
						}
						if(running)
							mParent.mFileDownload.start(url);
					}
				}catch(SecurityException e){
					Toast.makeText(getActivity(), R.string.file_rename_failed, Toast.LENGTH_LONG).show();
				}
			}
		}).setPositiveButton(android.R.string.no, null).show();
	}
	
	@Override
	public void onClick(View v) {
		String url = videoUrl.getText().toString().trim();
		if(url.equals("") || !url.startsWith("http://") || !FileUtils.isVideoOrAudio(url)){
			Toast.makeText(getActivity(), "The input url is not a valid video or audio link!",Toast.LENGTH_LONG).show();
			return;
		}
		
		switch(v.getId()){
		case R.id.play_btn:
			// Play streams the URL directly, without downloading it.
			Intent intent = new Intent(getActivity(),VideoPlayerActivity.class);
			intent.putExtra("path", url);
			startActivity(intent);
			videoUrl.setText("");
			break;
		
		case R.id.download_btn:
			String fileName = FileUtils.getUrlFileFullName(url);
			File dir = new File(DOWNLOAD_PATH);
			if(!dir.exists())
				dir.mkdirs();
			File file = new File(DOWNLOAD_PATH,fileName);
			// A file that already exists in the download folder is reported and not downloaded
			// again. A URL that already has a row is reported with that row's file name.
			if(file==null || !file.exists()){
				if(mDownloadAdapter.getItem(url)!=null){
					Toast.makeText(getActivity(), "The file of this url is already exist!\nFile name is "+mDownloadAdapter.getItem(url).fileName, Toast.LENGTH_LONG).show();
					break;
				}
				// The engine starts the download, and the entry is saved with flag 0 so
				// initDownloadList can restore it later.
				mParent.mFileDownload.newDownloadFile(url, DOWNLOAD_PATH+"/"+fileName);
				addDownloadPath(url, DOWNLOAD_PATH+"/"+fileName);
				Toast.makeText(getActivity(), "Downloading .."+fileName+", you can click the item below and play while downloading!", Toast.LENGTH_LONG).show();
				videoUrl.setText("");
			}
			else{
				Toast.makeText(getActivity(), "The file \""+fileName+"\" is already exist!", Toast.LENGTH_LONG).show();
			}
			break;
		}
		downloadCmd.requestFocus();//set foucus
	}

	/**
	 * A Handler built without a Looper is tied to the thread that creates the fragment. msg.obj
	 * holds the URL, or for what 4 the text to show.
	 */
	public Handler mDownloadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String url = msg.obj.toString();
			FileItem p;
			switch(msg.what){
			case 0://add download
				p =new FileItem();
        		// The row's path is read from the URL map of mFileDownload, so the engine must
        		// register the URL before it sends what 0.
        		p.filePath = mParent.mFileDownload.mDownloadUrls.get(url);
        		p.fileName = new File(p.filePath).getName();
        		p.fileSize = 0;
        		p.status = 1;
        		p.isDir = false;
        		if(noDownload.isShown()){
        			noDownload.setVisibility(View.GONE);
        			tips.setVisibility(View.VISIBLE);
        			mTempListView.setVisibility(View.VISIBLE);
        		}
        		if(mDownloadAdapter==null){
    				mDownloadAdapter = new FileAdapter(getActivity(),new ArrayList<FileItem>());
    				mDownloadAdapter.add(p,url);
    				mTempListView.setAdapter(mDownloadAdapter);
    			}
    			else{
    				mDownloadAdapter.add(p,url);
    				mDownloadAdapter.notifyDataSetChanged();
    			}
				break;
			case 1://update download
				p = mDownloadAdapter.getItem(url);
				// arg1 holds the downloaded byte count and arg2 the total size; getView works out
				// the percentage from them.
				p.tmpFileSize = msg.arg1;
				p.fileSize = msg.arg2;
				mDownloadAdapter.notifyDataSetChanged();
				break;
			case 2://stop download
				p = mDownloadAdapter.getItem(url);
				// Status 0 makes getView show "stop", which also switches the menu entry to
				// "start".
				p.status = 0;
				mDownloadAdapter.notifyDataSetChanged();
				break;
			case 3://complete download
				p = mDownloadAdapter.getItem(url);
				// Only the saved flag changes to 1 here; the row is redrawn by progress updates.
				updateDownloadPath(url, p.filePath, 1);
				break;
			case 4://toast
				Toast.makeText(getActivity(), url, Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	//---start File Download and list
	/**
	 * new file download
	 * @param url
	 * @param path
	 */
	public void addDownloadPath(String url, String path){
		// Appends "<<<path>#>url>#>0" only when "<<<path" is not already in the string. For
		// example, path P and URL U add "<<<P>#>U>#>0".
		SharedPreferences sp = getActivity().getSharedPreferences("download_list", Context.MODE_PRIVATE);
        String downloadList = sp.getString("downloadlist", "");
        if(downloadList.indexOf("<<<"+path)==-1){
        	downloadList = downloadList+"<<<"+path+">#>"+url+">#>0";
        	SharedPreferences.Editor editor = sp.edit().putString("downloadlist", downloadList);
        	editor.commit();
        }
	}
	/**
	 * updates the stored path and status of a download
	 * @param url
	 * @param path
	 * @param status
	 */
	public void updateDownloadPath(String url, String path, int status){
		SharedPreferences sp = getActivity().getSharedPreferences("download_list", Context.MODE_PRIVATE);
        String downloadList = sp.getString("downloadlist", "");
        FileUtils.getFilePathWithoutName(path);
        if(downloadList.indexOf(">#>"+url+">#>")!=-1){
        	// The pattern matches "<<<", the old path (no '>'), the quoted ">#>U>#>" and the old
        	// flag (no '<'). For example, "<<<P>#>U>#>0" with path Q and status 1 becomes
        	// "<<<Q>#>U>#>1". Matcher.quoteReplacement keeps '$' or '\' in the path from being
        	// read as group references.
        	downloadList = downloadList.replaceAll("<<<[^>]*"+Pattern.quote(">#>"+url+">#>")+"[^<]*",Matcher.quoteReplacement("<<<"+path+">#>"+url+">#>"+status));
        	SharedPreferences.Editor editor = sp.edit().putString("downloadlist", downloadList);
        	editor.commit();
        }
	}
	/**
	 * on delete file
	 * @param path
	 */
	public void removeDownloadPath(String path){
		SharedPreferences sp = getActivity().getSharedPreferences("download_list", Context.MODE_PRIVATE);
        String downloadList = sp.getString("downloadlist", "");
        if(downloadList.indexOf("<<<"+path)!=-1){
    	    // Removes "<<<path" and every character after it up to the next "<<<", which is the
    	    // whole entry.
    	    downloadList = downloadList.replaceAll(Pattern.quote("<<<"+path)+"[^<]+","");
    	    SharedPreferences.Editor editor = sp.edit().putString("downloadlist", downloadList);
    	    editor.commit();
        }
            
	}
	//---end File Download and list
	
	private class FileAdapter extends ArrayAdapter<FileItem>{
		/**
		 * Maps each URL to its row index; urlMaps holds the reverse, and delete keeps the two maps
		 * in step as rows shift.
		 */
		private HashMap<String,Integer> maps = new HashMap<String,Integer>();
		private HashMap<Integer,String> urlMaps = new HashMap<Integer,String>();
		
		/**
	     * Constructor
	     * 
	     * @param context The current context.
	     */
	    public FileAdapter(Context context, List<FileItem> items) {
	        super(context, items);
	        maps.clear();
	        urlMaps.clear();
	    }
	    /**
	     * Size text shows "done / total" once both sizes are known, and the downloaded size is
	     * capped at the total. The percentage is done*100/total cut to an int: 25 of 100 bytes
	     * gives "25%". Status 0, or an unknown total, shows "stop", and the long-click menu reads
	     * that label.
	     */
	    @Override
        public View getView(int position, View convertView, ViewGroup parent) {
	    	FileItem f = getItem(position);
    		if(convertView == null)
            	convertView = getActivity().getLayoutInflater().inflate(R.layout.download_file_item, null);
    		
    		TextView title = (TextView) convertView.findViewById(R.id.title);
    		title.setText(f.fileName);
    		String file_size = "";
            if(f.tmpFileSize>0 && f.fileSize>0){
            	if(f.tmpFileSize>f.fileSize)
            		f.tmpFileSize = f.fileSize;
            	file_size = FileUtils.showFileSize(f.tmpFileSize) +" / " + FileUtils.showFileSize(f.fileSize);
            }else if(f.fileSize>0)
            	file_size = FileUtils.showFileSize(f.fileSize);
            else
            	file_size = FileUtils.showFileSize(f.tmpFileSize);
            TextView size = (TextView) convertView.findViewById(R.id.file_size);
            size.setText(file_size);
            
            TextView progress = (TextView) convertView.findViewById(R.id.progress);
            if(f.fileSize>0 && f.status!=0){
            	int per = (int)((float)f.tmpFileSize/(float)f.fileSize*100);
            	progress.setText(per+"%");
            }else{
            	progress.setText("stop");
            }
            
            return convertView;
        }
	    
	    public void add(FileItem item,String url) {
	    	super.add(item);
	    	if(!maps.containsKey(url)){
	    		// The new row is the last one, so its index is size()-1. A URL that is already
	    		// mapped keeps its first row.
	    		maps.put(url,mObjects.size()-1);
	    		urlMaps.put(mObjects.size()-1, url);
	    	}
	    }
	    
	    public String getByItem(FileItem item){
	    	for(int i=0;i<mObjects.size();i++){
	    		// Paths are compared with ==, so the item passed in must carry the same String
	    		// object as the stored row, as rows taken from this adapter do. An empty string
	    		// means there was no match.
	    		if(mObjects.get(i).filePath==item.filePath){
	    			return urlMaps.get(i);
	    		}
	    	}
	    	return "";
	    }
	    
	    public void update(int position, FileItem item, String url){
	    	// Only the name and path are copied, under the superclass lock, onto the stored item.
	    	synchronized (mLock) {
	    		mObjects.get(position).fileName = item.fileName;
	    		mObjects.get(position).filePath = item.filePath;
            }
	    	
	    	if(!maps.containsKey(url)){
	    		maps.put(url,position);
	    		urlMaps.put(position, url);
	    	}
	    }
	    /**
	     * Example: rows A, B, C at 0, 1, 2 and delete(1, B). urlMaps becomes {0:A, 2:C}, then the
	     * loop moves C to index 1 in both maps.
	     */
	    public void delete(int position,String url){
	    	synchronized (mLock) {
	    		mObjects.remove(position);
		    	maps.remove(url);
	    		urlMaps.remove(position);
	    		// the rows below move up one
	    		for(int i=position+1;urlMaps.containsKey(i);i++){
	    			String next = urlMaps.remove(i);
	    			urlMaps.put(i-1, next);
	    			maps.put(next, i-1);
	    		}
            }
	    	notifyDataSetChanged();
	    }
	    
	    public FileItem getItem(String url){
	    	// Returns null for a URL with no row.
	    	return !maps.containsKey(url) ? null : mObjects.get(maps.get(url));
	    }
	}
	
	
}
