/*
 * Holds one diary recording as the app passes it around: database key, title, full audio file
 * path, date as an int and as display text, notes, an emotion number and the duration text, plus a
 * screen-only selection flag. It moves between Android components as a Parcel. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so the two must change
 * together. The main constructor starts every entry unselected, but the flag does travel through
 * the parcel.
 */
package rabbitfoot.audiodiary.free;

import android.os.Parcel;
import android.os.Parcelable;

public class DiaryEntry implements Parcelable {
    /**
     * Row key. AppStorage re-saves an entry under its new path and then deletes the row under the
     * key read before saving.
     */
    int pkey ;
    String title ;
    /**
     * Public because BackupManager reads it directly. AppStorage rewrites it after copying the
     * recording into the app folder.
     */
    public String fileName ;
    int dateInt ;
    String dateString ;
    String notes ;
    int emotion ;

    public String getDuration() {
        return duration;
    }

    String duration ;

    public boolean isSelected() {
        return selected;
    }

    /**
     * SelectionAdapter tints a row's card when this is true. Nothing in this class sets it except
     * setSelected and the parcel.
     */
    boolean selected;

    public DiaryEntry(int pkey, String title, String fileName, int dateInt, String dateString, String notes, int emotion ,String dbStoredDuration) {
        this.pkey = pkey;
        this.title = title;
        this.fileName = fileName;
        this.dateInt = dateInt;
        this.dateString = dateString;
        this.notes = notes;
        this.emotion = emotion;
        // Kept as the text already stored in the database, not recomputed from the audio file.
        this.duration = dbStoredDuration ;
        this.selected = false ;
    }

    public int getDateInt() {
        return dateInt;
    }

    public String getDateString() {
        return dateString;
    }

    public int getEmotion() {
        return emotion;
    }

    public String getFileName() {
        return fileName;
    }


    public String getNotes() {
        return notes;
    }

    public int getPkey() {
        return pkey;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Must read the same types in the same order writeToParcel writes them. Any nonzero byte for
     * the last field counts as selected.
     */
    protected DiaryEntry(Parcel in) {
        pkey = in.readInt();
        title = in.readString();
        fileName = in.readString();
        dateInt = in.readInt();
        dateString = in.readString();
        notes = in.readString();
        emotion = in.readInt();
        duration = in.readString() ;
        selected = in.readByte() != 0;
    }

    public static final Creator<DiaryEntry> CREATOR = new Creator<DiaryEntry>() {
        @Override
        public DiaryEntry createFromParcel(Parcel in) {
            return new DiaryEntry(in);
        }

        @Override
        public DiaryEntry[] newArray(int size) {
            return new DiaryEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pkey);
        dest.writeString(title);
        dest.writeString(fileName);
        dest.writeInt(dateInt);
        dest.writeString(dateString);
        dest.writeString(notes);
        dest.writeInt(emotion);
        dest.writeString(duration);
        // The flag is written as a single byte, 1 or 0, which the Parcel constructor turns back
        // into a boolean.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public boolean fileNameContains(String needle){
        // A plain substring test on the full path. A null fileName or needle throws
        // NullPointerException.
        return fileName.contains(needle) ;
    }

    public void setPkey(int pkey) {
        this.pkey = pkey;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public String toString() {
        return "Data{" +
                "pkey=" + pkey +
                ", title='" + title + '\'' +
                ", fileName='" + fileName + '\'' +
                ", dateInt=" + dateInt +
                ", dateString='" + dateString + '\'' +
                ", notes='" + notes + '\'' +
                ", emotion=" + emotion +
                ", duration='" + duration + '\'' +
                ", selected=" + selected +
                '}';
    }
}
