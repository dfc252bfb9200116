/*
 * Formatting helpers for playback times, relative ages and counts, plus arithmetic over a list of
 * clip lengths in seconds, and a store of logged-in accounts kept as one serialized
 * ArrayList<User> in account.txt under the cache data path. The clip helpers each walk the same
 * list of per-clip seconds, summing as they go, and return milliseconds so the result matches a
 * player position. The account methods act only while the SD card reports mounted, except
 * deleteSerilizibalUsers. serilizibalUsers reads the current list through getUser before rewriting
 * the file, and isLogin searches that same list.
 */
package com.pelvania.paike.util;

import android.content.Context;

import com.pelvania.paike.R;
import com.pelvania.paike.cache.AixiYouCacheTools;
import com.pelvania.paike.domain.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class DataUtils {
    /**
     * Splits milliseconds into hours, minutes and seconds and drops the leftover milliseconds;
     * hours are not wrapped, so they can run past two digits. Example: 3725000 ms is 3725 s, which
     * gives 1 h, 2 min, 5 s and "01:02:05".
     */
    public static String stringForTime(int timeMs) {
        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;
        mFormatBuilder.setLength(0);
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    /**
     * Returns how long ago a "yyyy-MM-dd HH:mm:ss" timestamp was by comparing the calendar fields
     * of now and the date, from year down to minute; the first field with a positive difference
     * decides the unit and the count. Example: now 14:05 and a date 12:50 on the same day give
     * year, month and day differences of 0 and an hour difference of 2, so the result is "2" plus
     * the hours_ago string. When no difference is positive, as within the same minute, the now
     * string is returned.
     */
    public static String compareDate(String date,Context context){
        Date date2 = strToDate(date);
        // A date in another format can't be compared, so it is shown as given.
        if (date2 == null)
            return date;
        Date date1 = new Date();
        int year1 = date1.getYear();
        int year2 = date2.getYear();
        int month1 = date1.getMonth();
        int month2 = date2.getMonth();
        int day1 = date1.getDate();
        int day2 = date2.getDate();
        int hours1  = date1.getHours();
        int hours2  = date2.getHours();
        int min1    = date1.getMinutes();
        int min2    = date2.getMinutes();
		if (year1 -year2 > 0)
            return (String.valueOf(year1 -year2))+context.getResources().getString(R.string.year_ago);
        else if (month1 -month2 > 0)
            return (String.valueOf(month1 -month2))+context.getResources().getString(R.string.month_ago);
        else if (day1 - day2 > 0)
            return (String.valueOf(day1 - day2)) + context.getResources().getString(R.string.days_ago);
        else if (hours1 - hours2 > 0)
            return (String.valueOf(hours1 - hours2))+context.getResources().getString(R.string.hours_ago);
        else if (min1 - min2 > 0)
            return (String.valueOf(min1 - min2) )+context.getResources().getString(R.string.minute_ago);
        else return context.getResources().getString(R.string.now);

    }
    /**
     * Shortens a decimal integer string for display. Below 1000 it is returned as given. From 1000
     * it is divided by 1000, cut to its first three characters and given a "k": "1500" gives 1.5
     * and "1.5k", and "1000" gives "1.0k". A null input gives null, and text that is not an
     * integer makes Integer.valueOf throw NumberFormatException.
     */
    public static String changeNum(String num){
        String result = null;
        if(num != null){
            float value = Integer.valueOf(num);
            if(value >=10000){
                // One decimal below 10w ("1.2w"), the whole number of w from there on ("10w", "1000w").
                String w = String.valueOf(value/10000);
                // Example: "12345" gives "1.2345", whose dot is at index 1, so the first three
                // characters "1.2" are kept; "123456" gives "12.3456", whose dot is at index 2, so
                // "12" is kept.
                result = w.substring(0, w.indexOf('.') > 1 ? w.indexOf('.') : 3)+"w";
            }else if(value>=1000){
                result = (String.valueOf(value/1000)).substring(0, 3)+"k";
            }else{
                result = num;
            }
        }
        return result;
    }
    
    /**
     * Parses a full timestamp with seconds. On a mismatch it prints the stack trace and returns
     * null, which compareDate shows unchanged.
     */
    private static Date strToDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date mDate = null;
		try {
			mDate = formatter.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mDate;
    }
	/**
	 * Converts a "yyyy-MM-dd HH:mm" string to epoch milliseconds in the default time zone. If
	 * parsing fails it uses the current time instead, so callers always get a number.
	 */
	public static long getTimeLong(String date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date mDate ;
		try {
			mDate = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			mDate = new Date();
		}
		return mDate.getTime();
	}

    /**
     * Left-pads a one-character number with a zero for clock-style display: 7 gives "07" and 12
     * stays "12". A negative single digit such as -5 already has two characters and stays "-5".
     */
    public static String format(int value) {
        String text = new Integer(value).toString();
        if (text.length() == 1) {
            text = "0" + text;
        }
        return text;
    }

    /**
     * Current time as epoch milliseconds in decimal text.
     */
    public static String nowDate() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Total length of all clips: each entry is in seconds, and the sum is returned in
     * milliseconds. Example: [30, 45] gives 75000, and an empty list gives 0.
     */
    public static int getVideoDuration(List<Integer> infos){
        int duration = 0;
        for (int i = 0; i < infos.size(); i++) {
            duration = duration + infos.get(i);
        }
        return duration*1000;
    }

    /**
     * Start time, in milliseconds, of clip number current, found by summing the lengths of the
     * clips before it. Example: current 2 with [30, 45, 20] adds 30 and 45 and returns 75000.
     * Current 0 returns 0, and an index past the end sums the whole list.
     */
    public static int getCurrentVideosPostionBefore(int current, List<Integer> infos){
        int duration = 0;
        if (current == 0) {
            return duration;
        } else {
            for (int i = 0; i < infos.size(); i++) {
                duration = duration + infos.get(i);
                if (i == current -1) {
                    break;
                }
            }
        }
        return duration *1000;
    }

    /**
     * Finds which clip a player position falls in. The position is truncated to whole seconds, and
     * the first index whose running total reaches it is returned. Example: 50000 ms with [30, 45]
     * is 50 s; 30 is below 50 and 75 reaches it, so the result is index 1. A position exactly on a
     * boundary, such as 30 s, belongs to the earlier clip, and a position past the total returns
     * 0.
     */
    public static int getCurrentVideos(int CurrentPostion, List<Integer> infos){
        int duration = 0;
        int Curreent = CurrentPostion/1000;
        for (int i = 0; i < infos.size(); i++) {
            duration = duration + infos.get(i);
            if (Curreent <= duration) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Gives the offset, in milliseconds, inside the clip that getCurrentVideos would choose: the
     * position minus the running total before that clip, which duration2 holds. Example: 50000 ms
     * with [30, 45] gives 50 - 30 = 20 s, so 20000. Positions past the total return 0, and the
     * truncation to seconds drops any sub-second part.
     */
    public static int getCurrentVideoSeekTOPosition(int CurrentPostion, List<Integer> infos){
        int duration = 0;
        LogUtils.i("<<------------play position------------>>" + CurrentPostion);
        int Current = CurrentPostion/1000;
        int duration2 = 0;
        for (int i = 0; i < infos.size(); i++) {
            duration2 = duration;
            duration = duration + infos.get(i);
            if (Current <= duration) {
                int seek = Current - duration2;
                return seek *1000;
            }
        }
        return 0;
    }

    /**
     * Adds accounts to account.txt. When the file exists, its list is read through getUser, which
     * keeps only entries with a username; each stored account is then marked offline and the new
     * users are appended after them. Otherwise the given list is written as it is. The old file is
     * deleted before the new list is written, and any exception from writing is caught and
     * dropped, so the caller gets no signal.
     */
    public static void serilizibalUsers(ArrayList<User> users){
        if(AixiYouCacheTools.SDCardTool.sdCardMounted()){
            AixiYouCacheTools.SDCardTool.checkCacheDirectory(AixiYouCacheTools.ConstantTool.DATA_PATH);
            String path = AixiYouCacheTools.ConstantTool.DATA_PATH + "account.txt";
            File file = new File(path);
            ArrayList<User> us = null;
            if (file.exists()) {
                us = getUser();
                file.delete();
            }

            if (us != null && us.size() > 0) {
                // the new login is the online account now, not one switched to before
                for (User u : us) {
                    u.setOnline(false);
                }
                us.addAll(users);
            } else {
                us = users;
            }

            try {
                ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path));
                oos.writeObject(us);
                oos.flush();
                oos.close();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Removes the account file without checking that the SD card is mounted. While the card is
     * mounted, getUser then returns an empty list.
     */
    public static void deleteSerilizibalUsers(){
        String path = AixiYouCacheTools.ConstantTool.DATA_PATH + "account.txt";
        File file = new File(path);
        if(file.exists()){
            file.delete();
        }
        
    }

    /**
     * Replaces account.txt with exactly the given list. It does not read or merge what is stored
     * and does not change online flags. Write errors are swallowed as in serilizibalUsers.
     */
    public static void serilizibalUsers2(ArrayList<User> users){
        if(AixiYouCacheTools.SDCardTool.sdCardMounted()){
            AixiYouCacheTools.SDCardTool.checkCacheDirectory(AixiYouCacheTools.ConstantTool.DATA_PATH);
            String path = AixiYouCacheTools.ConstantTool.DATA_PATH + "account.txt";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }

            try {
                if(AixiYouCacheTools.SDCardTool.sdCardMounted()){
                    ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path));
                    oos.writeObject(users);
                    oos.flush();
                    oos.close();
                }
            } catch (Exception e) {
            }
       }
    }

    /**
     * Loads the account list. With the SD card mounted it deserializes account.txt and keeps only
     * entries whose username is not null; a missing or unreadable file, or any other exception,
     * yields an empty list. Without the card it falls back to a one-element list holding the user
     * from PreferencesManager, and that element is null when no user id or name is saved.
     */
    public static ArrayList<User> getUser(){
        User user = null;
        ArrayList<User> users = null;
        if(AixiYouCacheTools.SDCardTool.sdCardMounted()){
            String path = AixiYouCacheTools.ConstantTool.DATA_PATH + "account.txt";
            try {
                ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path));
                users = (ArrayList<User>) ois.readObject();
                ois.close();
                ArrayList<User> user1  = new ArrayList<User>();
                if(users !=null){
                    // keep only entries that carry a username
                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i).getUsername()!=null) {
                            user1.add(users.get(i));
                        }
                    }
                    users = user1;
                }
            } catch (Exception e) {
                users = new ArrayList<User>();
            }

        }else{
            users = new ArrayList<User>();
            user = PreferencesManager.getInstance().getUser();
            users.add(user);
        }
        return users;
    }

    /**
     * True only when the SD card is mounted, account.txt exists and one of its entries has exactly
     * this username. The comparison calls equals on the argument.
     */
    public static boolean isLogin(String username){
        ArrayList<User> users = null;
        if(AixiYouCacheTools.SDCardTool.sdCardMounted()){
            String path = AixiYouCacheTools.ConstantTool.DATA_PATH + "account.txt";
            File file = new File(path);
            if (file.exists()) {
                users = getUser();
                for (User userr : users) {
                    if (username.equals(userr.getUsername())) {
                        return true;
                    }
                }
            } 
        }
        return false;
    }
}
