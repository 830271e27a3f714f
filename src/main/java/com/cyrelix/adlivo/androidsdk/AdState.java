/*
 * Keeps the SDK's shared persistent state as one reference-counted instance backed by a single
 * data file. The shown callers pair getInstance with release in a finally block. The first acquire
 * builds the instance and loads it from the file, and the last release saves it and drops it.
 * flushState writes it to disk in between. All three methods synchronize on the class, so count
 * changes and file access don't interleave.
 */
package com.cyrelix.adlivo.androidsdk;

import com.jm.co.shallwead.sdk.ExSDKManager;
import com.cyrelix.adlivo.file.DataFile;
import com.cyrelix.adlivo.log.Logger;
import com.cyrelix.adlivo.base.AdBase;

import java.io.File;
import java.io.IOException;

final class AdState extends AdBase{
	private static int refCount = 0;
	private static AdState instance = null;
	
	public LocationState mDevice_Local = new LocationState();
	public AdStore mShalWeAd = new AdStore();
	public CityNewsState mCityNews = new CityNewsState();
	public ArounderManager mArounders = new ArounderManager();
	public InstallAdList mInstallAdList = new InstallAdList();
	
	private static final File getDataFile() throws IOException{
		return new File(ExSDKManager.getAdLivoVerDir().getPath()+"/"+"adlivo_data");
	}
	// reference counted; the first holder loads the shared state from disk
	static synchronized AdState getInstance() throws IOException {
		refCount++;
		// refCount has just been incremented, so a value of 1 means nobody held the state and it
		// must be built; any higher count returns the existing instance.
		if(refCount>1){
			// already loaded
		} else {
			instance = new AdState();
			if(getDataFile().exists()){
				DataFile file = new DataFile(getDataFile(),"rw");
				// A file of 128 bytes or less is not parsed and the new defaults are kept. A
				// failed load also falls back to defaults and deletes the file, so the next first
				// acquire doesn't hit the same error.
				if(file.raf.length()>128){
					try {
						instance.load(file);
					} catch (Throwable e) {
						Logger.error(e);
						instance = new AdState();
						try{getDataFile().delete();}catch(Exception e2){Logger.error(e2);}
					}
				}
				file.close();
			}
			// The country code must be exactly two characters. A missing or malformed stored value
			// is replaced from LocationState, and if that is still not two characters getInstance
			// throws, after refCount was already incremented and instance assigned.
			if(instance.mDevice_Local.mLastKnownCountryISO==null ||
					instance.mDevice_Local.mLastKnownCountryISO.length()!=2){
				instance.mDevice_Local.mLastKnownCountryISO = LocationState.getCountryIso();
			}
			if(instance.mDevice_Local.mLastKnownCountryISO==null ||
					instance.mDevice_Local.mLastKnownCountryISO.length()!=2){
				throw new IOException("cant know countryiso " + instance.mDevice_Local.mLastKnownCountryISO );
			}
		}
		return instance;
	}
	// writes the shared state to disk now, while it is held
	static synchronized void flushState() throws IOException {
		// There is nothing to write when no holder has built the state. JSON errors from save are
		// rethrown as IOException, and the file is closed either way.
		if(instance==null) return;
		DataFile file = new DataFile(getDataFile(),"rw");
		try{
			instance.save(file);
		}catch(org.json.JSONException e){
			throw new IOException(e);
		}finally{
			file.close();
		}
	}
	// the last holder saves the state and drops it
	static synchronized void release() {
		refCount--;
		// Using <= 0 also absorbs extra release calls. If saving fails, the file is deleted so a
		// partial write isn't loaded next time. Both instance and refCount are reset, so the next
		// getInstance reloads from disk.
		if(refCount<=0){
			try{
				DataFile file = new DataFile(getDataFile(),"rw");
				try{
					instance.save(file);
				}finally{
					file.close();
				}
			}catch(Throwable e){
				Logger.error(e);
				try{getDataFile().delete();}catch(Exception e2){Logger.error(e2);}
			}
			instance = null;
			refCount = 0;
		}
	}
}
