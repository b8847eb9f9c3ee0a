/*
 * Defines the column names of the DVR table and integer mode codes for the "mode" key; neither
 * class can be instantiated.
 */
package bridavex.swiftconnection.dvr;

import android.provider.BaseColumns;

public class DVRHosts {

    private DVRHosts() {
    }

    public static final class DVR implements BaseColumns {
        private DVR() {
        }
        public static final String NAME="name";
        public static final String HOST="host";
        public static final String PORT="port";
        public static final String USER="user";
        public static final String PASSWORD="password";
        public static final String CHANNEL="channel";
        public static final String VERSION="version";
        public static final String UUID="uuid";
        /**
         * TYPE maps to the column "method", not "type".
         */
        public static final String TYPE="method";
    }

    public static final String MODE = "mode";
    /**
     * NONE is 0xff (255), outside the 1–4 range of the other codes.
     */
    public static final int NONE=0xff;
    public static final int ADD=1;
    public static final int DELETE=2;
    public static final int UPDATE=3;
    public static final int IMPORT=4;
}
