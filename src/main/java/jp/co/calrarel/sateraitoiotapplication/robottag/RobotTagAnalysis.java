/*
 * Turns the text of a robot tag into a RobotTagClass. The tag's attributes give its action, log
 * flag, robot type, version and server names, and each line of its body becomes a CommandClass.
 * createCheckKey finds the tag with a regular expression and builds the flat command list line by
 * line. It then hands that list to RobotTask.OrderAnalysis, which nests if chains and jump
 * targets. Each check method reads one attribute from the matched text with its own regular
 * expression.
 */
package jp.co.calrarel.sateraitoiotapplication.robottag;

import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.calrarel.sateraitoiotapplication.data.CommandClass;
import jp.co.calrarel.sateraitoiotapplication.data.CsvManager;
import jp.co.calrarel.sateraitoiotapplication.data.RobotTagClass;

/**
 *  ロボットタグを解析する
 *  
 */
public class RobotTagAnalysis {
	/**
	 * @param string 解析する文字列
	 * @param flg trueの場合は先頭に開始タグを付ける
	 * @param Tagname 判定するタグの名前
	 */
	public static RobotTagClass createCheckKey(String string,Boolean flg,String Tagname){
		// 解析処理を入れる
		try{
			String match = string;
			//flg がtrueの場合はタグを入れる
			if(flg)match = "<"+Tagname + match;
			
			//タグの終わりが見つからない場合はnullを入れる
			if(match.indexOf("</"+Tagname+">") != -1 ){
				//タグを記録されたコードから解析する
				Log.d("","createCheckKey:1:"+match);
				// DOTALL lets the body span lines. Group 1 is the attribute text and group 0 is
				// the whole tag, body included.
				String strRegx = "<"+Tagname+"?([^>]*)?>?(.*)?</"+Tagname+">";
				Log.d("","createCheckKey:2:"+strRegx);
				Pattern p = Pattern.compile(strRegx, Pattern.DOTALL);
				Matcher matcher = p.matcher(match);


				while(matcher.find()){
					Log.d("","createCheckKey:2:");
					// タグの属性データ部分のパターン
					String startPattern = matcher.group(1);
					// タグのデータ部分のパターン
					String operationPattern = matcher.group(0);

					Log.d("","createCheckKey:3:"+operationPattern);
					Log.d("","createCheckKey:4:"+startPattern);
					Log.d("","createCheckKey:5:"+matcher.groupCount());

					// Like the other attribute checks, the action is read from the whole match, whose
					// first line holds the tag with its attributes.
					String action = actionCheck(operationPattern,Tagname);
					// The first-line fallback in actionCheck can keep the closing bracket, as in
					// open> taken from event=open>, and it is removed here.
					if ( action.endsWith(">")){
						action = action.replace(">","");
					}
					int type = -1;
					if ( "open".equals(action) ){
						type = 0;
					}else if ( "close".equals(action) ) {
						type = 1;
					}else {
						type = 2;
					}
					boolean log = logCheck(matcher.group(0),Tagname);
					String type_str = robotTypeCheck(matcher.group(0),Tagname);
					String version = verionCheck(matcher.group(0),Tagname);
					String commandServer = commandServerCheck(matcher.group(0),Tagname);
					String PollingServer = pollingServerCheck(matcher.group(0),Tagname);

					// Each body line is one command. Blank lines and the markers <!-- and //-->
					// are dropped.
					String cmd[] = operationPattern.split("\n");
					ArrayList<CommandClass> commandList = new ArrayList<CommandClass>();
					for (int i = 0; i < cmd.length; i++) {
						Log.d("","createCheckKey:6:"+cmd[i]);
						String command_str = cmd[i].trim();

						if (!"".equals(command_str) && (!"<!--".equals(command_str)) && !"//-->".equals(command_str)) {
							// Splitting only at the first colon keeps colons inside the request
							// intact. The command name is lower-cased for matching, while the Hear
							// checks below compare its original case.
							String command[] = command_str.split(":" , 2);
							// コマンドと要求を分離する
							CommandClass commandc = new CommandClass();

							commandc.setCommand(command[0].toLowerCase());
							if ( command.length  == 2 ){
								String args[] = command[1].split(",");
								// For Hear2 the request reads
								// question,choice/choice,request[,number], and for Hear it reads
								// question,request[,number]. The parts are stored apart and
								// command[1] is narrowed to the request. Example: Hear:Name?,say
								// hi,3 gives question Name?, request say hi and number 3.
								if ( args.length !=  1 ){
									// Hear2コマンド
									if ( "Hear2".equals(command[0]) ){
										commandc.setQuestion(args[0]);
										String choice[] = args[1].split("/");
										if (choice.length != 0) {
											ArrayList<String> choiceList = new ArrayList<String>(Arrays.asList(choice));
											commandc.setChoice(choiceList);
										}
										command[1] = args[2];
										if ( args.length > 3 ){
											commandc.setNumber(Integer.parseInt(args[3]));
										}

									}else if ( "Hear".equals(command[0]) ){
										commandc.setQuestion(args[0]);
										command[1] = args[1];
										if ( args.length > 2 ){
											commandc.setNumber(Integer.parseInt(args[2]));
										}
									}
								}
								// Surrounding double quotes are stripped, so "hello" becomes hello
								// before the CSV read.
								if ( command[1].startsWith("\"") && command[1].endsWith("\"") ){
									command[1] = command[1].substring( 0 , command[1].length() - 1 ).substring( 1 );
								}
								CsvManager csv = new CsvManager();
								ArrayList<String> request_csv = csv.readOneCsvRecord(command[1]);

								ArrayList<String> request = new ArrayList<String>();
								// A CSV field containing ;base64 is held and joined to the next
								// field with a comma. A data URI split at its comma, such as
								// data:image/png;base64 followed by AAAA, therefore comes back as
								// one request value.
								String imgstr = "";
								for (String value: request_csv) {
									if (value.indexOf(";base64") !=  -1 ){
										imgstr =  value + "," ;
									}else{
										String ivalue = imgstr + value;
										Log.d("","createCheckKey:7:"+ivalue);
										request.add(ivalue);
										imgstr = "";
									}
								}
								Log.d("","createCheckKey:8:"+request);
								commandc.setRequest(request);
							}
							commandList.add(commandc);
						}
					}
					// 命令事の解析
					RobotTask task = new RobotTask();
					// A null from OrderAnalysis means an unclosed if or label, and the next match
					// is tried. Only the first analysable match is returned.
					ArrayList<CommandClass> OrderList = task.OrderAnalysis(commandList);
					if ( OrderList != null){
						RobotTagClass clas = new RobotTagClass();
						clas.setOrderList(OrderList);
						clas.setType(type);
						clas.setActionName(action);
						clas.setLog(log);
						clas.setRobotName(type_str);
						clas.setProgramVersion(version);
						clas.setCommandServerName(commandServer);
						clas.setPollingServerName(PollingServer);

						return clas;
					}
				}
			}
		}catch (Exception | StackOverflowError e){
			// A label that jumps back to itself has no end in the analysis, which gives the
			// StackOverflowError; the tag is then refused like one that does not close.
			e.printStackTrace();
		}
		// Reached when the closing tag is missing, when no match yields an order list, or when an
		// exception or stack overflow was caught.
		return null;
	}

