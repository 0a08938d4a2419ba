/*
 * Adds an onFinishLoading hook to PagerAdapter that logs, then calls both Utils dialog-dismiss
 * methods.
 */
package android.support.v4.view;

import com.talvatia.solutionist.artistry.utils.Log;
import com.talvatia.solutionist.artistry.utils.Utils;

public abstract class MyPagerAdapter extends PagerAdapter {
    
    public void onFinishLoading(){
        Log.v("CONNN", "onFinish");
        Utils.dismissDialog();
        Utils.dismissProgressDialog();
    }
}
