/*
 * Holds the per-page state that a robot run works on: a string dictionary, a file dictionary keyed
 * the same way, a list of robot tags to hand over, and IoT connection entries with a flag. Arrays
 * are stored flat as indexed keys such as "arr_a(0)" by setArray, and getDicArray reads them back
 * in index order through DicSortToArray. Command handlers and StatusCheck read and write the
 * dictionaries through this object. The init methods swap in new empty containers, so lists or
 * maps fetched earlier keep their old contents.
 */
package jp.co.calrarel.sateraitoiotapplication.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BrowserData {

	HashMap<String,String> resultDic = null;
	HashMap<String,FileData> fileDic = null;
	ArrayList<RobotTagClass> _commandList = null;
	ArrayList<IotConnect> _iotConnect = null;
	private boolean _iotCheck = false;

	public BrowserData(){
		this.resultDic = new HashMap<String,String>();
		this.fileDic = new HashMap<String,FileData>();
		this._commandList = new ArrayList<RobotTagClass>();
		this._iotConnect = new ArrayList<IotConnect>();
		this._iotCheck =false;
	}



	// 辞書の値を取得する(配列の指定あり)
	public String getDicString(String key){

		// Scans every key for an exact match. An unknown key comes back unchanged, so callers can
		// pass literal text and keywords alike: "hello" returns "hello" when no such key is set.
		for( String key_map : resultDic.keySet()){
			if (key.equals(key_map)){
				return resultDic.get(key_map);
			}
		}

		return key;
	}

	// 辞書の値を取得する(配列の指定なし・arr_ヘッダのすべての値を整列して返す)
	public ArrayList<String> getDicArray(String key){

		HashMap<String,String> ArrTemp = new HashMap<String, String>();

		// This is a prefix match, so every key starting with key is taken: "arr_a" collects
		// "arr_a(0)", "arr_a(1)" and so on.
		for( String key_map : resultDic.keySet()){
			if (key_map.startsWith(key)){
				ArrTemp.put(key_map, resultDic.get(key_map));
			}
		}

		return DicSortToArray(ArrTemp);
	}


	// 辞書に値をセットする
	public void setDictionary(String key,String text){
		resultDic.put(key,text);
	}

	// 配列に値をセットする
	public void setArray(String key,ArrayList<String> text){

		int i = 0;
		for(String item : text){
			// Keys get the index in brackets: key "arr_a" with two items gives "arr_a(0)" and
			// "arr_a(1)". Higher indices left by an earlier, longer array are removed below.
			setDictionary(key + "(" + i +")",item);
			i++;
		}
		while (resultDic.remove(key + "(" + i + ")") != null) {
			i++;
		}
	}


	// すべてのファイル情報を取得する
	public HashMap<String,FileData> getFileDatas(){
		return fileDic;
	}

	// キーワードでファイル情報を取得する
	public FileData getFileData(String key,String title){
		for( String key_map : fileDic.keySet()){
			// An empty key or title turns that test off. Each entry is checked by its key first
			// and then by its FileData name, in the map's unordered iteration, and the first hit
			// is returned.
			if ("".equals(key) == false && key.equals(key_map)) {
				return fileDic.get(key_map);
			}
			else if ("".equals(title) == false && title.equals(fileDic.get(key_map).getName())) {
				return fileDic.get(key_map);
			}
		}
		return null;
	}

	// ファイル情報をセットする
	public void setFileData(String key, FileData path){
		fileDic.put(key, path);
	}

	// Agentに渡すリストを保存する
	public boolean saveCommand(RobotTagClass commandClass){
		_commandList.add(commandClass);
		return true;
	}

	// アクセスしたファイルの情報をタイトルで取得する
	public FileData getFileDatabyTitle(String title) {
		HashMap<String,FileData> fileDic = this.getFileDatas();
		FileData result = null;
		for( String access_title : fileDic.keySet()){
			result = fileDic.get(access_title);
			String temp_title = result.getName();
			if (temp_title.equals(title)){
				return result;
			}
		}
		return null;
	}

	public RobotTagClass getCommand(String actionName) {
		Iterator<RobotTagClass> itr = _commandList.iterator();

		while(itr.hasNext()){
			RobotTagClass rtc = itr.next();
			// Only type 2 tags are looked up by action name; the first match in list order is
			// returned, or null if there is none.
			if(rtc.getType() == 2){
				if(actionName.equals(rtc.getActionName())){
					return rtc;
				}
			}
		}
		return null;
	}

	public ArrayList<RobotTagClass> getCommands(){
		return this._commandList;
	}

	// type 1 のコマンドが存在するかチェックする
	public boolean CloseEventCheck(){
		for(RobotTagClass item: _commandList){
			if(item.getType() == 1){
				return true;
			}
		}
		return false;
	}

	public void setIotCheck(boolean check){
		_iotCheck = check;
	}

	public boolean getIotCheck(){
		return _iotCheck;
	}

	public void setIotConnect(IotConnect iot){
		_iotConnect.add(iot);
	}

	public List<IotConnect> getIotConnect(){
		return _iotConnect;
	}


	// リストを初期化する
	public void initIotConnect(){
		// Replaces the list rather than clearing it, so a list obtained earlier from getIotConnect
		// keeps its entries.
		_iotConnect = new ArrayList<IotConnect>();
		_iotCheck =false;
	}

	// 辞書とファイル情報を初期化する
	public void initResultDic(){
		resultDic = new HashMap<String,String>();
		fileDic = new HashMap<String,FileData>();
	}

	// 指定した辞書キーを削除する
	public void initResultDic(String key){
		// An empty key removes nothing; otherwise the key is dropped from both the string and the
		// file dictionaries.
		if ("".equals(key) == false){
			resultDic.remove(key);
			fileDic.remove(key);
		}
	}

	// リストを初期化する
	public void initCommandList(){
		_commandList = new ArrayList<RobotTagClass>();
	}

	// 辞書の値をキー順に並べて配列へ変換
	private ArrayList<String> DicSortToArray(HashMap<String, String> ArrTemp){
        final List<String> listKeys = new ArrayList<String>(ArrTemp.keySet());
        // Shorter keys first, then string order, so "arr_a(2)" sorts before "arr_a(10)".
        Collections.sort(listKeys, new Comparator<String>(){
            public int compare(String s1, String s2){
                return (s1.length() != s2.length()) ? s1.length() - s2.length() : s1.compareTo(s2);
            }
        });
        ArrayList<String> ResultArray = new ArrayList<String>();
        for(String key : listKeys){
            // Each key and its value are also printed to standard output.
            System.out.println(key + " = " + ArrTemp.get(key));
            ResultArray.add(ArrTemp.get(key));
        }

        return ResultArray;
	}
}
