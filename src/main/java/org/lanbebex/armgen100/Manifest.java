/*
 * Holds the maps receive permission name as a string constant.
 */
package org.lanbebex.armgen100;

public final class Manifest {

    public static final class permission {

        public static final String MAPS_RECEIVE = "com.example.androidmapsv2.permission.MAPS_RECEIVE"; 
    }
}
