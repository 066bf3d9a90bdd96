/*
 * Full greeting listing. It holds the selected greeting's id and type, and a Greeting that groups
 * one standard entry, one beep entry and a custom list. Standard and Beep share one shape: an id,
 * a url and a Name with ja and en texts.
 */
package com.aldatix.smartvm.license.rest.response;

import java.util.List;

/**
 * 定型文情報のレスポンスモデル
 */
public class GreetingsResponseModel {

    public String resultCode;
    public Selected selected;
    public Greeting greeting;
    public static final String RESULT_CODE_OK = "OK";
    public static final String RESULT_CODE_INFO_LICENCE_INVALID = "INFO_LICENCE_INVALID";
    public static final String RESULT_CODE_ERR_UNKNOWN = "ERR_UNKNOWN";

    public class Selected {

        public String id;
        public String type;
    }

    public class Greeting {

        public Standard standard;
        public Beep beep;
        public Custom custom;
    }

    public class Standard {

        public String id;
        public Name name;
        public String url;
    }

    public class Name {

        public String ja;
        public String en;
    }

    public class Custom {

        /**
         * Each custom entry has an id, a name and a url.
         */
        public List<Greetings> greetings;
        /**
         * A primitive boolean, so it reads false when the key is absent from the reply.
         */
        public boolean addable;

    }

    public class Beep {

        public String id;
        public Name name;
        public String url;
    }

    public class Greetings {

        public String id;
        public String name;
        public String url;
    }
}
