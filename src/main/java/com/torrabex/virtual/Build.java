/*
 * Constants holding this build's numeric version code and its display name.
 */
package com.torrabex.virtual;

public class Build {

    /**
     * version code
     */
    public static final int VERSION_CODE = 8230001;

    /**
     * version name
     */
    public static final String VERSION_NAME = "Build-823-01";

}
