package com.talmero.booktime.base;

import android.support.v4.app.Fragment;

import com.talmero.booktime.comm.websocket.WebSocketCallBack;
import com.talmero.booktime.comm.websocket.WebSocketUtil;
import com.talmero.booktime.comm.websocket.request.ContextCallBackRequest;

import java.util.Map;

/**
 * Base of the app's fragments: socket requests tied to the hosting activity, and whether a pager
 * currently shows this fragment.
 */
public class BaseFragment extends Fragment {

    /** Follows setUserVisibleHint; true, as for Fragment, until a pager says otherwise. */
    protected boolean isVisibleToUser = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    /**
     * Sends a socket command; the callback (may be null) runs only while the activity lives.
     */
    public void sendRequest(String cmd, Map<String, Object> params, WebSocketCallBack callBack) {
        try {
            WebSocketUtil.send(cmd, params, new ContextCallBackRequest(getActivity(), callBack));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
