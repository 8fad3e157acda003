/*
 * Resolves dictionary keywords for robot commands against a BrowserData. textCheck replaces each
 * "[$$ … $$]" placeholder inside a string, and ResultStr decides whether to treat a whole argument
 * as one keyword or to scan it for placeholders. ConditionalCheck evaluates a simple comparison
 * whose operands may be keywords. dictionaryCheck and arrayCheck classify a keyword by its prefix
 * before the first underscore.
 */
package jp.co.calrarel.sateraitoiotapplication.data;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.calrarel.sateraitoiotapplication.tag.DateCheck;
import jp.co.calrarel.sateraitoiotapplication.util.ReplaceUtil;

public class StatusCheck {

	// 文字列内の辞書キーワードのチェック処理（常に return 文字列）
	public static String textCheck(String value, String parentMethod, BrowserData info, Context cont){

		ReplaceUtil ru = new ReplaceUtil();
		ru.setStartTag("[$$");
		ru.setEndTag("$$]");
		ru.setIsSpaceRemove(true);

		ru.initReplaceStep(value);
		String resultStr = "";
		while (ru.isStepExistMatch()){

			// A placeholder that is not a dictionary keyword is written back trimmed but otherwise
			// unchanged. Array keywords are joined with spaces, and an empty array leaves the
			// keyword text itself.
			resultStr = ru.getStepMatchString().trim();

			if (StatusCheck.dictionaryCheck(resultStr) == true){
				// 配列チェック
				if (StatusCheck.arrayCheck(resultStr) == true){
					ArrayList<String> ResultArray = info.getDicArray(resultStr);
					if (ResultArray.size() != 0){
						String joined = "";
						for(String array:ResultArray){

							if ("".equals(joined)){
								joined = array;
							}
							else{
								joined = joined + " " +  array;
							}
						}
						resultStr = joined;
					}
				}else{
					resultStr = info.getDicString(resultStr);
				}
			}
			ru.replaceStep(resultStr,false);
		}

		// getStepResult gives the string with every placeholder replaced. The date step that
		// follows runs only when parentMethod does not start with "if", "elseif" or "jump".
		String diffResult = ru.getStepResult();
		// コマンドが条件の場合は条件判断・代入判断は行わない
		if (parentMethod.startsWith("if") == false &&  parentMethod.startsWith("elseif") == false&&  parentMethod.startsWith("jump") == false){
			// 日付比較処理
			diffResult = DateCheck.TodayCheck(diffResult,cont);
		}
		return diffResult;

	}

	// 文字列内の辞書キーワードのチェック処理
	public static boolean dictionaryCheck(String checkWord){

		// Only the part before the first underscore counts: "str_name" is a keyword, while "name"
		// and "" are not.
		String[] dicArray = checkWord.split("_");

		switch(dicArray[0]){
			case "str":
				return true;
			case "img":
				return true;
			case "wav":
				return true;
			case "arr":
				return true;
			case "file":
				return true;
		}

		return false;
	}