	/**
	 * Takes the value after event= from the regex group. If that is empty, it uses the text after
	 * the first = on the first line, up to a space. When both are empty, open is the default.
	 */
	public static String actionCheck(String Str,String Tagname){
		String action = "";
		//タグを記録されたコードから解析する
		String strRegx = "<"+Tagname+".*event=.*?([^\\s>]*)?.*>";
		Pattern p = Pattern.compile(strRegx);
		Matcher matcher = p.matcher(Str);
		if(matcher.find()){
			action =matcher.group(1);
			Log.d("MainActivity.onCreate","actionCheck:"+matcher.group(1));
		}

		if("".equals(action)){
			String actionStr[] = Str.split("\n");
			String actionLine[] = actionStr[0].split("=");
			if (1 < actionLine.length) {
				action = actionLine[1].split(" ")[0];
			}
		}

		if ("".equals(action)){
			action = "open";
		}
		return action;
	}

	/**
	 * True only when the log value is exactly true.
	 */
	public static boolean logCheck(String Str,String Tagname){
		boolean log = false;
		//タグを記録されたコードから解析する
		String strRegx = "<"+Tagname+".*log=.*?([^\\s>]*)?.*>";
		Pattern p = Pattern.compile(strRegx);
		Matcher matcher = p.matcher(Str);
		if(matcher.find()){
			if ( "true".equals(matcher.group(1))){
				return true;
			}
		}

		return log;
	}

	/**
	 * This reader and the three after it return the value after their attribute's =, up to
	 * whitespace or >. Each returns an empty string when its pattern finds no match.
	 */
	public static String robotTypeCheck(String Str,String Tagname){
		String value = "";
		//タグを記録されたコードから解析する
		String strRegx = "<"+Tagname+".*robot_type=.*?([^\\s>]*)?.*>";
		Pattern p = Pattern.compile(strRegx);
		Matcher matcher = p.matcher(Str);
		if(matcher.find()){
			return matcher.group(1);
		}

		return value;
	}

	public static String verionCheck(String Str,String Tagname){
		String value = "";
		//タグを記録されたコードから解析する
		String strRegx = "<"+Tagname+".*verion=.*?([^\\s>]*)?.*>";
		Pattern p = Pattern.compile(strRegx);
		Matcher matcher = p.matcher(Str);
		if(matcher.find()){
			return matcher.group(1);
		}

		return value;
	}

	public static String commandServerCheck(String Str,String Tagname){
		String value = "";
		//タグを記録されたコードから解析する
		String strRegx = "<"+Tagname+".*coomand_target=.*?([^\\s>]*)?.*>";
		Pattern p = Pattern.compile(strRegx);
		Matcher matcher = p.matcher(Str);
		if(matcher.find()){
			value = matcher.group(1);
		}

		return value;
	}

	public static String pollingServerCheck(String Str,String Tagname){
		String value = "";
		//タグを記録されたコードから解析する
		String strRegx = "<"+Tagname+".*polling_target=.*?([^\\s>]*)?.*>";
		Pattern p = Pattern.compile(strRegx);
		Matcher matcher = p.matcher(Str);
		if(matcher.find()){

			value = matcher.group(1);
		}

		return value;
	}

}
