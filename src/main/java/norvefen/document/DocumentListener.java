package norvefen.document;

import norvefen.document.result.DecisionData;
import norvefen.document.write.DocumentData;

/**
 * Callbacks for document approval, writing, draft saving and deletion.
 */
public interface DocumentListener {

	public void decision(int result, DecisionData data) ; //결재에 대한 결과
	
	public void write(DocumentData docData); //문서작성 
	
	public void save(DocumentData docData); //작성중인 문서 저장

	public void writeCancel(); 		//작성 취소
	
	public void deleteDocument(String docID); //문서삭제
	
}
