/*
 * Runs a content sync in the background as soon as this screen opens, then closes the screen when
 * the sync succeeds. onCreate reads a full-sync flag from the launching intent, binds the status
 * views and starts a SyncTask. The task registers the device if no token is stored yet, then
 * builds add and revoke lists of content ids. It removes revoked items from the local cache,
 * downloads content info in batches level by level through child ids, and saves every downloaded
 * item. Progress text reaches the screen through showProgress, and the task and onCreate share
 * performFullSync.
 */
package com.zalnotec.android.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.zalnotec.android.client.huddersfieldtown.R;
import com.zalnotec.android.content.ContentCache;
import com.zalnotec.android.service.device.ContentAction;
import com.zalnotec.android.service.device.ContentInfo;
import com.zalnotec.android.service.device.DeviceInfo;
import com.zalnotec.android.service.device.DeviceServiceClient;
import com.zalnotec.android.service.device.UserContent;

import java.util.ArrayList;
import java.util.Arrays;

public class SyncActivity extends BaseRtmServiceActivity {
	private SyncTask syncTask;
    private TextView syncMessage;
    private TextView syncAction;
    /**
     * Defaults to an incremental sync; the intent extra can turn it on, and the task also forces
     * it on when it registers a new device.
     */
    private Boolean performFullSync = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync);
       
	        Bundle bundle = this.getIntent().getExtras();
	        
	        // With no extras the default incremental sync is kept.
	        if(bundle != null) performFullSync = bundle.getBoolean(Constants.PERFORM_FULL_SYNC,false);
			
	        syncAction = (TextView) findViewById(R.id.sync_status_action);
	        if(performFullSync) syncAction.setText(this.getText(R.string.sync_status_action_all_content));
	        else syncAction.setText(this.getText(R.string.sync_status_action_new_content));
	        syncMessage = (TextView) findViewById(R.id.view_media_controls_author);
	        // The task starts only after both views are bound, because doInBackground calls
	        // showProgress straight away.
	        syncTask = new SyncTask(this.getBaseContext());
	        syncTask.execute(new Void[0]);
	}
	/**
	 * Called from the background thread, so the text change is posted to the UI thread; views may
	 * only be touched there.
	 */
	private void showProgress(final String message){
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				syncMessage.setText(message);
			}
		});
	}
	/**
	 * An inner class, so it can read the enclosing activity's credentials and flag; it returns
	 * true on success and false once any Throwable is caught.
	 */
	public class SyncTask extends AsyncTask<Void, Void, Boolean> {
		
		private Context context;
		
		public SyncTask(Context context){
			this.context = context;
		}
		
		@SuppressLint("NewApi")
		@Override
		protected Boolean doInBackground(Void... params) {
			
			String userName = getUserName();
			String password = getPassword();
			String deviceToken = getDeviceToken();
			String apiUserName = getApiUserName();
			String apiPassword = getApiPassword();
			
			try {
				showProgress("Retrieving owned content");
				final DeviceServiceClient deviceClient = new DeviceServiceClient(userName, password, apiUserName, apiPassword);
				
				// With no stored token the device is registered using its model and serial, and a
				// full sync is forced.
				if(deviceToken == null){
					String model = Build.MODEL;
			        String serial = Build.SERIAL;
			        DeviceInfo deviceInfo = new DeviceInfo();
			        deviceInfo.setDeviceName(serial);
			        deviceInfo.setDeviceType(model);
					deviceToken = deviceClient.registerNewDevice(deviceInfo);
					performFullSync = true;
				}
				
				ArrayList<ContentInfo> contentInfo = new ArrayList<ContentInfo>();
				ArrayList<Long> childIds = new ArrayList<Long>();
				ArrayList<Long> contentToAddList = new ArrayList<Long>();
				ArrayList<Long> contentToRevokeList = new ArrayList<Long>();
				// A full sync queues every owned content id; otherwise only GetData,
				// GetDataAndFiles and Delete actions for this device are used.
				if(performFullSync){
					UserContent userContent = deviceClient.getUserContent();
					contentToAddList.addAll(Arrays.asList(userContent.getContentIds()));
				} else{
					ContentAction[] actions = deviceClient.getActions(deviceToken);
					for(int c = 0; c < actions.length; c++){
						ContentAction contentAction = actions[c];
						switch(contentAction.getContentActionType()){
						case GetData:
						case GetDataAndFiles:
							contentToAddList.add(contentAction.getContentId());
							break;
						case Delete:
							contentToRevokeList.add(contentAction.getContentId());
							break;
						default:
							break;
						}
					}
				}
				// batch only numbers the progress messages, starting at 1.
				int batch = 1;
				int startindex = 0;
				Integer batchSize = Constants.SYNC_CONTENT_BATCH_COUNT;
				Long[] contentToAdd = contentToAddList.toArray(new Long[0]);
				ContentCache contentCache = new ContentCache(this.context, getUserName());
				// Revocations are applied before any download starts.
				for(Long contentID : contentToRevokeList){
					contentCache.removeContent(contentID);
				}
				// Walks the ids level by level, for example 3 top ids with 2 children each give a
				// second level of 6 ids, and the loop stops when a level yields no children.
				while(true){
					if(startindex >= contentToAdd.length) {
						// Current level done; continue with the children collected from it
						startindex = 0;
						contentToAdd = childIds.toArray(new Long[0]);
						childIds.clear();
						
						if(contentToAdd == null || contentToAdd.length <= 0){ 
							break;
						} else {
							continue;
						}
					}
					
					// Clamps each batch to the batch size; if that size were 10, 25 ids would be
					// fetched as 0–10, 10–20 and 20–25.
					Integer remainder = contentToAdd.length - startindex;
					if(remainder.intValue() > batchSize.intValue()){
						remainder = batchSize;
					} 
					showProgress("Downloading batch " + batch);
					Long[] contentIds = Arrays.copyOfRange(contentToAdd, startindex, startindex + remainder);
					ContentInfo[] infos = deviceClient.getContentInfos(contentIds);
					for(int b = 0; b < infos.length; b++){
						contentInfo.add(infos[b]);
						Long[] children = infos[b].getChildren();
						if(children != null && children.length > 0){
							for(int c = 0; c < children.length; c++){
								childIds.add(children[c]);
							}
						}
					}
					startindex += remainder.intValue();
					batch++;
				}
				// Items are saved only after every level has downloaded, so a failed download
				// saves nothing beyond the revocations.
				for(int c = 0; c < contentInfo.size(); c++){
					ContentInfo info = contentInfo.get(c);
					showProgress("Saving " + info.getContentName());
					contentCache.addContentInfo(info);
				}
				
				// The token is stored only on the full-sync path, which includes a newly
				// registered device.
				if(performFullSync) SyncActivity.this.setDeviceToken(deviceToken);
				return true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread; the null check guards the unboxing.
			if(result != null && result.booleanValue()){
				Log.d("SyncActivity", "Finishing sync");
				SyncActivity.this.finish();
			} else {
				showProgress("There was an error in syncing your content. Please try again later.");
			}
		}	
	}
}
