package norvefen.test.seol;

import android.os.AsyncTask;

/**
 * Json 작업용 Base AsyncTask
 */
abstract public class JsonBaseAsyncTask extends AsyncTask<Object, Object, Object> {

}