	public static boolean ConditionalCheck(String condition, BrowserData info) {

		String value1,value2;
		value1 = value2 = "";
		String conl ="";
		int comp = 0;

		// The left operand stops at the first =, !, < or > character, and two-character operators
		// are tried before single ones, so "str_a>=10" gives "str_a", ">=" and "10". "a=b" matches
		// no operator, so conl is empty and the result is false.
		Pattern p = Pattern.compile("([^=!<>]*)(==|!=|>=|<=|>|<)?(.*)");
		Matcher m = p.matcher(condition);

		if(m.find()){
			value1 = m.group(1);
			// 演算子が無い場合は空文字とする
			conl = m.group(2) != null ? m.group(2) : "";
			value2 = m.group(3);
			Log.d("MainActivity.onCreate","ConditionalCheck:value1:" + value1);
			Log.d("MainActivity.onCreate","ConditionalCheck:conl:" + conl);
			Log.d("MainActivity.onCreate","ConditionalCheck:value2:" + value2);
		}

		// 辞書キーワードのチェック処理
		if (StatusCheck.dictionaryCheck(value1) == true){
			value1 = info.getDicString(value1);
		}
		// 辞書キーワードのチェック処理
		if (StatusCheck.dictionaryCheck(value2) == true){
			value2 = info.getDicString(value2);
		}

		// The ordering operators use String.compareTo, so numbers compare as text: "10" is below
		// "9".
		comp = value1.compareTo(value2);

		switch(conl){
		case "==":
			// 完全一致の場合はtrue
			if (value1.equals(value2)){
				return true;
			}

			// 日付処理：欧米の場合は日付が2/1か1/2かわからないので今日の日付のみtrue
			if (DateCheck.TodayCheck(value1,value2)){
				return true;
			}
			break;
		case "!=":
			// 一致せず、日付としても一致しない場合はtrue
			if (!value1.equals(value2) && !DateCheck.TodayCheck(value1,value2)){
				return true;
			}
			break;
		case ">=":
			if(comp == 0 || comp > 0){
				return true;
			}
			break;
		case "<=":
			if(comp == 0 || comp < 0){
				return true;
			}
			break;
		case ">":
			if(comp > 0){
				return true;
			}
			break;
		case "<":
			if(comp < 0){
				return true;
			}
		default:
			break;
		}
		return false;
	}

	public static boolean arrayCheck(String checkTag){

		String[] dicArray = checkTag.split("_");
		// An arr_ keyword whose second segment does not end in ")" names a whole array: "arr_a" is
		// true and "arr_a(0)" is false.
		if ("arr".equals(dicArray[0])){
			if(dicArray[1].endsWith(")") == false){
				return true;
			}
		}

		return false;
	}

	public static boolean SubstitutionCheck(String parentMethod,String Method) {
		// Returns false for these parentMethod prefixes, and for office365 only when Method is
		// "GET". office365 with another method, and every other prefix, give true.
		if (parentMethod.startsWith("hear")){
			return false;
		}
		else if (parentMethod.startsWith("picture")){
			return false;
		}
		else if (parentMethod.startsWith("recording")){
			return false;
		}
		else if (parentMethod.startsWith("set")){
			return false;
		}
		else if (parentMethod.startsWith("office365")){
			if ("GET".equals(Method)){
				return false;
			}
		}
		else if (parentMethod.startsWith("rss")){
			return false;
		}
		else if (parentMethod.startsWith("textcut")){
			return false;
		}
		else if (parentMethod.startsWith("html")){
			return false;
		}else{
			return true;
		}
		return true;
	}

	public static String ResultStr(String str, String parentMethod,String Method,BrowserData info,Context cont) {

		// When the whole argument is a keyword, it is resolved directly: arrays are joined with
		// commas, and an empty array returns str itself. Otherwise str is scanned for placeholders
		// by textCheck.
		String res_str = "";
		// parentMethodの引数である["str_○"等の辞書変数=${str_○○}"]のチェックの条件に当てはまる場合
		if (StatusCheck.SubstitutionCheck(parentMethod,Method) && dictionaryCheck(str) == true){

			// 配列チェック
			if (arrayCheck(str) == true){
				ArrayList<String> ResultArray = info.getDicArray(str);
				if (ResultArray.size() != 0){

					for(String array:ResultArray){

						if (res_str == ""){
							res_str = array;
						}
						else{
							res_str = res_str + "," +  array;
						}
					}
				}else{
					res_str = str;
				}
			}
			// 辞書キーワードに変換する
			else{
				res_str = info.getDicString(str);
			}
		}
		// 上記の条件に当てはまらない場合
		else{

			// 文字列内の辞書キーワードのチェック処理
			res_str = StatusCheck.textCheck(str,parentMethod,info,cont);
		}
		return res_str;
	}

}
