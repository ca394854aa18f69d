/*
 * Contract for a pluggable panel that receives location updates, schedule selections, pause and
 * activity results from its host, and supplies its view and dialogs.
 */
package app.dispatch.ui;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.view.View;

import app.dispatch3.VehicleStatus;

public interface LocationDelegate {
    void onLocationChanged(Location l);

    boolean handleSelection(VehicleStatus.ScheduleEntry entry);

    void setHost(ActivityHost host);

    View getView();

    void onPause();

    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    Dialog createDialog(int id);
}
