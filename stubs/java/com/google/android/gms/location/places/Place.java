// Stand-in for the Places API's Place (com.google.android.gms:play-services-places before 17),
// which Maven Central does not serve. Only the type: the project calls none of its members.
package com.google.android.gms.location.places;

public interface Place {
}
