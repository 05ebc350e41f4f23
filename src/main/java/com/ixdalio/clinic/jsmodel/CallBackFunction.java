package com.ixdalio.clinic.jsmodel;

/**
 * The interface for java call js.
 * <p>
 * <br/>
 *
 */
public interface CallBackFunction {

    /**
     * the successful callback return params to js.
     * @param data the params to js.
     */
    void onCallBack(String data);

}
