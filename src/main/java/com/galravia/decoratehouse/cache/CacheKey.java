/*
 * Static key strings for cache entries. The fields are not final, so they can be reassigned at
 * runtime.
 */
package com.galravia.decoratehouse.cache;

public class CacheKey {

	public static  String HOMESTORE="homestore_1";
	public static  String ADVERTISEMENT="advertisement_1";
	public static  String STORELIST="storelist_1";
	public static  String HOME_ALBUM="home_album_1";
	public static  String MENU="menu_1";
	
	
}
