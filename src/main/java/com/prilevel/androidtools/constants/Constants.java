/*
 * Shared string constants plus one global sequential id counter.
 */
package com.prilevel.androidtools.constants;

public class Constants {

    public static final String ANSWER_EVENT_CONTENT_TYPE = "Fragment";
    public static final IdGenerator ID_GENERATOR = new IdGenerator();
    public static final String URL_RE_CAPTCHA = "https://www.google.com/recaptcha/api/siteverify";

    public static class IdGenerator {

        private int _id = 1;

        public int getId() {
            // Returns the current value and then increments, so calls give 1, 2, 3 and so on.
            return _id++;
        }

        public void reset() {
            // The next getId after this returns 1 again.
            _id = 1;
        }
    }

}
