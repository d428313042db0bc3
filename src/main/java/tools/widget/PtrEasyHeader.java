/*
 * Extends the library's classic pull-to-refresh header with four prompt strings for the pull,
 * release, updating and updated states. Each string has a plain setter and getter. They start
 * null, and this class itself only stores them.
 */
package tools.widget;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;

public class PtrEasyHeader extends PtrClassicDefaultHeader {

    private String pullDownPromptString = null;
    private String releasePromptString = null;
    private String updatingString = null;
    private String updatedString = null;

    public void setPullDownPromptString(String string) {
        this.pullDownPromptString = string;
    }

    public void setReleasePromptString(String string) {
        this.releasePromptString = string;
    }

    public void setUpdatingString(String string) {
        this.updatingString = string;
    }

    public void setUpdatedString(String string) {
        updatedString = string;
    }

    public String getUpdatedString() {
        return updatedString;
    }


    public String getPullDownPromptString() {
        return pullDownPromptString;
    }

    public String getReleasePromptString() {
        return releasePromptString;
    }

    public String getUpdatingString() {
        return updatingString;
    }

    /**
     * The constructors mirror the parent's, so the header can be built in code or inflated from
     * XML with attributes and a default style.
     */
    public PtrEasyHeader(Context context) {
        super(context);
    }

    public PtrEasyHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PtrEasyHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


}
