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
	public static int findHeight(int imageWidth,int imageHeight,int newWidth){
		// A 0x0 size gives gcd 0 and the division throws ArithmeticException.
		int gcd = findGCD(imageWidth, imageHeight);
		int ratioWidth = imageWidth / gcd; 
		int ratioHeight = imageHeight / gcd;
		int newHeight = newWidth * ratioHeight / ratioWidth;
		return newHeight;
	}
	
	public static int findWidth(int imageWidth,int imageHeight,int newHeight){
		Log.i("Aspect Ration","size: "+imageWidth+" x "+imageHeight);
		int gcd = findGCD(imageWidth, imageHeight);
		int ratioWidth = imageWidth / gcd; 
		int ratioHeight = imageHeight / gcd;
		int newWidth = newHeight * ratioWidth / ratioHeight;
		return newWidth;
	}
	
	private static int findGCD(int x, int y){
		return (y != 0) ? findGCD(y, x % y) : x;
	}

}
