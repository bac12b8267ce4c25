package com.galravia.decoratehouse.autoupdate;

/**
 * app升级配置
 */
public class UpdateConfig {
	
	/**
	 * 升级接口
	 */
	public static String UPDATE_URL="http://www.homeapp.example/interface.php";
	
	
	/**
	 * 升级app名称
	 */
	public static String app_name;
	/**
	 * 服务端版本号
	 */
	public static int server_version;
	/**
	 * 本地app版本号
	 */
	public static int local_version;
	/**
	 * 本地app版本名称
	 */
	public static String local_version_name;
	/**
	 * 下载文件保存目录
	 */
	public static String download_dir="libaupdate";
	/**
	 * 升级文件的下载地址
	 */
	public static String upgrade_url;
	/**
	 * 升级文件的相关说明
	 */
	public static String upgrade_info;
	
}
