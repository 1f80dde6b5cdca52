/*
 * Holds the emergency contacts of one role as a Parcelable list so the group can travel in an
 * Intent extra. The display name and the image name are both taken from the first entry.
 * writeToParcel stores the list as a parcelable array, and the Parcel constructor reads that array
 * back in the same order.
 */
package com.cylerix.reparatieapp.report;

import android.os.Parcel;
import android.os.Parcelable;

import com.cylerix.reparatieapp.model.ModelObjectEmergency;

import java.util.ArrayList;

public class EmergencyItem implements Parcelable {
    
	private ArrayList<ModelObjectEmergency> _emergencies;

	public EmergencyItem() {
		// Create array list
		_emergencies = new ArrayList<ModelObjectEmergency>();
	}

	public void addEmergencies(ModelObjectEmergency emergency) {
		_emergencies.add(emergency);
	}

	public ArrayList<ModelObjectEmergency> getEmergencies() {
		// The live list is returned, so changes made through it change this item.
		return _emergencies;
	}
	
	public void setEmergencies(ArrayList<ModelObjectEmergency> emergencies) {
	}

	public String getName() {
		// If exists
		if (_emergencies.size() > 0 && _emergencies.get(0) != null) {
			// Returns null instead when the list is empty or its first entry is null.
			return _emergencies.get(0).getRoleName();
		}
		// If not
		else {
			return null;
		}
	}

	public String getImage() {
		// If exists
		if (_emergencies.size() > 0 && _emergencies.get(0) != null) {
			// Drops the first character of the role code, e.g. role code R3 gives z5_03.
			return "z5_0" + _emergencies.get(0).getRoleCode().substring(1);
		}
		// If not
		else {
			return null;
		}
	}

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public EmergencyItem createFromParcel(Parcel in) {
            return new EmergencyItem(in);
        }

        public EmergencyItem[] newArray(int size) {
            return new EmergencyItem[size];
        }
    };

    public EmergencyItem(Parcel in) {
		// Parse parcels
		Parcelable[] parcels = in.readParcelableArray(ModelObjectEmergency.class.getClassLoader());
		_emergencies = new ArrayList<ModelObjectEmergency>();
		// Add each parcels one by one
  		for (Parcelable parcel : parcels) {
			_emergencies.add((ModelObjectEmergency) parcel);
		}
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelableArray(_emergencies.toArray(new ModelObjectEmergency[_emergencies.size()]), 0);
    }
}
