/*
 * Holds one reply passed from the GET and POST engines to EventBus subscribers: the success flag,
 * the parsed result bean and, for GET replies without a "code" key, the raw body text.
 */
package com.obrato.connect.direct.okhttp;

public class DirectRevData {
    public boolean isSuccessfull;
    public DirectBaseBean returnResult;
    public String data;


    public DirectBaseBean getReturnResult() {
        return returnResult;
    }

    public void setReturnResult(DirectBaseBean returnResult) {
        this.returnResult = returnResult;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
