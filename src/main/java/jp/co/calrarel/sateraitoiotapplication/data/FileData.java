package jp.co.calrarel.sateraitoiotapplication.data;

// ファイル情報クラス（ロボットとブラウザの間でやり取りするファイル）
public class FileData {

	/**
	 * data is the Base64 text of the file. Fields default to "", so the getters return non-null
	 * unless a setter was given null.
	 */
	private String data = "";

	private String size = "";

	private String name = "";

	private String time = "";

	private String date = "";

	public String getData(){
		return this.data;
	}

	public String getSize(){
		return this.size;
	}

	public String getName(){
		return this.name;
	}

	public String getTime(){
		return this.time;
	}

	public String getDate(){
		return this.date;
	}

	public void setData(String data){
		this.data = data;
	}

	public void setSize(String size){
		this.size = size;
	}

	public void setName(String name){
		this.name = name;
	}

	public void setTime(String time){
		this.time = time;
	}

	public void setDate(String date){
		this.date = date;
	}
}
