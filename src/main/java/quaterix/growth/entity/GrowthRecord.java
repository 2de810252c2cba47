package quaterix.growth.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * One day's care of a succulent. Each succulent keeps its records in its own table, so the table
 * name is set per succulent by GrowthDatabase.
 */
@Entity
@NamedQueries({
	// Oldest first; callers reverse the list where they want the newest first.
	@NamedQuery(name = "GrowthRecord.findAll", query = "SELECT r FROM GrowthRecord r ORDER BY r.id ASC")
})
public class GrowthRecord implements Parcelable {
	/**
	 * Joins the photo file names in the photos column; generated file names never contain it.
	 */
	private static final String PHOTO_SEPARATOR = ";";

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;

	/**
	 * A new record is dated now; imported records set the date of their photos.
	 */
	@Column(name = "time")
	private Date time = new Date();

	@Column(name = "watered")
	private boolean watered;

	@Column(name = "wormed")
	private boolean wormed;

	@Column(name = "fertilized")
	private boolean fertilized;

	@Column(name = "repotted")
	private boolean repotted;

	/**
	 * File names only, relative to the succulent's photo folder, or null when there are none.
	 */
	@Column(name = "photos")
	private String photos;

	/**
	 * File name of the recorded sound, relative to the succulent's photo folder.
	 */
	@Column(name = "sound")
	private String sound;

	@Column(name = "desc")
	private String description;

	public GrowthRecord() {
	}

	private GrowthRecord(Parcel in) {
		id = (Integer) in.readValue(null);
		Long millis = (Long) in.readValue(null);
		time = millis == null ? null : new Date(millis);
		watered = in.readInt() != 0;
		wormed = in.readInt() != 0;
		fertilized = in.readInt() != 0;
		repotted = in.readInt() != 0;
		photos = in.readString();
		sound = in.readString();
		description = in.readString();
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public boolean isWatered() {
		return watered;
	}

	public void setWatered(boolean watered) {
		this.watered = watered;
	}

	public boolean isWormed() {
		return wormed;
	}

	public void setWormed(boolean wormed) {
		this.wormed = wormed;
	}

	public boolean isFertilized() {
		return fertilized;
	}

	public void setFertilized(boolean fertilized) {
		this.fertilized = fertilized;
	}

	public boolean isRepotted() {
		return repotted;
	}

	public void setRepotted(boolean repotted) {
		this.repotted = repotted;
	}

	/**
	 * Returns the photo file names in the order they were added, or null when there are none.
	 */
	public String[] getPhotoFilenames() {
		if (photos == null || photos.isEmpty())
			return null;
		return photos.split(PHOTO_SEPARATOR);
	}

	/**
	 * A null or empty array clears the photos.
	 */
	public void setPhotoFilenames(String[] filenames) {
		if (filenames == null || filenames.length == 0) {
			photos = null;
			return;
		}
		StringBuilder joined = new StringBuilder(filenames[0]);
		for (int i = 1; i < filenames.length; i++)
			joined.append(PHOTO_SEPARATOR).append(filenames[i]);
		photos = joined.toString();
	}

	public String getSoundFilename() {
		return sound;
	}

	public void setSoundFilename(String sound) {
		this.sound = sound;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeValue(time == null ? null : Long.valueOf(time.getTime()));
		dest.writeInt(watered ? 1 : 0);
		dest.writeInt(wormed ? 1 : 0);
		dest.writeInt(fertilized ? 1 : 0);
		dest.writeInt(repotted ? 1 : 0);
		dest.writeString(photos);
		dest.writeString(sound);
		dest.writeString(description);
	}

	public static final Parcelable.Creator<GrowthRecord> CREATOR = new Parcelable.Creator<GrowthRecord>() {
		@Override
		public GrowthRecord createFromParcel(Parcel in) {
			return new GrowthRecord(in);
		}

		@Override
		public GrowthRecord[] newArray(int size) {
			return new GrowthRecord[size];
		}
	};
}
