/*
 * Enum of two post-time directions, each carrying the short string that value() returns.
 */
package tv.selnoro.android.model;

public enum PostTime {
	
	NEW("gt"),
	OLD("lt");
	
	private final String value;
	
	public String value(){
		return value;
	}
	
	private PostTime(String iValue){
		value = iValue;
	}

}
