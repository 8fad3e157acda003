/*
 * Matches words against, and builds spoken text from, a date taken from a command string that
 * starts with Today, Nextday or Previousday. getTodayCommand turns the command into a Calendar,
 * shifted by the day count in its first parentheses. The boolean path, TodayCheck(String, String)
 * through TodayValueCheck(String, String), picks which of two words is the command and routes the
 * other word by its unit (week, day, month, year) to the matching boolean check. The String path,
 * TodayCheck(String, Context) through TodayValueCheck(String, Calendar, Context), turns each unit
 * listed in the command into text, with unit labels taken from string resources through
 * CommonFunction.getLanguage.
 */
package jp.co.calrarel.sateraitoiotapplication.tag;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.calrarel.sateraitoiotapplication.CommonFunction;
import jp.co.calrarel.sateraitoiotapplication.R;

public class DateCheck {


    /**
     * <メソッド名> YearCheck <機能概要> 年のチェック（指定日の年と一致すればtrue、それ以外はfalse） <パラメータ> <戻り値> true:一致
     * false:不一致
     */
    public static boolean YearCheck(String key, Calendar today) {
        // Both the tag and the kanji suffix are removed, so "2024年" and "(Year)2024" reduce to
        // "2024", which is compared with the unpadded year number.
        key = key.replace("(Year)", "");
        key = key.replace("年", "");
        int year = today.get(Calendar.YEAR);
        if (("" + year).equals(key)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <メソッド名> MonthCheck <機能概要> 月のチェック（指定日の月と一致すればtrue、それ以外はfalse） <パラメータ> <戻り値> true:一致
     * false:不一致
     */
    public static boolean MonthCheck(String key, Calendar today) {
        // The month tag and suffix go first and a year tag becomes 年, so "2024年03月" reduces to
        // "2024年03" and splits into the year "2024" and the month "03".
        key = key.replace("(Month)", "");
        key = key.replace("月", "");
        key = key.replace("(Year)", "年");
        String[] key_split = key.split("年");
        if (key_split.length == 2) {//月に年が含まれているとき
            key = key_split[1];
            // A year part that does not match fails the whole check before the month is compared.
            if (!YearCheck(key_split[0], today)) {
                return false;
            }
        } else {
            key = key_split[0];
        }

        int month = today.get(Calendar.MONTH) + 1;// 0からスタートなので+1
        String str_month = "" + month;
        if (str_month.length() == 1) {// 月が1桁の場合は0を付ける
            str_month = "0" + str_month;
        }
        // The month string here is always two digits, so for March only the key "03" is equal.
        if (str_month.equals(key)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <メソッド名> DayCheck <機能概要> 日のチェック（指定日の日と一致すればtrue、それ以外はfalse） <パラメータ> <戻り値>
     * true:一致 false:不一致
     */
    public static boolean DayCheck(String key, Calendar today) {
        // 日を検索するために(Month)->月、(Day)->日に変換
        key = key.replace("(Month)", "月");
        key = key.replace("(Day)", "日");
        // "3月5日" splits into month "3" and day "5日". A one-digit month is padded to "03"
        // before MonthCheck, which only matches two digits; "2024年03" goes on as it is.
        String[] key_split = key.split("月");
        if (key_split.length == 2) {//日に月が含まれているとき
            key = key_split[1];
            String c = key_split[0];
            if (c.length() == 1) {
                c = "0" + c;
            }
            if (!MonthCheck(c, today)) {
                return false;
            }
        } else {
            key = key_split[0];
        }
        // After removing 日, a one-digit day is padded, so "5日" becomes "05" to match the padded
        // day of month.
        key = key.replace("日", "");
        if (key.length() != 2) {
            key = "0" + key;
        }
        int day = today.get(Calendar.DAY_OF_MONTH);
        String str_day = "" + day;
        if (str_day.length() != 2) {
            str_day = "0" + str_day;
        }
        if (str_day.equals(key)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <メソッド名> WeekCheck <機能概要> 曜日のチェック（指定日の曜日と一致すればtrue、それ以外はfalse） <パラメータ>
     * <戻り値> true:一致 false:不一致
     */
    public static boolean WeekCheck(String key, Calendar today) {
        // 曜日を検索するために(Week)を取り除く
        key = key.replace("(Week)", "");
        // Compares the stripped key with the Japanese name, the full English name or the
        // three-letter English form of the Calendar's weekday, case-sensitively; any other text
        // leaves flg false.
        boolean flg = false;
        switch (today.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                if ("日曜日".equals(key) || "Sunday".equals(key)
                        || "Sun".equals(key)) {
                    flg = true;
                }
                break;

            case Calendar.MONDAY:
                if ("月曜日".equals(key) || "Monday".equals(key) || "Mon".equals(key)) {
                    flg = true;
                }
                break;

            case Calendar.TUESDAY:
                if ("火曜日".equals(key) || "Tuesday".equals(key)
                        || "Tue".equals(key)) {
                    flg = true;
                }
                break;

            case Calendar.WEDNESDAY:
                if ("水曜日".equals(key) || "Wednesday".equals(key)
                        || "Wed".equals(key)) {
                    flg = true;
                }
                break;
            case Calendar.THURSDAY:
                if ("木曜日".equals(key) || "Thursday".equals(key)
                        || "Thu".equals(key)) {
                    flg = true;
                }
                break;
            case Calendar.FRIDAY:
                if ("金曜日".equals(key) || "Friday".equals(key)
                        || "Fri".equals(key)) {
                    flg = true;
                }
                break;
            case Calendar.SATURDAY:
                if ("土曜日".equals(key) || "Saturday".equals(key)
                        || "Sat".equals(key)) {
                    flg = true;
                }
                break;
        }
        return flg;

    }

    /**
     * <メソッド名> TodayValueCheck <機能概要> 日付コマンドが指す日付と単語（曜日・日・月・年）が一致するかのチェック <パラメータ> <戻り値>
     * true:一致 false:不一致
     */
    public static boolean TodayValueCheck(String command, String key) {
        Calendar today = getTodayCommand(command);
        // The weekday test must come first: names such as "月曜日" also end with 日 and would
        // otherwise go to DayCheck. A full date such as "3月5日" ends with 日, so DayCheck handles
        // its month part too; keys matching no unit give false.
        if (key.endsWith("曜日") || key.startsWith("(Week)")) {
            return WeekCheck(key, today);
        } else if (key.endsWith("日") || key.startsWith("(Day)")) {
            return DayCheck(key, today);
        } else if (key.endsWith("月") || key.startsWith("(Month)")) {
            return MonthCheck(key, today);
        } else if (key.endsWith("年") || key.startsWith("(Year)")) {
            return YearCheck(key, today);
        }
        return false;
    }

    /**
     * <メソッド名> TodayCheck <機能概要> どちらかが日付コマンドのとき、その日付ともう一方の単語が一致するかのチェック <パラメータ> <戻り値>
     * true:一致 false:不一致
     */
    public static boolean TodayCheck(String insertWord, String word) {
        String[] words = new String[]{insertWord, word};
        // valueInt picks the other word: for ("Today", "月曜日") it goes from 0 to 1 and the command
        // is compared with words[1]; for ("hello", "Today") the first pass raises it to 1 and the
        // second lowers it to 0, comparing with words[0].
        int valueInt = 0;
        for (String command : words) {
            if (command.startsWith("Today") || command.startsWith("Nextday")
                    || command.startsWith("Previousday")) {
                // もう一方の単語を比較対象にする
                if (valueInt == 0) {
                    valueInt++;
                } else {
                    valueInt--;
                }
                if (TodayValueCheck(command, words[valueInt])) {//一致したら終了
                    return true;
                }
            }
            valueInt++;
        }
        return false;
    }

    /**
     * <メソッド名> TodayCheck <機能概要> 日付コマンドを日付の文字列に変換する（日付コマンド以外はそのまま返す） <パラメータ> <戻り値>
     * このまま音声データに組み込む結果の文字列を返す
     */
    public static String TodayCheck(String str, Context context) {
        String word = "";
        Calendar today;

        if ((str.startsWith("Today")) || (str.startsWith("Nextday"))
                || (str.startsWith("Previousday"))) {
            today = getTodayCommand(str);
            // Splitting on "(" separates the bracket groups: "Today(Year/Month)" gives ["Today",
            // "Year/Month)"], while "Nextday(1)(Day/Week)" puts the day count at index 1 and the
            // unit list at index 2.
            String[] array = str.split("[(]");
            if (str.startsWith("Today")) {
                //今日の場合分けがされていないときの処理
                if (array.length == 1) {
                    // With no unit list the whole date and time is returned: year, padded month
                    // and day, the weekday name in the default locale, and 24-hour time.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日(EEEE) HH:mm");
                    return sdf.format(today.getTime());
                }
                // Each slash-separated unit becomes text in order and the pieces are joined with
                // no separator, so "Today(Month/Day)" yields the month text followed by the day
                // text.
                String[] date = array[1].replace(")", "").split("/");
                for (String value : date) {
                    word += TodayValueCheck(value, today, context);
                }
                return word;
            } else if(str.startsWith("Nextday")){
                //次の日の場合分けがされていないときの処理
                if (array.length == 2) {
                    // Nextday and Previousday carry the day count as their first group, so a
                    // length of 2 means no unit list, and index 2 holds the list when present.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日(EEEE) HH:mm");
                    return sdf.format(today.getTime());
                }
                String[] date = array[2].replace(")", "").split("/");
                for (String value : date) {
                    word += TodayValueCheck(value, today, context);
                }
                return word;
            }else{
                //前の日の場合分けがされていないときの処理
                if (array.length == 2) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日(EEEE) HH:mm");
                    return sdf.format(today.getTime());
                }
                String[] date = array[2].replace(")", "").split("/");
                for (String value : date) {
                    word += TodayValueCheck(value, today, context);
                }
                return word;
            }

        } else {
            // Any word that is not a date command is returned as given.
            word = str;
        }

        return word;
    }

    /**
     * <p>
     * <メソッド名> TodayValueCheck
     * <p>
     * <機能概要> 指定日の曜日・日・月・年・時・分を文字列にする（該当しない場合は空白を返す）
     * <p>
     * <パラメータ> <戻り値> 指定日の日付を場合分けして文字列で返す
     */
    public static String TodayValueCheck(String key, Calendar today, Context context) {

        // Units are matched exactly in Japanese or English; an unknown unit gives an empty string,
        // so it adds nothing to the joined text.
        if (key.equals("曜日") || key.equals("Week")) {
            return WeekCheck(today, context);
        } else if (key.equals("日") || key.equals("Day")) {
            return DayCheck(today, context);
        } else if (key.equals("月") || key.equals("Month")) {
            return MonthCheck(today, context);
        } else if (key.equals("年") || key.equals("Year")) {
            return YearCheck(today, context);
        } else if(key.equals("時") || key.equals("Hour")){
            return HourCheck(today, context);
        } else if(key.equals("分") || key.equals("Minute")){
            return MinuteCheck(today, context);
        }

        return "";
    }

    public static String HourCheck(Calendar today, Context context) {
        String word;
        // Calendar.HOUR_OF_DAY is the 24-hour value 0 to 23, with no padding, so 15:00 gives "15".
        int hour = today.get(Calendar.HOUR_OF_DAY);
        word = (hour + "");
        word = word + CommonFunction.getLanguage(context, R.string.HOUR, "HOUR");
        return word;
    }

    public static String MinuteCheck(Calendar today, Context context) {
        String word;
        // The minute is not padded: five past the hour gives "5" before the label.
        int minute = today.get(Calendar.MINUTE);
        word = (minute + "");
        word = word + CommonFunction.getLanguage(context, R.string.MINUTE, "MINUTE");
        return word;
    }

    /**
     * <メソッド名> WeekCheck <機能概要> 指定日の曜日を文字列で返す <パラメータ> <戻り値>
     */
    public static String WeekCheck(Calendar today, Context context) {
        String key = "";

        // Each weekday maps to its own string resource; CommonFunction.getLanguage receives the
        // resource id and an English weekday name as its other argument.
        switch (today.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                key = CommonFunction.getLanguage(context, R.string.SUNDAY, "SUNDAY");
                break;
            case Calendar.MONDAY:
                key = CommonFunction.getLanguage(context, R.string.MONDAY, "MONDAY");
                break;

            case Calendar.TUESDAY:
                key = CommonFunction.getLanguage(context, R.string.TUESDAY, "TUESDAY");
                break;

            case Calendar.WEDNESDAY:
                key = CommonFunction.getLanguage(context, R.string.WEDNESDAY, "WEDNESDAY");
                break;

            case Calendar.THURSDAY:
                key = CommonFunction.getLanguage(context, R.string.THURSDAY, "THURSDAY");
                break;

            case Calendar.FRIDAY:
                key = CommonFunction.getLanguage(context, R.string.FRIDAY, "FRIDAY");
                break;

            case Calendar.SATURDAY:
                key = CommonFunction.getLanguage(context, R.string.SATURDAY, "SATURDAY");
                break;
        }

        return key;
    }

    /**
     * 年の時
     */
    public static String YearCheck(Calendar today, Context context) {
        String word;

        int year = today.get(Calendar.YEAR);
        // The year is written with no padding and followed by the YEAR label.
        word = (year + "");
        word = word + CommonFunction.getLanguage(context, R.string.YEAR, "YEAR");

        return word;
    }

    /**
     * 月の時
     */
    public static String MonthCheck(Calendar today, Context context) {
        String word;
        int month = today.get(Calendar.MONTH) + 1;// 0からスタートなので+1
        word = (month + "");
        // Unlike the hour and the minute, the month and the day are padded to two digits.
        if (word.length() == 1) {// 月が1桁の場合は0を付ける
            word = "0" + word;
        }
        word = word + CommonFunction.getLanguage(context, R.string.MONTH, "MONTH");

        return word;
    }

    /**
     * 日の時
     */
    public static String DayCheck(Calendar today, Context context) {
        String word;
        int day = today.get(Calendar.DAY_OF_MONTH);
        word = (day + "");
        if (word.length() == 1) {// 日が1桁の場合は0を付ける
            word = "0" + word;
        }
        word = word + CommonFunction.getLanguage(context, R.string.DATE, "DATE");

        return word;
    }

    /**
     * <メソッド名> getTodayCommand <機能概要> "Today"の時は今日の日時で "Previousday(数字)"の時はその日数前の日時で
     * "Nextday(数字)"の時はその日数後の日時をそれぞれ返す <パラメータ> <戻り値>
     */
    public static Calendar getTodayCommand(String str) {
        // Calendar.getInstance gives the current date and time in the default time zone, so Today
        // keeps the current time and a shifted day keeps the same clock time.
        Calendar today = Calendar.getInstance();

        // 括弧内の日数を取り出す
        int nextDayCount = 0;
        if (!str.startsWith("Today")) {
            // The number inside the first parentheses is the offset, so "Previousday(2)" gives -2.
            // A missing "(" throws ArrayIndexOutOfBoundsException and a non-numeric count throws
            // NumberFormatException.
            String[] cut = str.split("\\(");
            cut = cut[1].split("\\)");
            nextDayCount = Integer.parseInt(cut[0]);
            if (str.startsWith("Previousday")) {
                nextDayCount = nextDayCount * (-1);
            }
            // Calendar.add rolls over month and year ends, so one day after the last day of a
            // month lands on the first day of the next.
            today.add(Calendar.DATE, nextDayCount);
        }

        return today;
    }
}
