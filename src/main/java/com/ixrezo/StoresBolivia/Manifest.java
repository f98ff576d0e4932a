package com.ixrezo.StoresBolivia;

/**
 * Holds this app's own permission name as a constant.
 */
public final class Manifest {
    public static final class permission {
        /**
		 *  Permission required for C2DM access
		 */
		public static final String C2D_MESSAGE="com.ixrezo.StoresBolivia.permission.C2D_MESSAGE";
    }
}
