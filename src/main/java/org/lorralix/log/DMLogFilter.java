package org.lorralix.log;

/**
 * 过滤器
 */
public abstract class DMLogFilter {

	 /**
     * name.
     */
	public String name = "";

     /**
     * filterNames.
     */
	public String[] filterNames = null;


}
