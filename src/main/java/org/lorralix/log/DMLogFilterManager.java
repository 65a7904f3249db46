/*
 * Keeps a synchronized Vector of log filters. The constructor fills it, through resetFilters, with
 * one filter named "BI" whose filterNames is null.
 */
package org.lorralix.log;

import java.util.Vector;

public class DMLogFilterManager {
    static DMLogFilterManager instance = null;
	
	public Vector<DMLogFilter> filters = null;
	
	
	
	public DMLogFilterManager(){
		if( null == filters ){
			filters = new Vector<DMLogFilter>();
		}
		resetFilters();	
	}

	class BILogFilter extends DMLogFilter{

		public BILogFilter()
		{
			name = "BI";
			filterNames = null;
		}
	}

	
	void resetFilters(){
		if( null == filters ){
			filters = new Vector<DMLogFilter>();
		}
		// Clearing first means repeated resets leave exactly one BI filter instead of piling up
		// copies.
		filters.clear();

		DMLogFilter logFilter = new BILogFilter();
		filters.add(logFilter);

	}


}
