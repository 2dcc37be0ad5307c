/*
 * Date helpers for publish dates given as "yyyy-MM-dd" strings. getDate turns such a string into a
 * Date at local midnight and is used by isToday, filterList, filterList2 and different3.
 * different, different2 and compare read the year, month and day fields themselves. The day counts
 * weight years as 365 days and months as 30, so they approximate calendar differences.
 */
package com.bit.uniondaily.system;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class MDate {
	
	public static boolean isToday(String pubdate){
		// Compares the two dates as formatted text in the default locale and zone, so only the day
		// matters, not the time of day.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMMM, yyyy");
 	  Date today = new Date();
 	  Date d = getDate(pubdate);
 	  Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	      calendar.setTime(d);
 	  String date = dateFormatter.format(d);
 	  String todayDate = dateFormatter.format(today);
 	  Log.i("MyDate", date+" == "+todayDate);
 	  return date.equalsIgnoreCase(todayDate);
	}
	
	public static int different(String pubdate){
		//eg. 2012-11-04
		int pyear = Integer.parseInt(pubdate.substring(0,4));
		int pmonth = Integer.parseInt(pubdate.substring(5,7));
	    int pday = Integer.parseInt(pubdate.substring(8,10));
	    Calendar c = Calendar.getInstance();
	    int cyear = c.get(Calendar.YEAR);
	    int cmonth = c.get(Calendar.MONTH);
	    int cday = c.get(Calendar.DAY_OF_MONTH);
	    // Calendar.MONTH is zero-based, so it is shifted to match the 1–12 month in the string.
	    cmonth = cmonth+1;
	    int ryear = cyear - pyear;
	    int rmonth = cmonth-pmonth;
	    int rday = cday - pday;
	    
	    Log.e("diff", "ryear = "+cyear+" - "+pyear+" = "+ryear);
	    Log.e("diff", "rmonth = "+cmonth+" - "+pmonth+" = "+rmonth);
	    Log.e("diff", "rday = "+cday+" - "+pday+" = "+rday);
	    
	    int total = (ryear*365)+(rmonth*30)+rday;
	    Log.e("diff", ""+total+"..");
	    
	    return total;
	}
	
	/**
	 * Maps 1 to Monday through 7 to Sunday, and any other value to null. This numbering differs
	 * from Calendar.DAY_OF_WEEK, where 1 is Sunday.
	 */
	public static String getDateOfWeek(int day){
		String date = null;
		
		switch(day){
		case 1:date = "Monday";break;
		case 2:date = "Tuesday";break;
		case 3:date = "Wednesday";break;
		case 4:date = "Thursday";break;
		case 5:date = "Friday";break;
		case 6:date = "Saturday";break;
		case 7:date = "Sunday";break;
		}
		
		return date;
		
	}
	
	public static boolean filterList(String pubdate,long timeTick,long lifetime){
		  
	      Date pub_date = getDate(pubdate);
	      Calendar calendar1 = Calendar.getInstance();
	      Calendar calendar2 = Calendar.getInstance();
	      calendar2.setTime(pub_date);
	      SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
 	     String strdate = formatter.format(pub_date);
 	     Log.i("MyDate", strdate+"***");
	      System.currentTimeMillis();
	      Date today = new Date();
	      
	      // Seconds since the epoch, so timeTick and lifetime must also be in seconds. A timeTick
	      // 1000 s ago with a lifetime of 3600 passes the test.
	      long current_time = today.getTime()/1000;
	      boolean flag = false;
	      if((current_time-timeTick)<lifetime){
	    	  // Calendar counts Sunday as 1, so a Sunday publish date passes on any other day, and
	    	  // no date passes when today is Sunday.
	    	  Log.i("DAY_OF_WEEK", calendar2.get(Calendar.DAY_OF_WEEK)+"Current_Week >>"+calendar1.get(Calendar.DAY_OF_WEEK));
	    	  // True only inside the lifetime and when the publish weekday comes earlier in
	    	  // Calendar order than today's (both in the default zone).
	    	  flag = calendar2.get(Calendar.DAY_OF_WEEK)<calendar1.get(Calendar.DAY_OF_WEEK);
	      }
	      
	      
		return flag;
	}
	
	//**************************
	public static boolean filterList2(String pubdate,long timeTick,long lifetime){
		  
	      // Unlike filterList, only the lifetime test decides the result; the parsed date is only
	      // logged.
	      Date pub_date = getDate(pubdate);
	      Calendar calendar1 = Calendar.getInstance();
	      Calendar calendar2 = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
	      calendar2.setTime(pub_date);
	      SimpleDateFormat formatter = new SimpleDateFormat("EEEE");
		     String strdate = formatter.format(pub_date);
		     Log.i("MyDate", strdate+"***");
		      System.currentTimeMillis();
		      Date today = new Date();
		      
		      long current_time = today.getTime()/1000;
		      boolean flag = false;
		      
		      // True while fewer than lifetime seconds have passed since timeTick; exactly
		      // lifetime seconds gives false.
		      if((current_time-timeTick)<lifetime){
		    	  flag = true;
		      }
		      
	      
		return flag;
	}
	
	//**************************
	
	
	public void getByTimetick(long amt){
		  SimpleDateFormat df = new SimpleDateFormat
			      ("EEE dd/MM/yyyy");
			   Calendar cal = GregorianCalendar.getInstance();
			   cal.setTime(new Date());
			   cal.add(Calendar.DAY_OF_YEAR, -7);
			   long weektick = cal.getTimeInMillis();

			   System.out.println(df.format(cal.getTime()));

			   // This subtracts 14 more days from the calendar already moved back 7, so it lands
			   // 21 days before now.
			   cal.add(Calendar.DAY_OF_YEAR, -14);
			   long total_weektick = cal.getTimeInMillis();

			   System.out.println(df.format(cal.getTime()));
	}
	
	public static int different3(String pubdate){
		//eg. 2012-11-04
		Date pub_date = getDate(pubdate);
		long timestamp = pub_date.getTime();
		
		Date today = new Date();
	    
	    long current_time = System.currentTimeMillis()/1000;
		long pyear = timestamp /1000;
	    
	    // Result in seconds, not days, from local midnight of pubdate to now. At noon one day
	    // after the date it is 86400 + 43200 = 129600.
	    long diff = current_time - pyear;
	    
        Log.e("diff", current_time+" - "+timestamp+" = "+diff);
        
        return (int)diff;
	    
	}
	
	
	public static int different2(String pubdate){
		//eg. 2012-11-04
		int pyear = Integer.parseInt(pubdate.substring(0,4));
		int pmonth = Integer.parseInt(pubdate.substring(5,7));
	    int pday = Integer.parseInt(pubdate.substring(8,10));
	    Calendar c = Calendar.getInstance();
	    int cyear = c.get(Calendar.YEAR);
	    int cmonth = c.get(Calendar.MONTH);
	    int cday = c.get(Calendar.DAY_OF_MONTH);
	    cmonth = cmonth+1;
		
	    int diff =0;
	    
		// Each date becomes year*365 + month*30 + day before subtracting, which works out to the
		// same value as different.
		int total = (pyear*365)+(pmonth*30)+pday;
		int ctotal = (cyear*365)+(cmonth*30)+cday;
		
		diff = ctotal-total;
		
		Log.e("diff", ctotal+" - "+total+" = "+diff);
		
        return diff;
	    
	}
		
		public static Date getDate(String pubdate){
			// Fields are read by position, so the string needs at least ten characters with digits
			// at 0–3, 5–6 and 8–9; otherwise parseInt or substring throws. "2012-11-04" is rebuilt
			// as 11/4/2012 and parsed in the default zone; a ParseException leaves the result
			// null.
			int pyear = Integer.parseInt(pubdate.substring(0,4));
			int pmonth = Integer.parseInt(pubdate.substring(5,7));
		    int pday = Integer.parseInt(pubdate.substring(8,10));
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
			Date date = null;
			 try {
			      date = formatter.parse(pmonth+"/"+pday+"/"+pyear);
			    } catch (ParseException e) {
			      e.printStackTrace();
			    }
			 
			 return date;
		}
		
		
		/**
		 * Returns 1 when pubdate2 is later, -1 when earlier, 0 when equal, comparing the dates as
		 * yyyyMMdd numbers.
		 */
		public static int compare(String pubdate1,String pubdate2){
			int pyear = Integer.parseInt(pubdate1.substring(0,4));
			int pmonth = Integer.parseInt(pubdate1.substring(5,7));
		    int pday = Integer.parseInt(pubdate1.substring(8,10));
		    
		    int pyear1 = Integer.parseInt(pubdate2.substring(0,4));
			int pmonth1 = Integer.parseInt(pubdate2.substring(5,7));
		    int pday1 = Integer.parseInt(pubdate2.substring(8,10));
			
			// Packing a date as yyyyMMdd keeps its order. 2012-11-04 becomes 20121104 and
			// 2012-12-01 becomes 20121201, so compare returns 1 for that pair.
			int total = (pyear*10000)+(pmonth*100)+pday;
			int total1 = (pyear1*10000)+(pmonth1*100)+pday1;
			int result=0;
			
			if(total1<total){
				result = -1;
			}else if(total1>total){
				result = 1;
			}
			
			return result;
		}
		
	}
