package quaterix.growth.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

/**
 * A succulent in the Succulent table. Its color and records are not columns: the color is
 * recomputed from the name and the records are loaded from the succulent's own table.
 */
@Entity
@NamedQueries({
	// Newest first, as the main grid shows them.
	@NamedQuery(name = "Succulent.findAll", query = "SELECT s FROM Succulent s ORDER BY s.id DESC")
})
public class Succulent implements Parcelable {
	/**
	 * Null until the succulent is inserted; the database then assigns it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;

	@Column(name = "name")
	private String name;

	@Column(name = "originTime")
	private Date originTime;

	/**
	 * 1 plantlet, 2 leaf, 3 seed, 4 head, 5 branch; 0 when unknown.
	 */
	@Column(name = "originType")
	private int originType;

	private int color;

	/**
	 * Oldest first, so the last one is the newest.
	 */
	private GrowthRecord[] growthRecords;

	public Succulent() {
	}

	private Succulent(Parcel in) {
		id = (Integer) in.readValue(null);
		name = in.readString();
		Long millis = (Long) in.readValue(null);
		originTime = millis == null ? null : new Date(millis);
		originType = in.readInt();
		color = in.readInt();
		growthRecords = in.createTypedArray(GrowthRecord.CREATOR);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOriginTime(Date originTime) {
		this.originTime = originTime;
	}

	public void setOriginType(int originType) {
		this.originType = originType;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public GrowthRecord[] getGrowthRecords() {
		return growthRecords;
	}

	public void setGrowthRecords(GrowthRecord[] growthRecords) {
		this.growthRecords = growthRecords;
	}

	/**
	 * Returns the newest record when it was made today, otherwise null.
	 */
	public GrowthRecord getTodayGrowthRecord() {
		if (growthRecords == null || growthRecords.length == 0)
			return null;
		GrowthRecord record = growthRecords[growthRecords.length - 1];
		Calendar time = Calendar.getInstance(), today = Calendar.getInstance();
		time.setTime(record.getTime());
		if (time.get(Calendar.YEAR) != today.get(Calendar.YEAR) || time.get(Calendar.DAY_OF_YEAR) != today.get(Calendar.DAY_OF_YEAR))
			return null;
		return record;
	}

	/**
	 * Returns the last photo of the newest record that has photos, or null when no record has any.
	 */
	public String getLastPhotoFilename() {
		if (growthRecords != null) {
			for (int i = growthRecords.length - 1; i >= 0; i--) {
				String[] photos = growthRecords[i].getPhotoFilenames();
				if (photos != null)
					return photos[photos.length - 1];
			}
		}
		return null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(id);
		dest.writeString(name);
		dest.writeValue(originTime == null ? null : Long.valueOf(originTime.getTime()));
		dest.writeInt(originType);
		dest.writeInt(color);
		dest.writeTypedArray(growthRecords, flags);
	}

	public static final Parcelable.Creator<Succulent> CREATOR = new Parcelable.Creator<Succulent>() {
		@Override
		public Succulent createFromParcel(Parcel in) {
			return new Succulent(in);
		}

		@Override
		public Succulent[] newArray(int size) {
			return new Succulent[size];
		}
	};
}
