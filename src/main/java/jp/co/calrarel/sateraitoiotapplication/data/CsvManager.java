/*
 * Splits one line of comma-separated text into fields, reading character by character and stopping
 * at the first CR or LF or at the end of the string. Double quotes get no special treatment.
 */
package jp.co.calrarel.sateraitoiotapplication.data;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class CsvManager {

	private char _chrDelimiter = ',';
	private char _chrCr        = '\r';
	private char _chrLn        = '\n';

	public ArrayList<String> readOneCsvRecord(String line){
		int iReadStr = 0;
		int iPrevReadStr = 0;
		StringReader sr = new StringReader(line);
		ArrayList<String> fields  = new ArrayList<String>();
		StringBuilder sb = new StringBuilder(1000);
		boolean lastIsComma = false;
		for(;;){
			try {
				iReadStr = readOneChar(sr);
				iPrevReadStr = iReadStr;
				// 各種コードへ変換
				if(iReadStr == -1){
					// End of input is mapped to 65535 so that it is neither appended nor taken as
					// a delimiter, while iPrevReadStr keeps the -1 that ends the loop below. A
					// literal U+FFFF character in the text is dropped the same way.
					iReadStr = 65535;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			if(
				   iReadStr == _chrDelimiter
				|| iReadStr == _chrCr
				|| iReadStr == _chrLn
			){
				// 区切り文字列があったので、それまでの buffer に入っている文字列を登録
				fields.add( sb.toString() );
				sb.delete(0, sb.length());

				if(iReadStr == _chrCr){
					// 改行コードだった場合は読み飛ばす
					try {
						// The character after CR is consumed whatever it is, and then parsing
						// stops: "a\r\nb" gives ["a"].
						readOneChar(sr);
					} catch (IOException e) {
						e.printStackTrace();
					}
					lastIsComma = false;
					break;
				}
				else if( iReadStr == _chrLn ){
					// 単独の改行コードだった場合はそこでこの行の処理は終わりなので、ぬける
					lastIsComma = false;
					break;
				}
				else if( iReadStr == _chrDelimiter ){
					// 区切り文字だった場合は、引き続きフィールドがあるので、次へ
					lastIsComma = true;
					continue;
				}
			}
			// 終端文字列　…　それによりすでにバッファ内にいれてある文字列によるもの
			else if(iReadStr == 65535){
				// nop;
			}
			else {
				sb.append((char)iReadStr);
			}
			// 終端文字列　…　これによりすでにバッファ内にいれてある文字列によるもの
			if (iPrevReadStr == -1) {
				break;
			}
		}

		if(sb.length() > 0){
			// 登録
			fields.add( sb.toString() );
		}else{
			// 最後が”、”だった場合はからの文字列として登録
			// （”adf,1,”　⇒　”adf”, "1", ""　）
			if( lastIsComma ){
				fields.add( "" );
			}
		}
		// 各フィールドの文字数のチェック
		for(int i=0;i<fields.size();i++){
			int size = fields.get(i).length();
		}
		return fields;

	}

	private int readOneChar(StringReader sr) throws IOException {

		return sr.read();
	}

}
