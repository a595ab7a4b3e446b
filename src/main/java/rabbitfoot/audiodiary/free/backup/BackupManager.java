/*
 * Builds and restores backup archives of the diary. createBackup writes every entry as one JSON
 * line to a metadata file in a temp folder, zips that file with each entry's audio file, and then
 * either encrypts the zip into the AudioDiary folder with a key padded from the passphrase or
 * moves it there as is. restoreBackup optionally decrypts, unzips into the temp folder, reads the
 * metadata back and, for entries whose audio path is in an allowed folder and whose file name is
 * still available, saves the entry and moves its audio into place. writeMetadata sets metaFile and
 * createBackup sets backupName, which backupAudio and cleanTempFiles need, so the calls must run
 * in createBackup's order.
 */
package rabbitfoot.audiodiary.free.backup;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;

import crypto.CryptoException;
import crypto.CryptoUtils;
import rabbitfoot.audiodiary.free.DiaryDatabase;
import rabbitfoot.audiodiary.free.DiaryEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class BackupManager {
    /**
     * Static, so all instances share it and the last message written wins. The constructor resets
     * it to empty.
     */
    public static String status = "" ;
    File metaFile ;
    String tempDir ;
    String backupName ;
    DiaryDatabase databaseHelper ;
    Context context ;
    public BackupManager(Context context,DiaryDatabase databaseHelper) {
        this.databaseHelper = databaseHelper ;
        this.context = context ;
        // The temp folder sits inside the same hidden folder as the shared backup directory and
        // ends in '/', so file names can be appended directly.
        tempDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/.AudioDiary" + "/.temp/" ;
        new File(tempDir).mkdirs() ;
        status = "" ;
    }

    private boolean writeMetadata() {
        status = "Creating Databse backup..." ;
        ArrayList<String> lines = new ArrayList<>() ;

        // Sets metaFile, which backupAudio and cleanTempFiles read afterwards.
        metaFile = AppStorage.createFile(tempDir + ".meta.snelik") ;
        ArrayList<DiaryEntry> entries = databaseHelper.getAllEntries();
        int len = entries.size() ;
        Gson converter = new Gson();
        for (int i=0;i<len;i++){
            // Gson writes every instance field by reflection, including duration and selected.
            // readMetadata parses these same lines back.
            String s = converter.toJson(entries.get(i)) ;
            lines.add(s);
        }
        AppStorage.writeLines(lines,metaFile) ;
        return true ;
    }

    private boolean encryptFile(File dest, File source, String passPhrase){
        // restoreBackup pads in the same way, so a backup opens only with the same passphrase.
        String key = AppUtils.padTo16Chars(passPhrase) ;
        try {
            CryptoUtils.encrypt(key,source,dest);
        } catch (CryptoException exception) {
            exception.printStackTrace();
            return false ;
        }
        return true ;
    }

    /**
     * Returns null when the file is missing or any line fails to read or parse. An empty file
     * gives an empty list. Gson fills each DiaryEntry's fields straight from the JSON.
     */
    private ArrayList<DiaryEntry> readMetadata(){
        File meta = new File(tempDir + ".meta.snelik") ;
        if (meta.exists()){
            try {
                ArrayList<DiaryEntry> list = new ArrayList<>() ;
                Gson converter = new Gson();
                FileReader fileReader = new FileReader(meta);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                String line;
                while ((line = bufferedReader.readLine())!=null){
                    list.add(converter.fromJson(line,DiaryEntry.class)) ;
                }
                bufferedReader.close();
                return list ;
            }catch (Exception exception){
                return null ;
            }
        }
        return null ;
    }

    /**
     * Accepts a stored audio path only when its resolved parent folder is exactly the app's
     * external files folder or the shared backup folder. Paths with no '/', no parent, or that
     * cannot be resolved are rejected. getCanonicalFile folds '..' segments and links first, so a
     * path that reaches another folder through them does not match.
     */
    private boolean isAudioLocation(String path) {
        if (path == null || path.lastIndexOf("/") < 0) {
            return false ;
        }
        try {
            String parent = new File(path).getCanonicalFile().getParent();
            if (parent == null) {
                return false ;
            }
            File filesDir = AppStorage.getAppFilesDir(context);
            if (filesDir != null && parent.equals(filesDir.getCanonicalPath())) {
                return true ;
            }
            return parent.equals(new File(AppStorage.getBackupDirectory()).getCanonicalPath());
        } catch (IOException exception) {
            return false ;
        }
    }

    /**
     * files[0] is the metadata file and files[1..len] are the audio paths, so the zip holds
     * .meta.snelik plus one entry per recording, each named by its last path segment. The entries
     * are read from the database again, not from the metadata.
     */
    public boolean backupAudio(){
        ArrayList<DiaryEntry> entries = databaseHelper.getAllEntries();
        int len = entries.size();
        String[] files = new String[len+1];
        files[0] = metaFile.getAbsolutePath();
        for (int i=1;i<=len;i++){
            files[i] = entries.get(i-1).fileName;
        }
        status = "Creating Audio backup..." ;

        String backupPath = tempDir + backupName;

        // The zip is written to the temp folder under backupName; createBackup then moves or
        // encrypts it into place.
        return new ZipArchiver(files,backupPath).zip();
    }

    public boolean createBackup(boolean encrypt, String passPhrase){
        status = "Creating Backup..." ;
        File backupDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/AudioDiary/") ;
        if (!backupDir.exists()){
            backupDir.mkdir() ;
        }
        // The current time in milliseconds names the temp zip; the final file adds a fixed prefix
        // to it.
        backupName = String.valueOf(System.currentTimeMillis());
        String backupFileName = "orvin" + backupName ;
        File dest = new File(backupDir.getAbsolutePath() + "/" + backupFileName) ;
        writeMetadata();
        boolean done = backupAudio();
        if (done && encrypt) {
            status = "Encrypting File...";
            // The encrypted output is written straight to the final backup file.
            done = encryptFile(dest, new File(tempDir + backupName), passPhrase);
        }else if (done) {
            try {
                Log.v("orv","kkkkk") ;
                File src = new File(tempDir + backupName) ;
                // An unencrypted backup is moved, not copied, from the temp folder to the backup
                // folder.
                src.renameTo(dest);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        status = done ? "Done..." : "Failed..." ;
        // Temp files are removed whether or not the backup succeeded. The final backup lives in
        // backupDir and is not touched.
        cleanTempFiles();
        return done ;
    }

    public void cleanTempFiles(){
        status = "Deleting temp files..." ;
        metaFile.delete();
        new File(tempDir + backupName).delete() ;
    }

    public boolean restoreBackup(String backupPath,String passPhrase,boolean encrypted){
        ZipArchiver zipArchiver = new ZipArchiver() ;

        // Padded the same way as in encryptFile, so a matching passphrase gives the same key.
        String key = AppUtils.padTo16Chars(passPhrase) ;
        //extract using zip archiever

        if (encrypted) {

            status = "Decrypting file..";
            // The decrypted zip is written to a fixed name in the temp folder, so each restore
            // overwrites the previous one.
            File decryptedFile = new File(tempDir + ".dec.src");
            //decrypt
            try {
                CryptoUtils.decrypt(key, new File(backupPath), decryptedFile);

                status = "Extracting file..";
                // Extracted files land directly in tempDir under their archived names, which is
                // where readMetadata and the move below look for them.
                zipArchiver.unzip(decryptedFile.getAbsolutePath(), tempDir);
            } catch (CryptoException exception) {
                exception.printStackTrace();
                return false ;
            }
        } else {
            status = "Extracting file..";
            zipArchiver.unzip(backupPath,tempDir);
        }

        // read metadata file and restore the entries it lists
        status = "Updating database..";

        // If the metadata is missing or unreadable, the restore stops before the database is
        // touched.
        ArrayList<DiaryEntry> entries = readMetadata() ;
        if (entries == null) {
            return false ;
        }
        int len = entries.size() ;
        for (int i=0;i<len;i++){
            // Entries whose path fails isAudioLocation are skipped and never saved.
            if (!isAudioLocation(entries.get(i).fileName)) {
                continue;
            }
            // Only entries for which isFileNameAvailable reports true are saved and moved. The
            // audio files of the others stay in the temp folder.
            if (databaseHelper.isFileNameAvailable(entries.get(i).fileName)){
                //saving the entry too databaase
                databaseHelper.saveEntry(entries.get(i)) ;

                File destinationFile = new File(entries.get(i).fileName) ;
                // The substring keeps the slash, so /x/.123.amr gives /.123.amr. With tempDir's
                // own trailing '/' the path has a double slash, which File treats as one.
                File temp = new File(tempDir + entries.get(i).fileName.substring(entries.get(i).fileName.lastIndexOf("/"))) ;
                // The extracted audio is moved to the path stored in the entry, after the row has
                // been saved.
                temp.renameTo(destinationFile) ;

                Log.d("Orvi",destinationFile.getAbsolutePath() + "\n" + temp.getAbsolutePath()) ;
            }
        }

        status = "Done.." ;
        return true ;
    }

}
