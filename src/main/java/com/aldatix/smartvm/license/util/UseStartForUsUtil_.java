/*
 * Generated AndroidAnnotations subclass that creates UseStartForUsUtil instances and fills
 * adapterUtil and context from the given Context before the RoboGuice injection runs.
 */
package com.aldatix.smartvm.license.util;

import android.content.Context;

import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;

public final class UseStartForUsUtil_
    extends UseStartForUsUtil
{

    private Context context_;

    private UseStartForUsUtil_(Context context) {
        context_ = context;
        init_();
    }

    public static UseStartForUsUtil_ getInstance_(Context context) {
        return new UseStartForUsUtil_(context);
    }

    /**
     * context must be assigned before injectRoboGuiceDependencies, which reads it; rebind repeats
     * the whole sequence.
     */
    private void init_() {
        adapterUtil = AdapterUtil_.getInstance_(context_);
        context = context_;
        injectRoboGuiceDependencies();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
