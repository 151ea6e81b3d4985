package tv.selnoro.android.utils;

import android.util.Log;

public class AspectRatio 
{

	public AspectRatio() {
	}	
	
	/**
	 * Example: 1920x1080 gives gcd 120, so 16:9. A new width of 500 gives 500*9 = 4500, then
	 * 4500/16 = 281. Multiplying first keeps the fraction until the one truncation at the end.
	 */
	public static int findHeigth(int imageWidth,int imageHeight,int newWidht){
		// A 0x0 size gives gcd 0 and the division throws ArithmeticException.
		int gcd = findGCD(imageWidth, imageHeight);
		int ratioWidth = imageWidth / gcd; 
		int ratioHeight = imageHeight / gcd;
		int newHeight = newWidht * ratioHeight / ratioWidth;
		return newHeight;
	}
	
	public static int findWidht(int imageWidth,int imageHeight,int newHeight){
		Log.i("Aspect Ration","size: "+imageWidth+" x "+imageHeight);
		int gcd = findGCD(imageWidth, imageHeight);
		int ratioWidth = imageWidth / gcd; 
		int ratioHeight = imageHeight / gcd;
		int newWidht = newHeight * ratioWidth / ratioHeight;
		return newWidht;
	}
	
	private static int findGCD(int x, int y){
		return (y != 0) ? findGCD(y, x % y) : x;
	}

}
