/*
 * Holds the state of one document being edited: its edit mode, ID, type, template flag, reference
 * and approval lists, attachment paths, three content identifiers with a title, and one nested
 * holder for each document kind. Setters store the caller's objects as they are, without copying.
 * The list-backed getters for refer, agreement and the expense lists return one string built by
 * StringUtil.arrayListToString, not the list itself. getFileList turns the stored paths into File
 * objects. Nothing here ties docType to which nested holder is filled, so callers decide which one
 * to set.
 */
package norvefen.document.write;

import norvefen.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class DocumentData {
	public static final String INTENT_KEY		= "type";
	public static final String INTENT_MODE	= "mode";
	
	/*
	 * 編集モード
	 */
	private int mode = 0;
	
	/*
	 * 編集文書ID
	 */
	private String docID;
	
	/*
	 * 編集文書種類
	 */
	private int docType;

	/*
	 * 公共設計当用(編集文書の見本用途)
	 */
	private boolean isTemp;

	/*
	 * 文書共通保管データ 
	 */
	private ArrayList<String> refer;		//参照
	private ArrayList<String> agreement;	//決裁

	/*
	 * 文書別保管データ
	 */
	private DocTypeConsult consult;
	private DocTypeExpense expense;
	private DocTypeAbsent  absent;

	/*
	 * 添付ファイルのパス
	 */
	private ArrayList<String> fileList;

	/*
	 * 公共設計(公文書,一般文書の内容ファイル UNID)
	 */
	private String one;
	private String two;
	private String three;
	
	/*
	 * 公共設計(公文書,一般文書の内容ファイル　TITLE)
	 */
	private String title;

	/**
	 * Absence details: each of the start and end times is a long paired with its own int Apm
	 * value, and nothing here checks that the end comes after the start.
	 */
	public static class DocTypeAbsent {
		private String type;
		private long   startTime;
		private int    startApm;
		private long   endTime;
		private int    endApm;
		private String content;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public long getStartTime() {
			return startTime;
		}

		public void setStartTime(long startTime) {
			this.startTime = startTime;
		}

		public int getStartApm() {
			return startApm;
		}

		public void setStartApm(int startApm) {
			this.startApm = startApm;
		}

		public long getEndTime() {
			return endTime;
		}

		public void setEndTime(long endTime) {
			this.endTime = endTime;
		}

		public int getEndApm() {
			return endApm;
		}

		public void setEndApm(int endApm) {
			this.endApm = endApm;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

	}

	/**
	 * Pairs an int type with a file name; DocTypeExpense keeps a list of these in fileNames.
	 */
	public static class fileType {
		private int type;
		private String fileName;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}
	}

	/**
	 * Expense details: dates, costs, reasons and deleteFileNames are set as ArrayList but read
	 * back only as one string each, while fileNames and the two maps are returned as the same
	 * references that were set.
	 */
	public static class DocTypeExpense {
		private String type;

		public ArrayList<fileType> getFileNames() {
			return fileNames;
		}

		public void setFileNames(ArrayList<fileType> fileNames) {
			this.fileNames = fileNames;
		}

		public Map<String, String> getNewFileNames() {
			return newFileNames;
		}

		public void setNewFileNames(Map<String, String> newFileNames) {
			this.newFileNames = newFileNames;
		}

		public Map<String, String> getReUseFileNames() {
			return reUseFileNames;
		}

		/**
		 * The parameter name differs from the field, but the map is stored in reUseFileNames.
		 */
		public void setReUseFileNames(Map<String, String> reSendList) {
			this.reUseFileNames = reSendList;
		}

		/**
		 * Returns the joined string form, so a caller cannot remove or add single entries through
		 * this getter.
		 */
		public String getDeleteFileNames() {

			return StringUtil.arrayListToString(this.deleteFileNames);
		}

		public void setDeleteFileNames(ArrayList<String> deleteFileNames) {
			this.deleteFileNames = deleteFileNames;
		}


		public void setType(String type) {
			this.type = type;
		}

		public String getDates() {
			return StringUtil.arrayListToString(this.dates);
		}

		public void setDates(ArrayList<String> dates) {
			this.dates = dates;
		}

		public String getCosts() {
			return StringUtil.arrayListToString(this.costs);
		}

		public void setCosts(ArrayList<String> costs) {
			this.costs = costs;
		}

		public String getReasons() {
			return StringUtil.arrayListToString(this.reasons);
		}

		public void setReasons(ArrayList<String> reasons) {
			this.reasons = reasons;
		}

		/**
		 * The fields are declared after the accessors that use them, which Java allows for
		 * instance fields.
		 */
		private ArrayList<String> dates;
		private ArrayList<String> costs;
		private ArrayList<String> reasons;
		private ArrayList<fileType> fileNames;
		private ArrayList<String> deleteFileNames;
		private Map<String,String> newFileNames;
		private Map<String,String> reUseFileNames;

		public String getType() {
			return type;
		}
	}

	public static class DocTypeConsult {
		private String content;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}

	public String getDocID() {
		return docID;
	}

	public void setDocID(String docID) {
		this.docID = docID;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getDocType() {
		return docType;
	}

	public void setDocType(int docType) {
		this.docType = docType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOne() {
		return one;
	}

	public void setOne(String one) {
		this.one = one;
	}
	public String getTwo() {
		return two;
	}

	public void setTwo(String two) {
		this.two = two;
	}

	public String getThree() {
		return three;
	}

	public void setThree(String three) {
		this.three = three;
	}

	/**
	 * Gives back a string although setRefer takes a list, so the list cannot be read back
	 * unchanged through this class.
	 */
	public String getRefer() {
		return StringUtil.arrayListToString(this.refer);
	}

	public void setRefer(ArrayList<String> refer) {
		this.refer = refer;
	}

	public String getAgreement() {
		return StringUtil.arrayListToString(this.agreement);
	}

	public void setAgreement(ArrayList<String> agreement) {
		this.agreement = agreement;
	}

	/**
	 * Builds a new list with one File per stored path, kept in the same order; for example, the
	 * paths a.txt and b.png give two File objects.
	 */
	public ArrayList<File> getFileList() {
		ArrayList<File> result = new ArrayList<File> ();
		if ( fileList != null && fileList.size() > 0 ) {
			for ( int i = 0; i < fileList.size(); i++ ) {
				result.add(new File(fileList.get(i)));
			}
		} else {
			// A null or empty path list gives null rather than an empty list, so callers must
			// check for null before iterating.
			return null;
		}
		return result;
	}

	public void setFileList(ArrayList<String> fileList) {
		this.fileList = fileList;
	}

	public boolean isTemp() {
		return isTemp;
	}

	public void setTemp(boolean isTemp) {
		this.isTemp = isTemp;
	}

	public DocTypeAbsent getAbsent() {
		return absent;
	}

	/**
	 * Stores the caller's object itself, so later changes to it through the caller's reference
	 * show up here too.
	 */
	public void setAbsent(DocTypeAbsent absent) {
		this.absent = absent;
	}

	public DocTypeConsult getConsult() {
		return consult;
	}

	public void setConsult(DocTypeConsult consult) {
		this.consult = consult;
	}

	public DocTypeExpense getExpense() {
		return expense;
	}

	public void setExpense(DocTypeExpense expense) {
		this.expense = expense;
	}
}
