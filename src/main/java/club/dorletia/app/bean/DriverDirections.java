/*
 * Groups non-static nested classes for geocoded waypoints and routes with their legs; none
 * declares methods.
 */
package club.dorletia.app.bean;

import java.io.Serializable;
import java.util.List;

public class DriverDirections implements Serializable{ 
    class geocoded_waypoints { 
        String geocoder_status;
        String place_id;
        List types;
    } 
    class routes { 
        class legs { 
        } 
    } 
}
