/*
 * Base for the network tasks: a subclass's startTask launches a background request, and
 * returnResult passes the parsed entity to listener or, on a session error, logs in again and
 * reruns the task. The rerun works because this class is its own ResponseListener and onResult
 * simply calls startTask. Subclass constructors fill listener, activity and params.
 */
package tv.obvonix.tasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;

import java.util.Map;

import tv.obvonix.entities.BaseEntity;
import tv.obvonix.entities.login.Login;
import tv.obvonix.listeners.ResponseListener;
import tv.obvonix.util.MyLog;
import tv.obvonix.util.Utility;

/**
 * Every task reports through returnResult, which intercepts error codes 11 and 12 and logs in
 * again before the listener is called.
 */
@SuppressWarnings("ALL")
abstract class BaseTask implements ResponseListener {

    protected String TAG = "BaseTask";

    protected Map<String, String> params;

    protected ResponseListener listener;

    protected Activity activity;

    protected String error = "";

    /**
     * Called after a successful re-login; by default this object, so the task reruns.
     */
    protected ResponseListener checkListener = BaseTask.this;

    public abstract void startTask();

    @Override
    public void onResult(Object result, String error) {
        // The arguments are ignored; startTask builds a new AsyncTask each time, since an
        // AsyncTask instance can run only once.
        startTask();
    }

    public void returnResult(Object result) {
        // Throws ClassCastException if a result is not a BaseEntity; a null result passes the cast
        // and falls to the last branch.
        BaseEntity base = (BaseEntity) result;
        if (base != null && base.getError() != null) {
            tv.obvonix.entities.Error err = base.getError();
            // Codes 11 and 12 drop the stored session and start a new login; when it succeeds the
            // task runs again through checkListener, else the caller's listener gets its error.
            if ((err.getCode() == 11) || (err.getCode() == 12)) {
                MyLog.e(TAG, "Error no: " + err.getCode() + " Message: " + err.getMessage());
                Login.clearSidInfo();
                new LoginTask(Login.getNameAndPassword(), new ResponseListener() {
                    @Override
                    public void onResult(Object login, String loginError) {
                        Utility.loginListener.onResult(login, loginError);
                        if (login != null && ((Login) login).getError() == null)
                            checkListener.onResult(login, loginError);
                        else
                            listener.onResult(null, loginError);
                    }
                }, activity, true).startTask();
            } else {
                listener.onResult(result, err.getMessage());
            }
        } else {
            // No error entity, so the result is forwarded with error as prepareData left it: a
            // message when the request or parse failed, the empty default otherwise.
            listener.onResult(result, error);
        }
    }

    @SuppressLint("NewApi")
    public static <Params, T extends AsyncTask<Params, ?, ?>> void executeParallel(T asyncTask,
            Params... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, the thread pool lets several tasks run at once instead of queuing
            // behind each other.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            asyncTask.execute(params);
        }
    }
}
