/*
 * Guice module whose configure binds the ContactsLogic interface to ContactsLogicImpl, so
 * injecting ContactsLogic yields a ContactsLogicImpl.
 */
package com.aldatix.smartvmcommonlib;

import com.google.inject.AbstractModule;
import com.aldatix.smartvmcommonlib.logic.ContactsLogic;
import com.aldatix.smartvmcommonlib.logic.impl.ContactsLogicImpl;

/**
 * Injection対象のクラス一式を返すクラス
 */
public class MainModule extends AbstractModule {

    /**
     * ロギング用 TAG
     */
    private static final String TAG = MainModule.class.getName();

    @Override
    protected void configure() {

        binder().bind(ContactsLogic.class).to(ContactsLogicImpl.class);
    }

}
