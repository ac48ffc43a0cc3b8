/*
 * Splits a multi-valued attribute string into its values, first removing at most one pipe from
 * each end.
 */
package com.dorviza.wf.route;

public class WCWF_TRouteUtils {

	// attribute is multi-valued, so split it into corresponding values...
	//-------------------------------------------------------------------
	private static final String MULTI_VALUE_SPLITREGEX = "\\s\\|\\s";

	public static String[] getMultiValuesFromAttribute(String value)
	{
		String trimmedValue = value.trim();
		if (trimmedValue.startsWith("|"))
			trimmedValue= trimmedValue.substring(1);
		
		 if (trimmedValue.endsWith("|"))
			 trimmedValue = trimmedValue.substring(0,trimmedValue.length() - 1);
					 
		 trimmedValue = trimmedValue.trim();
		
		// A pipe splits only with whitespace on both sides, so " |a | b| " yields ["a","b"] but
		// "a|b" stays one value.
		return trimmedValue.split(MULTI_VALUE_SPLITREGEX);
	}
}
