/*
 * Builds GreetingUtil instances from a Context. It wires the two helper beans and the context
 * field by hand; getInstance_ returns a new instance on every call, and rebind swaps the context
 * and rebuilds both helpers.
 */
package com.aldatix.smartvm.license.greeting;

import android.content.Context;

import com.aldatix.smartvm.license.rest.adapter.AdapterUtil_;
import com.aldatix.smartvm.license.util.DestinationCountryUtil_;

public final class GreetingUtil_
    extends GreetingUtil
{

    private Context context_;

    private GreetingUtil_(Context context) {
        context_ = context;
        init_();
    }

    public static GreetingUtil_ getInstance_(Context context) {
        return new GreetingUtil_(context);
    }

    private void init_() {
        adapterUtil = AdapterUtil_.getInstance_(context_);
        destinationCountryUtil = DestinationCountryUtil_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
