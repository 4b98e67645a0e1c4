/*
 * Stateless static helpers that pad numbers, convert between date strings and epoch milliseconds,
 * and read screen size and density for dp/px conversion. The parsing helpers catch ParseException,
 * print it, and return a fallback: the current time, 0, or the unchanged input. Each call creates
 * its own formatter, so no formatter is shared.
 */
package com.nordenia.wlbmiddleware.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DisPlayUtil {
	/**
	 * @Description: 数字不足两位时前面补零
	 * @param number
	 */
	public static String toDdbit(int number){
		// For example, 7 becomes "07" and 12 becomes "12".
		return number < 10 ? "0" + number : number + "";
	}
	
	/**
	 * @Description:将一个日期转日期类型
	 * @param tempDate
	 */
	public static Date stringDateToDate(String tempDate){
        // The current time is returned when parsing fails.
        Date date = new Date(); 
        try {   
            // SimpleDateFormat.getInstance() uses the default locale's short date-time pattern,
            // not a fixed one.
            date = SimpleDateFormat.getInstance().parse(tempDate);   
        } catch (ParseException e) {   
            e.printStackTrace();   
        }   
        return date;   
	}
    /**
     * 
     * @Description:yyyy-MM-dd HH:mm 转换成毫秒long
     * @param datetime
     */
    public static long formatDateToMillisLong(String datetime){   
    	// 0 is returned when the text does not match "yyyy-MM-dd HH:mm".
    	long millis = 0;
		try
		{
			Calendar calendar = Calendar.getInstance();   
			 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			 // The text is read in the device's default time zone.
			 calendar.setTime(formatter.parse(datetime));   
			 millis=calendar.getTimeInMillis();
		}
		catch (ParseException e) 
		{
			e.printStackTrace();
		} 
		return millis;
   }  
    
    /**
     * 
     * @Description:yyyy-MM-dd HH:mm 转换成毫秒String
     * @param datetime
     */
    public static String formatDateToMillis(String datetime){   
		try
		{
			Calendar calendar = Calendar.getInstance();   
			 SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			 calendar.setTime(formatter.parse(datetime));   
			 // On a parse failure the input string is returned unchanged.
			 datetime= ""+calendar.getTimeInMillis();
		}
		catch (ParseException e) 
		{
			e.printStackTrace();
		} 
		return datetime;
   }  
    
    /**
     * 
     * @Description:毫秒转换成yyyy-MM-dd HH:mm格式
     * @param date
     */
    public static String millisToFormatDate(String date){
        // A non-numeric argument throws NumberFormatException, which is not caught here.
        long millis = Long.parseLong(date);   //毫秒   
        Date d = new Date(millis);   

        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(d);
    }
    
    /**
     * 
     * @Description:毫秒转换成yyyy-MM-dd格式
     * @param date
     */
    public static String millisToFormatDateyyyyMMdd(String date){
        long millis = Long.parseLong(date);   //毫秒   
        Date d = new Date(millis);   

        return new SimpleDateFormat("yyyy-MM-dd").format(d);
    }
    
    /**
     * 
     * @Description:获取屏幕宽度
     * @param c
     */
    public static int getScreenWidth(Context c){ 
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE); 
       Display display = wm.getDefaultDisplay(); 
       // The value is in pixels of the default display.
       return display.getWidth(); 
    } 
    
    /**
     * 
     * @Description:获取屏幕高度
     * @param c
     */
    public static int getScreenHeight(Context c){ 
        WindowManager wm = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE); 
       Display display = wm.getDefaultDisplay(); 
       return display.getHeight(); 
     } 
    
    
    /**
     * 
     * @Description:单位转换
     * @param context
     * @param dpValue
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest integer for positive values: 11dp at
        // density 1.5 gives 16.5 + 0.5 = 17px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 
     * @Description:单位转换
     * @param context
     * @param pxValue
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // This is the inverse rounding: 17px at density 1.5 gives 11.33 + 0.5, which truncates to
        // 11dp.
        return (int) (pxValue / scale + 0.5f);
    }
    /**
     * @Description:获取屏幕密度 
     */
     public static float getScreenDensity(Context context)
     {
     	// 1.0 is returned if reading the display metrics throws.
     	float rate = 1.0f ;
         try
         {
         	 DisplayMetrics dm = new DisplayMetrics();  
              WindowManager windowManager = (WindowManager)context
              .getSystemService(Context.WINDOW_SERVICE);
              windowManager.getDefaultDisplay().getMetrics(dm);

 			 rate = dm.density;
         }
         catch (Exception e)
         {
         }
         
         
         return rate;
     }

 
 
}
