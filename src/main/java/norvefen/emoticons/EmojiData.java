/*
 * Serializable holder for one emoticon's ID, path and file name, which the pager adapter slices
 * into pages and hands to grid adapters.
 */
package norvefen.emoticons;

import java.io.Serializable;

public class EmojiData implements Serializable{
    String _ID;
    String _Path;
    String _Filename;
    public String get_ID() {
        return _ID;
    }
    public void set_ID(String _ID) {
        this._ID = _ID;
    }
    public String get_Path() {
        return _Path;
    }
    public void set_Path(String _Path) {
        this._Path = _Path;
    }
    public String get_Filename() {
        return _Filename;
    }
    public void set_Filename(String _Filename) {
        this._Filename = _Filename;
    }
}
