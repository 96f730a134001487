/*
 * Wraps a sale time as a long and formats it on demand. Each display getter formats once with the
 * locale string from resources, keeps the text, and returns the kept text on later calls.
 */
package com.amazon.myhabit.entities.gateway;

import com.amazon.myhabit.utils.DateUtil;
import com.amazon.myhabit.utils.StringUtil;
import com.amazon.quarterdeck.R;

import java.io.Serializable;

public class SaleTimeStamp implements Serializable {
    private static final long serialVersionUID = 1L;

    public SaleTimeStamp() {
        return;
    }

    public SaleTimeStamp(final long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    /**
     * Does not clear the kept display strings, so text formatted before a later setTime still
     * shows the old time.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public String getDisplayString() {
        if (displayString == null) {
            displayString = DateUtil.formatDate(time, StringUtil.getDisplayString(R.string.locale));
        }
        return displayString;
    }

    public String getLongDisplayString() {
        if (longDisplayString == null) {
            longDisplayString = DateUtil.formatLongDate(time, StringUtil.getDisplayString(R.string.locale));
        }
        return longDisplayString;
    }

    private String displayString;
    private String longDisplayString;
    private long time;
}
