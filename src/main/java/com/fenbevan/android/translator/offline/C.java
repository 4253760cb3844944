/*
 * Holds static final String keys; all are public except DICTIONARY_CONFIGS, which is visible only
 * in this package. Some values differ from their names, such as SHOW_DOWNLOADABLE holding
 * "showLocal".
 */
package com.fenbevan.android.translator.offline;

public class C {

	public static final String CAN_AUTO_LAUNCH_DICT = "canAutoLaunch";
	public static final String DICT_FILE = "dictFile";
	public static final String INDEX_SHORT_NAME = "indexShortName";
	public static final String SHOW_DOWNLOADABLE = "showLocal";
	public static final String THANKS_FOR_UPDATING_VERSION = "thanksForUpdatingVersion";
	static final String DICTIONARY_CONFIGS = "dictionaryConfigs2";

	public static final String SEARCH_TOKEN = "searchToken";;
}
