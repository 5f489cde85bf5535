package util;

public class ActivityForResult {

    //Start Activity For Result RequestCodes
    public enum RequestCode {
        /**
         * -1 marks an unknown code; the real code here starts at 1.
         */
        UNKNOWN(-1),
        SHARE_PHOTOCARD(1);
        //Add other request codes here
        protected int mCode;

        RequestCode(int code) {
            mCode = code;
        }

        public int getValue() {
            return mCode;
        }
    }
}
