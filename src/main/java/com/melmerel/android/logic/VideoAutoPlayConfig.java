/*
 * Holds the video auto-play choice in a lazily created instance and stores it in preferences as
 * the enum ordinal under "VideoAutoPlayConfig". The constructor loads the stored value. setConfig
 * saves it and sends event 5 with the ordinal and the constant. getConfig falls back to ANYNET
 * when the stored ordinal matches no constant.
 */
package com.melmerel.android.logic;

import com.melmerel.android.R;

import org.lorralix.runtime.PreferenceHelper;
import org.lorralix.runtime.RT;
import org.lorralix.runtime.event.EventManager;

public class VideoAutoPlayConfig {

	private static VideoAutoPlayConfig instance;
	/**
	 * This starting value is replaced by loadConfig in the constructor.
	 */
	Config config = Config.ANYNET ;
	public boolean enabled = false ;
	
	private VideoAutoPlayConfig(){
		loadConfig();
	}
	public static VideoAutoPlayConfig getInstance(){
		if (instance==null){
			instance = new VideoAutoPlayConfig();
		}
		return instance ;
	}
	
	
	/** 自动播放设置 */
	public enum Config {
		/**
		 * Descriptions come from string resources when the enum initializes. Constants are
		 * persisted by ordinal, so reordering them changes what stored values mean.
		 */
		ANYNET(RT.getString(R.string.videoautoplay_config_anynet)),
		ONLYWIFI(RT.getString(R.string.videoautoplay_config_onlywifi)),
		NOTPLAY(RT.getString(R.string.videoautoplay_config_notplay)),
		;
		private String des =null ;
		
		private Config(String des){
			this.des=des;
		}
		
		/**
		 * Returns null for an index with no constant, such as 3 or -1.
		 */
		public static Config findItemByOrdinal(int index) {
			for (Config mode : Config.values()) {
				if (mode.ordinal() == index) {
					return mode;
				}
			}
			return null;
		}

		public String getDes() {
			return des;
		}
		
	}
	
	public void setConfig(Config config) {
		this.config = config ;
		saveConfig();
		EventManager.getInstance().sendEvent(5, config.ordinal(), 0, config);
	}

	public Config getConfig() {
		// loadConfig can leave null for an unknown stored ordinal; the second check then settles
		// on ANYNET.
		if(config==null){
			loadConfig();
		}
		if(config==null){
			config =  Config.ANYNET;
		}
		return config;
	}

	public void loadConfig() {
		try {
			// ANYNET's ordinal is the default when nothing has been stored.
			config = Config.findItemByOrdinal(PreferenceHelper.getInstance().getInt(
					"VideoAutoPlayConfig", Config.ANYNET.ordinal()));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void saveConfig() {
		try {
			// Exceptions during saving are ignored.
			PreferenceHelper.getInstance().putInt("VideoAutoPlayConfig",this.config.ordinal());
			PreferenceHelper.getInstance().commit();
		} catch (Exception e) {
			
		}
	}



}
