/*
 * Sizes and fills the emoticon picker grid. The column count comes from the screen width in pixels
 * and the row count from the keyboard height kept in SessionData. setKeyboardHeight updates that
 * height on layout changes and stores the resulting cell count. basic_path reads the count again
 * through getEmoticonCount to lay out pages of built-in emoticons, each ending in a delete cell
 * and padded with blank cells. Sticon1_path instead lists sticker files from a folder under the
 * external cache directory, sorted by name.
 */
package norvefen.emoticons;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import norvefen.data.SessionData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class EmojiUtil {

    public static int START = 3001;
    public static int CHANGE = 3002;
    /** Keyboard height used while none has been measured (no soft keyboard seen yet). */
    public static final int DEFAULT_KEYBOARD_HEIGHT = 600;


    public static int getEmoticonCount(Context context, int type) {

        // Holds the screen width in pixels, not a density. Columns are 6 below 500 and 8 above
        // 1000; otherwise they are width/100, so 720 gives 7 and exactly 1000 gives 10.
        float density = context.getResources().getDisplayMetrics().widthPixels;

        int ans = 0;

        if (type == EmojiShowEmoticons.BASIC) {

            if (density < 500) { // 480*800 (WVGA)
                ans = 6;
            } else if (density > 1000) { // 1080*1920 (FHD)
                ans = 8;
            } else { // 720*1280 (HD)
                ans = ((int) density / 100);
            }

            SessionData mSession = new SessionData(context);

            int height = mSession.getKeyBoardHeight();
            // A stored height of 100 or less counts as unmeasured. With 7 columns, a height of 800
            // gives 3 rows (21 cells), 600 gives (600-200)/100 = 4 rows (28), 400 gives
            // (400-100)/100 = 3 rows (21), and 250 gives 2 rows (14).
            if (height <= 100)
                height = DEFAULT_KEYBOARD_HEIGHT;
            // Rows depend on the stored keyboard height.
            if (height > 700) {
                ans = ans * 3;
            } else if (height > 500) {
                ans = ((height - 200) / 100) * ans;
            } else if (height > 300) {
                ans = ((height - 100) / 100) * ans;
            } else {
                ans = (height / 100) * ans;
            }
        } else if (type == EmojiShowEmoticons.STICON1) {
            // Sticker grids are a fixed 4 columns by 2 rows, or 8 cells; any type other than BASIC
            // or STICON1 yields 0.
            ans = 4;
            ans = ans * 2;
        }
        return ans;
    }

    /**
     * Returns only the column count used by getEmoticonCount, without the keyboard-based row
     * factor; STICON1 gives 4 and other types give 0.
     */
    public static int getGridNumCount(Context context, int type) {

        float density = context.getResources().getDisplayMetrics().widthPixels;
        int ans = 0;

        if (type == EmojiShowEmoticons.BASIC) {
            if (density < 500) { // 480*800 (WVGA)
                ans = 6;
            } else if (density > 1000) { // 1080*1920 (FHD)
                ans = 8;
            } else { // 720*1280 (HD)
                ans = ((int) density / 100);
            }
        } else if (type == EmojiShowEmoticons.STICON1) {
            ans = 4;
        }
        return ans;
    }

    public static void setKeyboardHeight(final Context c,
            final View parentLayout) {

        // Runs on every global layout of the view tree, so the stored height follows the keyboard
        // as it opens or changes size.
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        Rect r = new Rect();
                        parentLayout.getWindowVisibleDisplayFrame(r);

                        int screenHeight = parentLayout.getRootView()
                                .getHeight();

                        // Measures the part of the root view below the visible frame. A gap over
                        // 100 pixels is taken as the soft keyboard; smaller gaps leave the stored
                        // values unchanged.
                        int heightDifference = screenHeight - (r.bottom);

                        if (heightDifference > 100) {
                            SessionData mSession = new SessionData(c);
                            // The height must be stored first, because getEmoticonCount reads it
                            // back from SessionData to compute the rows for the new grid count.
                            mSession.setKeyBoardHeight(heightDifference);
                            int eC = getEmoticonCount(c,
                                    EmojiShowEmoticons.BASIC);
                            mSession.setEmoticonsGridCounter(eC);
                        }
                    }
                });

    }

    public static ArrayList<EmojiData> basic_path(Context mContext) {
        ArrayList<EmojiData> paths = new ArrayList<EmojiData>();
        EmojiData ej;
        String hexStr;

        // Pages needed so every id fits beside each page's delete cell, rounding up; with 100 ids
        // and 24 cells per page (23 ids each) this gives 5 pages and a grid of 120 cells.
        int pageNum = (int) Math.ceil((double)EmojiParser.Emoticons_id.size() / (double)(getEmoticonCount(mContext, EmojiShowEmoticons.BASIC) - 1));
        // Total cells, always a whole number of pages; the loop fills each cell with an emoticon,
        // a delete button or a blank.
        int pageSize = getEmoticonCount(mContext, EmojiShowEmoticons.BASIC) * pageNum;

        int num = 1; //페이지 번호

        // num counts pages already closed by a delete cell, so i - (num - 1) skips those delete
        // cells when indexing the id list. With 24 cells a page, cell 23 is the delete button and
        // cell 24 maps to id 23.
        for (int i = 0; i < pageSize; i++) {
            ej = new EmojiData();
            if (num <= pageNum) {
                if (i == (getEmoticonCount(mContext, EmojiShowEmoticons.BASIC) * num - 1)) { //각 페이지의 마지막 칸은 삭제 버튼
                    ej.set_ID(String.valueOf(EmojiShowEmoticons.BASIC));
                    ej.set_Filename("emo_delete.png");
                    ej.set_Path("emo_delete.png");
                    num += 1;

                } else {
                    if ((i - (num - 1)) >= EmojiParser.Emoticons_id.size()) { //empty 이미지
                        ej.set_ID(String.valueOf(EmojiShowEmoticons.BASIC));
                        ej.set_Filename("emo_blank.png");
                        ej.set_Path("emo_blank.png");

                    } else {

                        // The file name uses the id with its first and last characters removed.
                        hexStr = EmojiParser.Emoticons_id.get(i - (num - 1)).substring(1, EmojiParser.Emoticons_id.get(i - (num - 1)).length() - 1);
                        ej.set_ID(String.valueOf(EmojiShowEmoticons.BASIC));
                        ej.set_Filename("emo_" + hexStr + ".png");
                        ej.set_Path("emo_" + hexStr + ".png");

                    }

                }
            }

            paths.add(ej);

        }

        return paths;
    }

    public static ArrayList<EmojiData> Sticon1_path(Context mContext, String dir) {

        ArrayList<EmojiData> paths = new ArrayList<EmojiData>();

        // Counts files at any depth under the sticker folder. Only when the count is positive are
        // the folder's direct entries listed; otherwise the returned list stays empty.
        File f = new File(mContext.getExternalCacheDir(), "/stikers/" + dir);
        int cnt = getFileCount(f, 0);

        if (cnt > 0) {
            paths = getTitleList(f.toString(), dir);
        }
        return paths;
    }

    // 파일 카운트 계산 함수
    public static int getFileCount(File f, int totalCount) {
        // Recursive, passing the running total through each call. A folder with two files and a
        // subfolder of three returns 5, an empty folder returns the total passed in, and a path
        // that is not a directory adds one.
        if (f.isDirectory()) {
            String[] list = f.list();
            for (int i = 0; i < list.length; i++) {
                totalCount = getFileCount(new File(f, list[i]), totalCount);
            }
            return totalCount;
        } else {
            totalCount += 1;
            return totalCount;
        }
    }

    /**
     * Lists only the direct entries of path, subfolders included, sorted by name; each entry gets
     * dir as its id plus its full path. Any exception makes this return null rather than a partial
     * list, so Sticon1_path can also return null.
     */
    private static ArrayList<EmojiData> getTitleList(String path, String dir) {
        ArrayList<EmojiData> list = null;
        try {
            File file = new File(path);
            File[] files = file.listFiles();

            sort(files);

            EmojiData ej;

            list = new ArrayList<EmojiData>();

            for (int i = 0; i < files.length; i++) {
                ej = new EmojiData();
                ej.set_ID(dir);
                ej.set_Filename(files[i].getName());
                ej.set_Path(files[i].getPath());
                list.add(ej);
            }
        } catch (Exception e) {
            list = null;
        }
        return list;
    }

    /**
     * Sorts the array in place by name, ignoring case, so a2.png comes before B.png.
     */
    public static void sort(File[] filterResult) {

        Arrays.sort(filterResult, new Comparator() {

            @Override
            public int compare(Object arg0, Object arg1) {
                File file1 = (File) arg0;
                File file2 = (File) arg1;

                return file1.getName().compareToIgnoreCase(file2.getName());
            }

        });

    }
}
